/*
 * Wraps one platform MediaPlayer so it can be driven through the BaseMediaPlayer interface. The
 * constructor registers a forwarder for each of the seven platform callbacks, and each forwarder
 * passes the event on to the matching listener inherited from the base class, with this wrapper as
 * the source. Every other method hands its call straight to the platform player. The platform's
 * call order therefore applies unchanged: set a data source, call prepare, wait for the prepared
 * callback, then start, and call release last.
 */
package com.cybezo.decoder.mediaContainer.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

/**
 * BaseMediaPlayer on the platform's MediaPlayer; the platform callbacks are handed on to the
 * wrapper's listeners.
 */
class SystemMediaPlayer extends BaseMediaPlayer {
    /**
     * The wrapper's only platform player, created with the wrapper and never replaced; after
     * release it cannot be used again.
     */
    private final MediaPlayer player = new MediaPlayer();

    /**
     * Registers all seven forwarders once. Each one reads the inherited listener field only when
     * the event arrives, so a listener set after construction still receives events, and a null
     * field means the event is dropped.
     */
    SystemMediaPlayer() {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(SystemMediaPlayer.this);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(SystemMediaPlayer.this);
                }
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (onBufferingUpdateListener != null) {
                    onBufferingUpdateListener.onBufferingUpdate(SystemMediaPlayer.this, percent);
                }
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(SystemMediaPlayer.this);
                }
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (onVideoSizeChangedListener != null) {
                    onVideoSizeChangedListener.onVideoSizeChanged(SystemMediaPlayer.this, width, height);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returns false when no listener is set or the listener declines the error; the
                // platform then goes on to call the completion callback.
                return onErrorListener != null && onErrorListener.onError(SystemMediaPlayer.this, what, extra);
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // The listener's return value is passed back to the platform; with no listener the
                // info event counts as unhandled.
                return onInfoListener != null && onInfoListener.onInfo(SystemMediaPlayer.this, what, extra);
            }
        });
    }

    /**
     * Needs a data source to be set first; the player may be started only once the prepared
     * listener has fired.
     */
    @Override
    void prepare() throws IllegalStateException {
        // asynchronous, so a network source does not block; onPrepared follows
        player.prepareAsync();
    }

    @Override
    void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    @Override
    void setAudioStreamType(int streamMusic) {
        player.setAudioStreamType(streamMusic);
    }

    /**
     * The platform takes milliseconds as an int, so the cast keeps only the low 32 bits and a
     * position above Integer.MAX_VALUE wraps around.
     */
    @Override
    void seekTo(long l) throws IllegalStateException {
        player.seekTo((int) l);
    }

    /**
     * The platform accepts a data source only in its idle state, that is on a new player or after
     * reset.
     */
    @Override
    void setDataSource(Context context, Uri normalUri) throws IOException {
        player.setDataSource(context, normalUri);
    }

    @Override
    void setDataSource(Context context, Uri normalUri, Map<String, String> map) throws IOException {
        player.setDataSource(context, normalUri, map);
    }

    /**
     * setSurface and setDisplay both choose where video is drawn, and the later call replaces the
     * earlier one.
     */
    @Override
    void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    @Override
    void setDisplay(SurfaceHolder surfaceHolder) {
        player.setDisplay(surfaceHolder);
    }

    @Override
    void setDataSource(FileDescriptor fileDescriptor) throws IOException {
        player.setDataSource(fileDescriptor);
    }

    @Override
    void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    /**
     * The platform applies this only while a SurfaceHolder is set through setDisplay.
     */
    @Override
    void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    void start() throws IllegalStateException {
        player.start();
    }

    @Override
    void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    @Override
    void pause() throws IllegalStateException {
        player.pause();
    }

    @Override
    void stop() throws IllegalStateException {
        player.stop();
    }

    @Override
    int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * The platform's int milliseconds are widened to long.
     */
    @Override
    long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * In milliseconds; the platform returns -1 while no duration is known.
     */
    @Override
    long getDuration() {
        return player.getDuration();
    }

    /**
     * Frees the platform player's resources; every later call on this wrapper fails.
     */
    @Override
    void release() {
        player.release();
    }

    /**
     * Returns the player to idle, so a new data source can be set and prepared.
     */
    @Override
    void reset() {
        player.reset();
    }

    @Override
    int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    @Override
    boolean isLooping() {
        return player.isLooping();
    }
}
