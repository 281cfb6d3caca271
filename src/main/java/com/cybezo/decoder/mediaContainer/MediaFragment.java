/*
 * Plays one audio or video item full screen. onCreate takes the preview params and media type from
 * the arguments, or from the saved state on re-creation, and decides whether to autoplay.
 * onCreateView stacks the video view, an optional audio image and the control bar in one black
 * FrameLayout. onActivityCreated then loads the source and restores the saved position. onResume
 * starts or pauses playback from the autoPlay flag. onPause clears that flag and stores position
 * and duration in the activity's preferences under keys built from the file name, which loadMedia
 * reads on the next load.
 */
package com.cybezo.decoder.mediaContainer;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cybezo.decoder.R;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.decoder.mediaContainer.media.EegeioVideoView;
import com.cybezo.decoder.mediaContainer.media.CybezoMediaController;
import com.cybezo.decoder.utils.UIHelper;

public class MediaFragment extends Fragment {
    private static final String TAG = "MediaFragment";
    private static final String SCHEME_HTTPS = "https";
    private static final String SCHEME_FILE = "file";
    private String mediaType;
    private double aspectRatio = 16 / (double) 9;
    /**
     * True only on a fresh start. onPause sets it false, so a return to the foreground comes back
     * paused.
     */
    private boolean autoPlay = false;
    EegeioVideoView videoView;
    CybezoMediaController mediaController;
    private String fileName;
    private PreviewParams previewParams;
    private ImageView audioImage;
    private FrameLayout container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        // Arguments take priority. The saved bundle is read only when the fragment has no
        // arguments.
        if (bundle != null) {
            previewParams = bundle.getParcelable("preview_params");
            mediaType = bundle.getString("media_type");
        } else {
            previewParams = savedInstanceState.getParcelable("preview_params");
            mediaType = savedInstanceState.getString("media_type");
        }
        // Start playing automatically only on a fresh start
        if (savedInstanceState == null) {
            autoPlay = true;
        }

        fileName = previewParams.getFileName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        videoView = new EegeioVideoView(getActivity());
        this.container = new FrameLayout(getActivity());
        this.container.setBackgroundColor(0xFF000000);
        View controlBarView = LayoutInflater.from(getActivity()).inflate(R.layout.controlbar_layout, null);
        mediaController = new CybezoMediaController(getActivity(), controlBarView, previewParams.getTitle());
        videoView.setMediaController(mediaController);

        FrameLayout.LayoutParams parentLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        parentLayoutParams.gravity = Gravity.CENTER;
        // Children are drawn in the order they are added. The video is at the bottom, the audio
        // image is over it, and the full-size control bar is on top, where it also receives taps.
        this.container.addView(videoView, parentLayoutParams);

        if (mediaType.equals("audio")) {
            DisplayMetrics dm = UIHelper.getDisplayMetrics(getActivity());
            // This is the same 16:9 band as in the preview: a 1080-pixel width gives a 607-pixel
            // height.
            final int audioImageHeight = (int) ((dm.widthPixels) / aspectRatio);
            audioImage = new ImageView(getActivity());
            FrameLayout.LayoutParams audioImageLayoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, audioImageHeight);
            audioImageLayoutParams.gravity = Gravity.CENTER;
            audioImage.setLayoutParams(audioImageLayoutParams);
            audioImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            audioImage.setImageResource(R.drawable.decoder_vector_audio);
            audioImage.setBackgroundResource(R.color.decoder_brown_preview_bg);
            this.container.addView(audioImage, audioImageLayoutParams);
        }

        FrameLayout.LayoutParams mediaControllLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout
                .LayoutParams.MATCH_PARENT);
        this.container.addView(controlBarView, mediaControllLP);

        controlBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaController != null && mediaController.isShowing() && (null != videoView)) {
                    videoView.toggleMediaControlsVisibility();
                }
            }
        });

        return this.container;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading waits until this point because loadMedia configures the videoView created in
        // onCreateView.
        loadMedia();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            if (autoPlay) {
                videoView.startPlayback();
            } else {
                videoView.pausePlayback();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("preview_params", previewParams);
        outState.putString("media_type", mediaType);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared before pausing, so the next onResume calls pausePlayback rather than
        // startPlayback.
        autoPlay = false;
        videoView.setAutoPlay(autoPlay);
        videoView.pausePlayback();

        // Remember playback position and duration per file
        if (null != videoView) {
            // Mode 0 is private, and the file is the activity's own preferences. Entries are keyed
            // by file name alone, so items with the same name share them.
            SharedPreferences.Editor editor = getActivity().getPreferences(0).edit();
            editor.putInt("currPosition" + fileName, videoView.getCurrentPosition());
            editor.commit();
            editor.putInt("duration" + fileName, videoView.getDuration());
            editor.commit();
        }
    }

    @Override
    public void onDestroy() {
        // The player is released before the fragment's own teardown runs.
        videoView.releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // audioImage is created only for audio, so video has nothing to resize here. For example,
        // a width of 2340 gives a height of 1316.
        if (mediaType.equals("audio")) {
            DisplayMetrics dm = UIHelper.getDisplayMetrics(getActivity());

            final int audioImageHeight = (int) ((dm.widthPixels) / aspectRatio);
            FrameLayout.LayoutParams audioImageLayoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, audioImageHeight);
            audioImageLayoutParams.gravity = Gravity.CENTER;
            audioImage.setLayoutParams(audioImageLayoutParams);
            audioImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            audioImage.invalidate();

        }
    }

    private void loadMedia() {
        Log.d(getClassTag(), " =====================================>>>>>>>>>> show media");
        SharedPreferences pref = getActivity().getPreferences(0);
        int currentPosition = pref.getInt("currPosition" + fileName, 0);
        // Zero doubles as "nothing saved", so a stored position of exactly 0 triggers no seek.
        if (0 != currentPosition) {
            videoView.setSeekWhenDestroy(currentPosition);
        }

        // A missing entry yields a duration of 0.
        int duration = pref.getInt("duration" + fileName, 0);
        videoView.setDuration(duration);
        videoView.setAutoPlay(autoPlay);

        // Only the https and file schemes set a source, and for file the URI's path is passed
        // instead of the URI. Any other scheme, plain http included, leaves the view with no
        // source.
        if (previewParams.getUri().getScheme().equals(SCHEME_HTTPS))
            videoView.setMediaUri(previewParams.getUri(), mediaType);
        if (previewParams.getUri().getScheme().equals(SCHEME_FILE))
            videoView.setMediaPath(previewParams.getUri().getPath(), mediaType);
    }

    public static String getClassTag() {
        return MediaFragment.class.getSimpleName();
    }
}
