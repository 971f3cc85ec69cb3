/*
 * A timestamped event that carries a snapshot of processes. Its display value is the process
 * count, a single non-running entry counts as zero, and it always reports itself as flagged.
 */
package com.sysalix.trepn.data.model;

public class ProcessInfoList extends TimedEvent {
    private final ProcessInfo[] processes;

    public ProcessInfoList(long timestamp, ProcessInfo[] processes) {
        super(timestamp);
        this.processes = processes;
    }

    /**
     * Joins ids with trailing spaces, so ids 12 and 40 give "12 40 ". Unlike getDisplayValue, this
     * throws if the array is null.
     */
    public String describe() {
        String result = "";
        ProcessInfo[] processList = this.processes;
        int count = processList.length;

        for (int index = 0; index < count; ++index) {
            ProcessInfo process = processList[index];
            result = String.valueOf(result) + process.getId() + " ";
        }

        return result;
    }

    public ProcessInfo[] getProcesses() {
        return this.processes;
    }

    /**
     * A null array gives 0. A one-element array holding id -1 gives 0, while one holding id 5
     * gives 1.
     */
    @Override
    public int getDisplayValue() {
        int result = 0;
        if (this.processes != null) {
            result = this.processes.length;
            // A single entry that is not running counts as none
            if (result == 1 && this.processes[0] != null && !this.processes[0].isRunning()) {
                result = 0;
            }
        }

        return result;
    }

    @Override
    public boolean isFlagged() {
        return true;
    }
}
