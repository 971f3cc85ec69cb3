/*
 * Holds a File produced by a command together with the base request and status, handing back the
 * same reference it received.
 */
package com.sysalix.trepn.command.result;

import com.sysalix.trepn.control.ErrorCode;
import com.sysalix.trepn.j.requests.Request;

import java.io.File;

public class FileResponse extends CommandResponse {

    private final File file;

    public FileResponse(Request request, ErrorCode status, File file) {
        super(request, status);
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
