/*
 * Holds the progress snapshot of one download task: its url, bytes done and total, a sync flag, an
 * error and one of four integer states. Instances are built empty and filled by setters, or filled
 * in one call through create. Only state is volatile, so a write to it is seen by other threads,
 * while the other fields carry no such guarantee.
 */
package com.cybezo.io.offline.rx;

public class TaskState {

    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_DONE = 3;
    /**
     * Starts at STATE_IDLE; volatile makes each read see the latest write from any thread.
     */
    private volatile int state = STATE_IDLE;
    private String url;

    private long totalSize;
    private long currentSize;
    private boolean needSync;
    private Exception exception;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getState() {
        return state;
    }

    public void setException(Exception e) {
        this.exception = e;
    }

    public Exception getException() {
        return exception;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public boolean isNeedSync() {
        return needSync;
    }

    public void setNeedSync(boolean needSync) {
        this.needSync = needSync;
    }

    /**
     * downloadSize becomes currentSize, the bytes already held, and exception is left null; for
     * example, create(u, 512, 2048, false, STATE_RUNNING) gives 512 of 2048 done while running.
     */
    public static TaskState create(String url, long downloadSize, long totalSize, boolean needSync, int state) {
        TaskState taskState = new TaskState();
        taskState.url = url;
        taskState.currentSize = downloadSize;
        taskState.totalSize = totalSize;
        taskState.needSync = needSync;
        taskState.state = state;
        return taskState;
    }

    @Override
    public String toString() {
        return "TaskState{" +
                "state=" + state +
                ", url='" + url + '\'' +
                ", total=" + totalSize +
                ", current=" + currentSize +
                ", isNeedSync=" + needSync +
                ", exception=" + exception +
                '}';
    }

    /**
     * Static so a raw state int can be tested without an instance; only 3 (STATE_DONE) returns
     * true.
     */
    public static boolean isDoneState(int state) {
        return state == STATE_DONE;
    }
}
