/*
 * Keeps an index and a MetricSeries, and counts the series' entries under its read lock in the
 * constructor, so the count is a snapshot from construction time.
 */
package com.sysalix.trepn.command.result;

import com.sysalix.trepn.control.ErrorCode;
import com.sysalix.trepn.data.model.MetricSeries;
import com.sysalix.trepn.j.requests.Request;

public class SessionCountResponse extends CommandResponse {

    private final int index;
    private final MetricSeries session;
    private int count;

    public SessionCountResponse(Request request, ErrorCode status, int index, MetricSeries session) {
        super(request, status);
        this.index = index;
        this.session = session;

        try {
            this.session.lockRead();
            this.count = this.session.getLock().size();
        } catch (Exception ex) {
            this.count = 0;
        } finally {
            // With a null session the try has already failed, so the check avoids a second
            // exception here.
            if (this.session != null) this.session.unlockRead();
        }
    }

    public int getIndex() {
        return index;
    }

    public int getCount() {
        return count;
    }

    public MetricSeries getSession() {
        return session;
    }
}
