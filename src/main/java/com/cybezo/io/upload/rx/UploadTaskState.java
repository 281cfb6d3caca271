package com.cybezo.io.upload.rx;

/**
 * One step of an RxUpload stream. The state is one of TaskState's codes: START once the task
 * runs, PROCESSING for each progress step, FINISHED when the server has answered; a FINISHED
 * state carries the server's answer (the uploaded file's JSON) in errorMessage. Errors end the
 * stream instead of arriving as a state.
 */
public class UploadTaskState {

    /**
     * The codes of getState().
     */
    public static final class TaskState {
        public static final int START = 1;
        public static final int PROCESSING = 2;
        public static final int FINISHED = 3;

        private TaskState() {
        }
    }

    private final int state;
    private final String url;
    private final long uploadedBytes;
    private final long totalBytes;
    private final boolean resumable;
    private final String errorMessage;

    private UploadTaskState(String url, long uploadedBytes, long totalBytes, boolean resumable, int state, String errorMessage) {
        this.url = url;
        this.uploadedBytes = uploadedBytes;
        this.totalBytes = totalBytes;
        this.resumable = resumable;
        this.state = state;
        this.errorMessage = errorMessage;
    }

    /**
     * @param resumable whether this step is to be shown and stored (progress steps that are too
     *                  small to report pass false)
     * @param state     one of TaskState's codes
     */
    public static UploadTaskState create(String url, long uploadedBytes, long totalBytes, boolean resumable, int state) {
        return new UploadTaskState(url, uploadedBytes, totalBytes, resumable, state, null);
    }

    /**
     * The task has ended and the server answered with response; the state is FINISHED.
     */
    public static UploadTaskState createFailed(String url, long uploadedBytes, long totalBytes, boolean resumable, String response) {
        return new UploadTaskState(url, uploadedBytes, totalBytes, resumable, TaskState.FINISHED, response);
    }

    public int getState() {
        return state;
    }

    public String getUrl() {
        return url;
    }

    public long getUploadedBytes() {
        return uploadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    /**
     * Whether this step is to be shown and stored.
     */
    public boolean isResumable() {
        return resumable;
    }

    /**
     * The server's answer of a FINISHED state; null before.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "UploadTaskState{" +
                "state=" + state +
                ", url='" + url + '\'' +
                ", uploaded=" + uploadedBytes +
                ", total=" + totalBytes +
                ", resumable=" + resumable +
                '}';
    }
}
