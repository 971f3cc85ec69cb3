/*
 * Holds a query's status, its rows and optional extra rows; extra stays null when the two-argument
 * constructor is used.
 */
package com.sysalix.trepn.export;

import java.util.List;

public class QueryResult {

    private ResultStatus status;
    private List rows;
    private List extra;

    public QueryResult(ResultStatus status, List rows) {
        this.status = status;
        this.rows   = rows;
    }

    public QueryResult(ResultStatus status, List rows, List extra) {
        this.status = status;
        this.rows   = rows;
        this.extra  = extra;
    }

    public List getRows() { return this.rows; }

    public List getExtra() { return this.extra; }

}
