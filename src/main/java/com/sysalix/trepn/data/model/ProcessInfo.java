/*
 * Describes one process by id, name, argument list and a time value, and orders processes by id.
 * Ids -2 and -1 act as markers checked by isValid and isRunning. describe joins the arguments into
 * one space-separated string.
 */
package com.sysalix.trepn.data.model;

public class ProcessInfo implements Comparable {
    private final String name;
    private final String[] args;
    private int id;
    private long time;

    public ProcessInfo(int id) {
        this(id, "", new String[0]);
    }

    public ProcessInfo(int id, String name, String[] args) {
        this(id, name, args, 0L);
    }

    /**
     * A null args array becomes an empty one, so getArgs and describe never see null.
     */
    public ProcessInfo(int id, String name, String[] args, long time) {
        this.id = id;
        this.name = name;
        if (args == null) {
            this.args = new String[0];
        }
        else {
            this.args = args;
        }

        this.setTime(time);
    }

    public int getId() {
        return this.id;
    }

    /**
     * A null argument compares as equal (0).
     */
    public int compareById(ProcessInfo o) {
        return o != null ? Integer.valueOf(this.getId()).compareTo(o.getId()) : 0;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getName() {
        return this.name;
    }

    public String[] getArgs() {
        return this.args;
    }

    @Override
    public int compareTo(Object another) {
        return this.compareById((ProcessInfo) another);
    }

    /**
     * Each argument is followed by a space, so {"a", "b"} yields "a b " with a trailing space.
     */
    public String describe() {
        String result = "";
        String[] argList = this.getArgs();
        int count = argList.length;

        for (int index = 0; index < count; ++index) {
            String arg = argList[index];
            result = String.valueOf(result) + arg + " ";
        }

        return result;
    }

    public long getTime() {
        return this.time;
    }

    /**
     * Only id -2 counts as invalid.
     */
    public boolean isValid() {
        return this.id != -2;
    }

    /**
     * Only id -1 counts as not running; ProcessInfoList.getDisplayValue relies on this.
     */
    public boolean isRunning() {
        return this.id != -1;
    }
}
