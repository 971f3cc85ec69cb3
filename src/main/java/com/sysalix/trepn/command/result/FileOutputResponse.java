/*
 * Pairs a java.io.File result with the request and status from CommandResponse; the File is stored
 * exactly as given, null included.
 */
package com.sysalix.trepn.command.result;

import com.sysalix.trepn.control.ErrorCode;
import com.sysalix.trepn.j.requests.Request;

import java.io.File;

public class FileOutputResponse extends CommandResponse {

    private final File file;

    public FileOutputResponse(Request request, ErrorCode status, File file) {
        super(request, status);
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
