/*
 * Returns the three ints in constructor order through getFirst, getSecond and getThird; the status
 * arrives as errorCode and goes to the CommandResponse base. No relation among the values is
 * checked.
 */
package com.sysalix.trepn.command.result;

import com.sysalix.trepn.control.ErrorCode;
import com.sysalix.trepn.j.requests.Request;

/**
 * ThreeValueResponse holds three integers.
 */
public class ThreeValueResponse extends CommandResponse {

    private final int first;
    private final int second;
    private final int third;

    public ThreeValueResponse(Request request, ErrorCode errorCode, int first, int second, int third) {
        super(request, errorCode);
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

    public int getThird() {
        return third;
    }
}
