/*
 * The coarse session state. Each constant carries a mutable action, shared by every holder of that
 * constant.
 */
package com.sysalix.trepn.data.model;

public enum SessionState
{
    NOT_RUNNING,
    PROFILING,
    ANALYZING,
    SAVING;

    public SessionAction getAction()
    {
        return action;
    }

    public void setAction(SessionAction action)
    {
        this.action = action;
    }

    /**
     * Enum constants are single instances, so setAction on one constant changes the action every
     * caller sees for that state.
     */
    private SessionAction action = SessionAction.DEFAULT;
}
