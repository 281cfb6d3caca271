/*
 * Shows the static preview for a video item: a video vector image in a 16:9 band across the screen
 * width, centred on black, with a play button, and a tap on either opens the full-screen player
 * through the base class. As in the audio preview, onCreateView must run before setPreviewParams.
 * setPreviewParams marks the type as video and makes setContentVisible size and style the image.
 * screenWidth and thumbHeight keep the last computed size and are refreshed on each configuration
 * change while the image is visible.
 */
package com.cybezo.decoder.mediaContainer;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cybezo.decoder.R;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.decoder.utils.UIHelper;

public class VideoPreviewFragment extends BaseMediaPreViewFragment {
    private double aspectRatio = 16 / (double) 9;
    /**
     * Last screen width in pixels and the band height derived from it. For example, a width of
     * 1080 gives a height of 607.
     */
    private int screenWidth;
    private int thumbHeight;

    @Override
    public boolean setPreviewParams(PreviewParams previewParams) {
        // Set before the super call because the base method immediately runs setContentVisible,
        // and launchMediaActivity sends this value as the media_type extra.
        this.mediaType = "video";
        return super.setPreviewParams(previewParams);
    }

    @Override
    public void setContentVisible(boolean visible) {
        super.setContentVisible(visible);

        DisplayMetrics dm = UIHelper.getDisplayMetrics(getActivity());
        screenWidth = dm.widthPixels;
        thumbHeight = (int) ((screenWidth) / aspectRatio);

        FrameLayout.LayoutParams thumbViewLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, thumbHeight);
        thumbViewLayoutParams.gravity = Gravity.CENTER;
        // CENTER_INSIDE keeps the whole drawable inside the band with its proportions, scaling it
        // down only if it is larger, and centres it.
        thumbView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        thumbView.setLayoutParams(thumbViewLayoutParams);
        thumbView.setImageResource(R.drawable.decoder_vector_video);
        thumbView.setBackgroundResource(R.color.decoder_brown_preview_bg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout mainLayout = (FrameLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.decoder_layout_media_preview_fragment, null);
        mainLayout.setBackgroundColor(0xFF000000);
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidClick()) {
                    launchMediaActivity();
                }
            }
        });
        thumbView = (ImageView) mainLayout.findViewById(R.id.iv_thumb_img);
        playButton = (ImageView) mainLayout.findViewById(R.id.iv_start_play);

        playButton.setBackgroundResource(R.drawable.decoder_video_circle);
        playButton.setImageResource(R.drawable.decoder_vector_video_triangle);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidClick()) {
                    launchMediaActivity();
                }
            }
        });

        return mainLayout;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Unlike the audio preview, this sets the drawable and background again along with the new
        // size. For example, a 2340-pixel landscape width gives a 1316-pixel band.
        if (thumbView.getVisibility() == View.VISIBLE) {
            DisplayMetrics dm = UIHelper.getDisplayMetrics(getActivity());
            screenWidth = dm.widthPixels;
            thumbHeight = (int) ((screenWidth) / aspectRatio);

            FrameLayout.LayoutParams thumbViewLayoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, thumbHeight);
            thumbViewLayoutParams.gravity = Gravity.CENTER;

            thumbView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            thumbView.setLayoutParams(thumbViewLayoutParams);

            thumbView.setImageResource(R.drawable.decoder_vector_video);
            thumbView.setBackgroundResource(R.color.decoder_brown_preview_bg);
        }
    }
}
