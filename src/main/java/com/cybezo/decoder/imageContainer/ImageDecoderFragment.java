/*
 * Fragment page that shows one local image file, choosing a GIF player or a zoomable Sketch view
 * from the type FileTypeCheck reports for the path. Parameters may arrive before or after the view
 * exists: setPreviewParams stores them and tries to render at once, and onCreateView renders
 * whatever was stored, so child views are added to contentLayout only when needed. Taps on either
 * view go to previewStateListener and long presses on the still image go to touchPageListener;
 * onDestroyView drops the views so that the next onCreateView builds new ones.
 */
package com.cybezo.decoder.imageContainer;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cybezo.decoder.PreviewableFragment;
import com.cybezo.decoder.R;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.decoder.gifimageview.GifImageView;
import com.cybezo.decoder.utils.FileTypeCheck;

import java.io.File;

import me.panpf.sketch.SketchImageView;

public class ImageDecoderFragment extends PreviewableFragment {

    protected SketchImageView sketchView;
    protected GifImageView gifView;
    protected FrameLayout contentLayout;


    @Override
    public boolean setPreviewParams(PreviewParams params) {
        super.setPreviewParams(params);
        // Returns false only when the type is neither GIF nor image; a recognised file returns
        // true even when the view does not exist yet, and drawing then waits for onCreateView.
        return showPreview(params);
    }

    @Override
    public void setContentVisible(boolean visible) {
        if (contentLayout != null) {
            contentLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated without a parent; the fragment manager attaches it to the
        // container.
        View rootView = inflater.inflate(R.layout.decoder_layout_image_page, null);
        rootView.setBackgroundColor(Color.BLACK);
        contentLayout = rootView.findViewById(R.id.imageContent);
        PreviewParams params = getPreviewParams();
        if (params != null) {
            showPreview(params);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (sketchView != null) {
            sketchView.destroyDrawingCache();
            sketchView = null;
        }
        if (gifView != null) {
            gifView.clear();
            gifView = null;
        }
        contentLayout = null;
        System.gc();
    }

    private boolean showPreview(PreviewParams previewParams) {
        Log.d(getLogTag(), " =====================================>>>>>>>>>> show image");
        // Only the path part of the URI is used and read as a local file, so the URI must be set
        // and point at storage on the device.
        String path = previewParams.getUri().getPath();
        if (FileTypeCheck.isGifExtension(FileTypeCheck.getTypeFromFileHeader(path))) {
            if (showGif(path)) {
                setContentVisible(true);
            }
            return true;
        }
        if (FileTypeCheck.isImageExtension(FileTypeCheck.getTypeFromFileHeader(path))) {
            if(showImage(path)){
                setContentVisible(true);
            }
            return true;
        }
        return false;
    }

    protected boolean showGif(String path) {
        if (contentLayout == null || getActivity() == null) {
            return false;
        }
        // The GIF view and its tap listener are created once per view lifetime and reused for
        // later paths.
        if (gifView == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            gifView = new GifImageView(getActivity());
            gifView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (previewStateListener != null) {
                        previewStateListener.onDecoderScreenTap();
                    }
                }
            });
            contentLayout.addView(gifView, params);
        }
        try {
            gifView.setGif(path);
           return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    protected boolean showImage(String path) {
        if (contentLayout == null || getActivity() == null) {
            return false;
        }
        // A new Sketch view is made when none exists for this view lifetime, for example after
        // onDestroyView or when only a GIF has been shown so far; otherwise the existing one is
        // reused.
        if (contentLayout.getChildCount() == 0 || sketchView == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            sketchView = new SketchImageView(getActivity());
            contentLayout.addView(sketchView, params);
            sketchView.setZoomEnabled(true);
        } else {
            sketchView.buildDrawingCache();
        }
        // The listeners are set again on every call, replacing the earlier ones on a reused view.
        sketchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (previewStateListener != null) {
                    previewStateListener.onDecoderScreenTap();
                }
            }
        });
        sketchView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (touchPageListener != null) {
                    touchPageListener.onPageLongClick(v, getPreviewTitle(), getPreviewParams().getUri());
                }
                return false;
            }
        });
        try {
            sketchView.displayImage(Uri.fromFile(new File(path)).toString());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    protected String getLogTag() {
        // Subclasses can override this to change the tag used for showPreview's log line.
        return ImageDecoderFragment.class.toString();
    }

    @Override
    public int getType() {
        return 0;
    }
}
