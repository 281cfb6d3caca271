// A plain stand-in for the Speex voice codec player (com.gauss, a native Speex decoder), not the library itself.
package com.gauss;

import java.io.File;

/**
 * Plays Speex voice files, one at a time. The library decodes through native code, which this
 * stand-in does not have: play checks the file and then reports that it can't be decoded.
 */
public final class SpeexManager {

    private static final SpeexManager INSTANCE = new SpeexManager();

    public interface OnCompletedListener {
        void onCompleted();

        void onStart();

        void onFailed(String err);
    }

    private SpeexManager() {
    }

    public static SpeexManager getInstance() {
        return INSTANCE;
    }

    /**
     * Plays the file on the calling thread and reports to the listener: onStart, then onCompleted,
     * or onFailed. The stand-in always ends in onFailed.
     */
    public void play(String path, OnCompletedListener listener) {
        if (path == null || !new File(path).isFile()) {
            listener.onFailed("No voice file at " + path);
            return;
        }
        listener.onFailed("Speex voice files can't be played: the stand-in has no Speex decoder");
    }

    /** Stops the current playback; the stand-in never has one. */
    public void stop() {
    }
}
