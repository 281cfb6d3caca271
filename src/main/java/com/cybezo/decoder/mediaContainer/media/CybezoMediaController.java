/*
 * Drives a player's control bar on the main thread. The play button, seek bar and back button act
 * on the MediaPlayerControl given to setMediaPlayer. updateProgress re-posts itself every
 * PROGRESS_INTERVAL_MS while playing, refreshing button, times and bar. show makes both panels
 * visible and, while playing, schedules hideRunnable after AUTO_HIDE_MS; a seek-bar drag cancels
 * that and sets dragging, which also stops progress updates from moving the thumb. release clears
 * every pending callback and the player.
 */
package com.cybezo.decoder.mediaContainer.media;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cybezo.decoder.R;

import java.util.Locale;

/**
 * The player's control bar: title and back at the top, play/pause, position, seek bar and
 * duration at the bottom. The bar view itself stays in the player's layout; the top and bottom
 * panels inside it are what shows and hides, and they hide by themselves after a few seconds of
 * playing.
 */
public class CybezoMediaController {
    private static final long AUTO_HIDE_MS = 3000;
    private static final long PROGRESS_INTERVAL_MS = 500;

    private final View controlBar;
    private final View topPanel;
    private final View bottomPanel;
    private final ImageView playButton;
    private final SeekBar seekBar;
    private final TextView currentTimeView;
    private final TextView totalTimeView;
    /**
     * Bound to the main looper, so the hide and progress runnables run on the UI thread whichever
     * thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaController.MediaPlayerControl player;
    private boolean panelsVisible = true;
    /**
     * True while the user holds the seek-bar thumb.
     */
    private boolean dragging = false;

    public CybezoMediaController(final Context context, View controlBar, String title) {
        this.controlBar = controlBar;
        topPanel = controlBar.findViewById(R.id.media_top_panel);
        bottomPanel = controlBar.findViewById(R.id.media_bottom_panel);
        playButton = (ImageView) controlBar.findViewById(R.id.media_play);
        seekBar = (SeekBar) controlBar.findViewById(R.id.media_seekbar);
        currentTimeView = (TextView) controlBar.findViewById(R.id.media_current_time);
        totalTimeView = (TextView) controlBar.findViewById(R.id.media_total_time);
        ((TextView) controlBar.findViewById(R.id.media_title)).setText(title);
        controlBar.findViewById(R.id.media_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button closes only when the context is an Activity; otherwise the tap
                // does nothing.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
                // Restarts the auto-hide timer, which show leaves off when the player is not
                // playing.
                show();
            }
        });
        // The bar works in thousandths of the duration, whatever the duration in milliseconds.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && player != null) {
                    // Only the time label follows the drag, e.g. progress 250 of a 200000 ms track
                    // shows 0:50; the long product keeps long durations from overflowing, and the
                    // seek waits for release.
                    long position = (long) player.getDuration() * progress / 1000L;
                    currentTimeView.setText(formatTime((int) position));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
                handler.removeCallbacks(hideRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                if (player != null) {
                    // Seeks once, on release, to the same fraction the label showed.
                    player.seekTo((int) ((long) player.getDuration() * bar.getProgress() / 1000L));
                }
                show();
            }
        });
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        this.player = player;
        updateProgress();
    }

    /**
     * The control bar is on screen, i.e. in a window; whether its panels are visible is a matter of
     * show and hide.
     */
    public boolean isShowing() {
        return controlBar.getWindowToken() != null;
    }

    public boolean isPanelsVisible() {
        return panelsVisible;
    }

    /**
     * Shows the panels; while playing they hide again after a few seconds.
     */
    public void show() {
        panelsVisible = true;
        topPanel.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);
        updateProgress();
        // A pending hide is dropped first, so repeated shows push the hide back instead of
        // stacking.
        handler.removeCallbacks(hideRunnable);
        if (player != null && player.isPlaying()) {
            handler.postDelayed(hideRunnable, AUTO_HIDE_MS);
        }
    }

    public void hide() {
        panelsVisible = false;
        handler.removeCallbacks(hideRunnable);
        topPanel.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);
    }

    /**
     * Stops the updates; called when the player goes away.
     */
    public void release() {
        // Null as the token removes both runnables and anything else posted, so no update reaches
        // the player afterwards.
        handler.removeCallbacksAndMessages(null);
        player = null;
    }

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // A hide that falls due mid-drag is skipped.
            if (!dragging) {
                hide();
            }
        }
    };

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * Refreshes button, times and seek bar, and again every half second while playing.
     */
    void updateProgress() {
        // Removing first keeps one progress loop alive however often this is called.
        handler.removeCallbacks(progressRunnable);
        if (player == null) {
            return;
        }
        boolean playing = player.isPlaying();
        playButton.setImageResource(playing ? R.drawable.decoder_vector_media_pause : R.drawable.decoder_vector_media_play);
        int duration = player.getDuration();
        int position = player.getCurrentPosition();
        if (!dragging) {
            currentTimeView.setText(formatTime(position));
            // E.g. 30000 ms of 120000 gives 250; a zero duration leaves the bar at 0.
            seekBar.setProgress(duration > 0 ? (int) (1000L * position / duration) : 0);
        }
        // Buffer percent 0..100 maps onto the same 0..1000 scale.
        seekBar.setSecondaryProgress(player.getBufferPercentage() * 10);
        totalTimeView.setText(formatTime(duration));
        // When not playing the loop ends here; the next call to this method restarts it.
        if (playing) {
            handler.postDelayed(progressRunnable, PROGRESS_INTERVAL_MS);
        }
    }

    /**
     * m:ss, or h:mm:ss from one hour on.
     */
    static String formatTime(int millis) {
        // Negative input counts as zero; e.g. 3725000 ms is 3725 s, giving 1:02:05, and 65000
        // gives 1:05.
        int totalSeconds = Math.max(0, millis) / 1000;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds / 60) % 60;
        int seconds = totalSeconds % 60;
        // Locale.US keeps ASCII digits whatever the device's locale.
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
