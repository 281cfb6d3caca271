// A plain stand-in for the ZXing Android scanner app classes (not zxing core, not the app itself).
package com.google.zxing.common;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.Log;

import java.io.Closeable;

/** Beeps when a barcode is found, unless the phone is in silent or vibrate mode. */
public final class BeepManager implements Closeable {
    private static final String TAG = "BeepManager";
    private static final int BEEP_VOLUME = 50;
    private static final int BEEP_DURATION_MS = 150;

    private final Activity activity;
    private ToneGenerator toneGenerator;
    private boolean playBeep;

    public BeepManager(Activity activity) {
        this.activity = activity;
    }

    /** Reads the ringer mode and gets the tone ready. */
    public synchronized void updatePrefs() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        playBeep = audioManager == null || audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        if (playBeep && toneGenerator == null) {
            // The volume keys then change the volume of the beep.
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            try {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, BEEP_VOLUME);
            } catch (RuntimeException e) {
                Log.w(TAG, "no tone generator", e);
                playBeep = false;
            }
        }
    }

    public synchronized void playBeepSound() {
        if (playBeep && toneGenerator != null) {
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_DURATION_MS);
        }
    }

    @Override
    public synchronized void close() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
