/*
 * Defines a player abstraction that mirrors the Android MediaPlayer call set, with long positions
 * and durations, plus one slot per event listener and a helper that grabs a still frame.
 * Subclasses implement the abstract control methods and read the protected listener fields to
 * report events. The setters only store the listener, so each slot holds at most one, and a later
 * call replaces it. requestFrame runs on its own thread and reports through the frame listener,
 * which is called on that thread.
 */
package com.cybezo.decoder.mediaContainer.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Wrapper Class
 */
public abstract class BaseMediaPlayer {
    abstract void prepare() throws IllegalStateException;

    abstract void setVolume(float left, float right);

    abstract void setAudioStreamType(int streamMusic);

    /**
     * Seek targets are longs, matching getCurrentPosition and getDuration below.
     */
    abstract void seekTo(long l) throws IllegalStateException;

    abstract void setDataSource(Context context, Uri normalUri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    abstract void setDataSource(Context context, Uri normalUri, Map<String, String> map) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    abstract void setSurface(Surface surface);

    abstract void setDisplay(SurfaceHolder surfaceHolder);

    abstract void setDataSource(FileDescriptor fileDescriptor) throws IOException, IllegalArgumentException, IllegalStateException;

    abstract void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    abstract void setScreenOnWhilePlaying(boolean screenOn);

    abstract void start() throws IllegalStateException;

    abstract void setLooping(boolean looping);

    abstract void pause() throws IllegalStateException;

    abstract void stop() throws IllegalStateException;

    abstract int getVideoWidth();

    abstract int getVideoHeight();

    abstract boolean isPlaying();

    abstract long getCurrentPosition();

    abstract long getDuration();

    abstract void release();

    abstract void reset();

    abstract int getAudioSessionId();

    abstract boolean isLooping();

    /**
     * Protected so implementations can fire them directly. Each stays null until its setter is
     * called.
     */
    protected OnPreparedListener onPreparedListener;
    protected OnCompletionListener onCompletionListener;
    protected OnBufferingUpdateListener onBufferingUpdateListener;
    protected OnSeekCompleteListener onSeekCompleteListener;
    protected OnVideoSizeChangedListener onVideoSizeChangedListener;
    protected OnErrorListener onErrorListener;
    protected OnInfoListener onInfoListener;
    protected OnGetFrameListener onGetFrameListener;

    interface OnPreparedListener {
        public void onPrepared(BaseMediaPlayer mp);
    }

    interface OnCompletionListener {
        public void onCompletion(BaseMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        public void onBufferingUpdate(BaseMediaPlayer mp, int percent);
    }

    interface OnSeekCompleteListener {
        public void onSeekComplete(BaseMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        public void onVideoSizeChanged(BaseMediaPlayer mp, int width, int height);
    }

    /**
     * The boolean result goes back to whichever implementation fires the event.
     */
    interface OnErrorListener {
        public boolean onError(BaseMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        public boolean onInfo(BaseMediaPlayer mp, int what, int extra);
    }

    /**
     * Receives null when frame extraction fails.
     */
    interface OnGetFrameListener {
        public void onFrame(Bitmap frame);
    }

    /**
     * Extracts the frame closest to timeMs on a background thread and passes it to the frame listener.
     */
    public void requestFrame(final long timeMs, final String path) {
        // Each call starts its own thread, so overlapping requests run in parallel and their
        // frames may arrive in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                Bitmap bitmap = null;
                try {
                    // API 14 and later use the overload that takes a header map, here left empty.
                    // Older versions use the overload that takes only the path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        mediaMetadataRetriever.setDataSource(path, new HashMap<String, String>());
                    } else {
                        mediaMetadataRetriever.setDataSource(path);
                    }
                    // getFrameAtTime expects microseconds, so 2,500 ms becomes 2,500,000.
                    // OPTION_CLOSEST picks the frame nearest that time rather than only a key
                    // frame.
                    bitmap = mediaMetadataRetriever.getFrameAtTime(timeMs * 1000,
                            MediaMetadataRetriever.OPTION_CLOSEST);
                } catch (RuntimeException e) {
                    // A runtime failure leaves bitmap null, and that null is still delivered to
                    // the listener below.
                    e.printStackTrace();
                } finally {
                    try {
                        // Released in finally so the retriever is freed whether or not extraction
                        // succeeded.
                        mediaMetadataRetriever.release();
                    } catch (IOException e) {
                        // the frame attempt is finished; a failed release only loses the retriever
                        e.printStackTrace();
                    }
                }
                // This runs on the worker thread, not the main thread. A listener that updates
                // views has to hand the bitmap to the UI thread itself.
                onGetFrameListener.onFrame(bitmap);
            }
        }).start();
    }

    /**
     * Passing null stores null and clears the slot.
     */
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnGetFrameListener(OnGetFrameListener listener) {
        onGetFrameListener = listener;
    }

}
