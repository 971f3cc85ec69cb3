/*
 * Keeps an index and a MetricSeries, and in the constructor reads, under the series' read lock,
 * its size and a kind code from the first entry cast to TimedEvent. Kind is 1 to 4 for the first
 * matching flag, otherwise -1.
 */
package com.sysalix.trepn.command.result;

import com.sysalix.trepn.control.ErrorCode;
import com.sysalix.trepn.data.model.MetricSeries;
import com.sysalix.trepn.data.model.TimedEvent;
import com.sysalix.trepn.j.requests.Request;

public class TypedSessionResponse extends CommandResponse {

    private final int index;
    private final MetricSeries session;
    private int kind;
    private int size;

    public TypedSessionResponse(Request request, ErrorCode status, int index, MetricSeries session) {
        super(request, status);
        this.index = index;
        this.session = session;

        try {
            this.session.lockRead();
            this.size = this.session.getLock().size();

            // kind is derived from the first event of the series, -1 if none matches
            if (((TimedEvent) this.session.getLock().getFirst()).isPersistent()) {
                // Checks run in this order, so an event that is both persistent and spanning gets
                // kind 1, not 2.
                this.kind = 1;
            } else if (((TimedEvent) this.session.getLock().getFirst()).isSpanning()) {
                this.kind = 2;
            } else if (((TimedEvent) this.session.getLock().getFirst()).isAggregated()) {
                this.kind = 3;
            } else if (((TimedEvent) this.session.getLock().getFirst()).isFlagged()) {
                this.kind = 4;
            } else {
                this.kind = -1;
            }
        } catch (Exception ex) {
            // A failed cast or a null session lands here, and size is reset to 0 even if it was
            // already read.
            this.kind = -1;
            this.size = 0;
        } finally {
            // Skipped for a null session, whose lockRead call already threw.
            if (this.session != null) this.session.unlockRead();
        }

    }

    public int getIndex() {
        return index;
    }

    public int getKind() {
        return kind;
    }

    public int getSize() {
        return size;
    }

    public MetricSeries getSession() {
        return session;
    }
}
