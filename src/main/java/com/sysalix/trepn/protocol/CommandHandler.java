/*
 * Declares the single callback that turns a parsed request into its response record.
 */
package com.sysalix.trepn.protocol;

import com.sysalix.trepn.j.records.Record;
import com.sysalix.trepn.j.requests.Request;

/**
 * Interface for handling commands received by the Trepn server.
 */
public interface CommandHandler
{
    public Record handle(Request command);
}
