/*
 * Plays a video and an audio file from a folder list: the preview's play button starts the media
 * player page, whose view is then checked to be playing. The shadow media player gives every
 * source 65 seconds, which the player shows as 1:05 in its total time. For the video, the surface
 * callbacks are run by hand before it can play; the play button then pauses and resumes. The
 * Previews.Served rule supplies the server, and find locates the player's video view in the
 * window.
 */
package com.cybezo.file.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.decoder.mediaContainer.AudioPreviewFragment;
import com.cybezo.decoder.mediaContainer.MediaActivity;
import com.cybezo.decoder.mediaContainer.VideoPreviewFragment;
import com.cybezo.decoder.mediaContainer.media.EegeioVideoView;
import com.cybezo.file.SignedIn;

import cybezo.server.Store;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A video and an audio file from a folder list: the play button opens the player with its controls. */
@RunWith(RobolectricTestRunner.class)
public class MediaPreviewTest {
    /**
     * The rule runs the server around the test, so the class has no tearDown.
     */
    @Rule
    public final Previews.Served server = new Previews.Served();

    @Before
    public void setUp() {
        // the device's player: every source plays 65 seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65_000, 0));
    }

    @Test
    public void playsAVideoAndAnAudioFileWithThePlayersControls() throws Exception {
        long me = SignedIn.signIn();
        Store st = server.store();
        Store.Item media = st.createFolder(me, 0, 0, "Media");
        // A few bytes are enough as content, because the shadow player above answers for any
        // source.
        st.putFile(me, media.id, 0, "clip.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        st.putFile(me, media.id, 0, "song.mp3", new byte[]{'I', 'D', '3', 3, 0});
        MainActivity main = SignedIn.mainScreen();

        PreviewBrowserActivity video = Previews.open(PreviewBrowserActivity.class, Previews.tapFile(main, "Media", "clip.mp4"));
        assertTrue(Previews.container(video) instanceof VideoPreviewFragment);
        // The play button sits in the video container's view and starts the player page.
        Previews.container(video).getView().findViewById(R.id.iv_start_play).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), play.getComponent().getClassName());
        MediaActivity player = Robolectric.buildActivity(MediaActivity.class, play).setup().get();
        // The player's video view is found by type in the page's window.
        EegeioVideoView view = find(player.getWindow().getDecorView());
        // the device makes the video's surface
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            // The video plays only once its surface exists, so each callback is told it was
            // created.
            callback.surfaceCreated(view.getHolder());
        }
        SignedIn.waitFor(view::isPlaying);
        assertTrue(view.isPlaying());
        TextView total = player.findViewById(R.id.media_total_time);
        // The total time is set after the player has the duration, so the test waits for "1:05".
        SignedIn.waitFor(() -> total.getText().toString().contains("1:05"));
        assertTrue(total.getText().toString(), total.getText().toString().contains("1:05"));
        // The first tap on the play button pauses, the second resumes.
        player.findViewById(R.id.media_play).performClick();
        assertFalse(view.isPlaying());
        player.findViewById(R.id.media_play).performClick();
        assertTrue(view.isPlaying());
        // Closes the video preview; the main screen is still in the Media folder.
        video.finish();

        // Only the file's name is given, because the folder is already open.
        PreviewBrowserActivity audio = Previews.open(PreviewBrowserActivity.class, Previews.tapFile(main, "song.mp3"));
        assertTrue(Previews.container(audio) instanceof AudioPreviewFragment);
        Previews.container(audio).getView().findViewById(R.id.iv_start_play).performClick();
        Intent listen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The audio player is started with "audio" as media_type.
        assertEquals("audio", listen.getStringExtra("media_type"));
        MediaActivity audioPlayer = Robolectric.buildActivity(MediaActivity.class, listen).setup().get();
        EegeioVideoView audioView = find(audioPlayer.getWindow().getDecorView());
        // No surface callbacks are run here; the audio is expected to play without them.
        SignedIn.waitFor(audioView::isPlaying);
        assertTrue(audioView.isPlaying());
    }

    /**
     * Depth-first search for the first EegeioVideoView in the view tree, returning null when there
     * is none.
     */
    private static EegeioVideoView find(View view) {
        if (view instanceof EegeioVideoView) {
            return (EegeioVideoView) view;
        }
        // A view that is not a ViewGroup stops the loop at once, because the type check is part of
        // its condition.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EegeioVideoView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
