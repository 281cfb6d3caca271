package com.cybezo.io.encryption;

/**
 * One step of an RxEncryption stream: PROGRESS while bytes are being processed (current is
 * always below total), then one COMPLETED bullet whose current equals total and whose filePath
 * names the file that was written.
 */
public class EncryptionBullet {

    public enum State {
        PROGRESS,
        COMPLETED
    }

    private final State state;
    private final long current;
    private final long total;
    private final String filePath;

    public EncryptionBullet(State state, long current, long total) {
        this(state, current, total, null);
    }

    public EncryptionBullet(State state, long current, long total, String filePath) {
        this.state = state;
        this.current = current;
        this.total = total;
        this.filePath = filePath;
    }

    public State getState() {
        return state;
    }

    /**
     * Bytes processed so far.
     */
    public long getCurrent() {
        return current;
    }

    /**
     * Bytes to process in all.
     */
    public long getTotal() {
        return total;
    }

    /**
     * The path of the finished file; null until the COMPLETED bullet.
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * Percent done: 100 only for the COMPLETED bullet, so a PROGRESS bullet stays below 100 even
     * when its last chunk has been written.
     */
    public int getProgress() {
        if (state == State.COMPLETED) {
            return 100;
        }
        if (total <= 0) {
            return 0;
        }
        return (int) Math.min(99, current * 100 / total);
    }

    @Override
    public String toString() {
        return "EncryptionBullet{" +
                "state=" + state +
                ", current=" + current +
                ", total=" + total +
                ", filePath='" + filePath + '\'' +
                '}';
    }
}
