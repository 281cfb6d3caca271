/*
 * Keeps one BaseMediaPlayer for the current source and tracks its lifecycle in State, which
 * decides which calls reach the player. setMediaUri and setMediaPath store the source and call
 * openMedia, which for video waits until surfaceCreated supplies a holder; openMedia replaces any
 * player, wires its listeners and prepares it. onPrepared applies the pending seek and starts
 * playback if a start was asked for or autoPlay is set. Outside a playback state the
 * MediaPlayerControl methods fall back to seekWhenPrepared and knownDuration, which the controller
 * then shows. Losing the surface releases a video's player but keeps its position and playing flag
 * for the next surface.
 */
package com.cybezo.decoder.mediaContainer.media;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;

import java.io.IOException;

/**
 * Plays one video or audio source on a surface kept at the video's aspect ratio. The source can
 * be set before the surface exists; playback is prepared once both are there. A start asked for
 * before the player is prepared happens when it is.
 */
public class EegeioVideoView extends SurfaceView implements SurfaceHolder.Callback, MediaController.MediaPlayerControl {
    private static final String TAG = "EegeioVideoView";

    /**
     * Only prepared, playing, paused and completed count as playback states, as isInPlaybackState
     * checks.
     */
    private enum State {
        idle, preparing, prepared, playing, paused, completed, error,
    }

    private BaseMediaPlayer player;
    private State state = State.idle;
    /**
     * Set by a start request, cleared by pause, completion and error; read in onPrepared.
     */
    private boolean playWhenPrepared = false;
    private boolean autoPlay = false;
    private Uri mediaUri;
    private String mediaPath;
    private String mediaType;
    private SurfaceHolder surfaceHolder;
    /**
     * Position to go to once prepared, e.g. where the last viewing stopped.
     */
    private int seekWhenPrepared = 0;
    /**
     * Duration known before the player is prepared, e.g. from the last viewing.
     */
    private int knownDuration = 0;
    private int bufferPercentage = 0;
    private int videoWidth;
    private int videoHeight;
    private CybezoMediaController mediaController;

    public EegeioVideoView(Context context) {
        this(context, null);
    }

    public EegeioVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        setFocusable(true);
    }

    public void setMediaController(CybezoMediaController controller) {
        mediaController = controller;
        controller.setMediaPlayer(this);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Feeds seekWhenPrepared, so the next prepare starts from this position.
     */
    public void setSeekWhenDestroy(int position) {
        seekWhenPrepared = position;
    }

    public void setDuration(int duration) {
        knownDuration = duration;
    }

    /**
     * A remote source, e.g. an https address.
     */
    public void setMediaUri(Uri uri, String mediaType) {
        this.mediaUri = uri;
        this.mediaPath = null;
        this.mediaType = mediaType;
        openMedia();
    }

    /**
     * A local file.
     */
    public void setMediaPath(String path, String mediaType) {
        this.mediaPath = path;
        this.mediaUri = null;
        this.mediaType = mediaType;
        openMedia();
    }

    private boolean isAudio() {
        return "audio".equals(mediaType);
    }

    private void openMedia() {
        // Nothing to open until a source is set.
        if (mediaUri == null && mediaPath == null) {
            return;
        }
        // video needs the surface; audio plays without one
        if (surfaceHolder == null && !isAudio()) {
            return;
        }
        // Any earlier player is reset and released first, so at most one exists.
        releasePlayer();
        player = new SystemMediaPlayer();
        player.setOnPreparedListener(new BaseMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(BaseMediaPlayer mp) {
                state = State.prepared;
                // The video size drives onMeasure, hence the relayout.
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                requestLayout();
                // Cleared once applied, so a later prepare does not seek to it again.
                if (seekWhenPrepared > 0) {
                    mp.seekTo(seekWhenPrepared);
                    seekWhenPrepared = 0;
                }
                if (playWhenPrepared || autoPlay) {
                    startPlayback();
                } else if (mediaController != null) {
                    mediaController.show();
                }
            }
        });
        player.setOnVideoSizeChangedListener(new BaseMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(BaseMediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                requestLayout();
            }
        });
        player.setOnCompletionListener(new BaseMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(BaseMediaPlayer mp) {
                state = State.completed;
                // A finished track does not restart by itself on the next prepare.
                playWhenPrepared = false;
                if (mediaController != null) {
                    mediaController.show();
                }
            }
        });
        player.setOnBufferingUpdateListener(new BaseMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(BaseMediaPlayer mp, int percent) {
                bufferPercentage = percent;
            }
        });
        player.setOnErrorListener(new BaseMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(BaseMediaPlayer mp, int what, int extra) {
                Log.e(TAG, "playback error " + what + "/" + extra);
                state = State.error;
                playWhenPrepared = false;
                if (mediaController != null) {
                    mediaController.show();
                }
                return true;
            }
        });
        try {
            // The Uri form needs a Context and the path form does not; audio can get here without
            // a surface, so setDisplay is skipped then.
            if (mediaUri != null) {
                player.setDataSource(getContext(), mediaUri);
            } else {
                player.setDataSource(mediaPath);
            }
            if (surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            }
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setScreenOnWhilePlaying(true);
            // Stays preparing until onPrepared moves it on; an exception from any step here sets
            // error instead.
            state = State.preparing;
            player.prepare();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot open " + (mediaUri != null ? mediaUri : mediaPath), e);
            state = State.error;
        }
    }

    private boolean isInPlaybackState() {
        return player != null && state != State.idle && state != State.preparing && state != State.error;
    }

    public void startPlayback() {
        // Recorded even when the player is not ready, so onPrepared starts it later.
        playWhenPrepared = true;
        if (isInPlaybackState()) {
            player.start();
            state = State.playing;
        }
        if (mediaController != null) {
            mediaController.show();
        }
    }

    public void pausePlayback() {
        playWhenPrepared = false;
        if (isInPlaybackState() && player.isPlaying()) {
            player.pause();
            state = State.paused;
        }
        if (mediaController != null) {
            mediaController.updateProgress();
        }
    }

    public void toggleMediaControlsVisibility() {
        if (mediaController == null) {
            return;
        }
        if (mediaController.isPanelsVisible()) {
            mediaController.hide();
        } else {
            mediaController.show();
        }
    }

    public void releasePlayer() {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
        // Idle even when there was no player, so isInPlaybackState is false until the next
        // prepare.
        state = State.idle;
    }

    // ------------------------------------------------------------------ MediaPlayerControl

    @Override
    public void start() {
        startPlayback();
    }

    @Override
    public void pause() {
        pausePlayback();
    }

    @Override
    public int getDuration() {
        if (isInPlaybackState()) {
            // A positive duration replaces the remembered one; zero or negative keeps the last
            // known value.
            int duration = (int) player.getDuration();
            if (duration > 0) {
                knownDuration = duration;
            }
        }
        return knownDuration;
    }

    @Override
    public int getCurrentPosition() {
        // Before preparation the pending seek position stands in, so the controller shows where
        // playback will resume.
        return isInPlaybackState() ? (int) player.getCurrentPosition() : seekWhenPrepared;
    }

    @Override
    public void seekTo(int pos) {
        if (isInPlaybackState()) {
            player.seekTo(pos);
        } else {
            // Remembered and applied in onPrepared.
            seekWhenPrepared = pos;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return player != null ? bufferPercentage : 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return player != null ? player.getAudioSessionId() : 0;
    }

    // ------------------------------------------------------------------ surface

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        // A first surface opens the media; an existing player, e.g. for audio, just gets the new
        // display.
        if (player == null) {
            openMedia();
        } else {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Without a surface a video cannot go on; its position is kept for the next surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (player != null && !isAudio()) {
            // Position and playing flag are read before releasePlayer, which sets idle and would
            // make both fall back.
            seekWhenPrepared = getCurrentPosition();
            boolean wasPlaying = isPlaying();
            releasePlayer();
            // Set after releasePlayer, so the next surfaceCreated leads through openMedia to
            // onPrepared resuming playback if it was playing.
            playWhenPrepared = wasPlaying;
        }
    }

    /**
     * Keeps the video's aspect ratio inside the space offered.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the video size only for an UNSPECIFIED spec, otherwise the offered
        // size.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // Aspect ratios are compared by cross-multiplying in long, with no division; the side
            // with room to spare shrinks, e.g. a 1920x1080 video offered 1080x1920 gets height
            // 1080*1080/1920 = 607.
            if ((long) videoWidth * height > (long) width * videoHeight) {
                height = (int) ((long) width * videoHeight / videoWidth);
            } else {
                width = (int) ((long) height * videoWidth / videoHeight);
            }
        }
        setMeasuredDimension(width, height);
    }
}
