/*
 * A fragment that shows a title and an animated GIF drawable, both passed in through its
 * arguments. newArguments builds the bundle, and onCreate reads it back under the same three keys.
 * createContentView inflates and binds the views, and adds a 40dp bottom margin to the image when
 * the option config reports full screen. On its first load, onLoadData creates the GIF target,
 * built differently depending on loop, and sets the title. The GIF itself is loaded only when
 * startGif is called, and that call does nothing until onLoadData has created the target.
 */
package com.cybezo.splash;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.cybezo.R;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.image.target.GifDrawableImageViewTarget;
import com.cybezo.widget.optiondialog.OptionSystemConfig;

public class SplashFragment extends BaseFragment {
    @ViewBind(id = R.id.image)
    private ImageView imageView;

    @ViewBind(id = R.id.title)
    private TextView titleText;
    private GifDrawableImageViewTarget gifTarget;

    String title;
    boolean loop;
    int drawableId;

    /**
     * The keys "title", "drawable" and "loop" must stay identical to the ones read in onCreate, or
     * the fragment silently gets null, 0 or false.
     */
    public static Bundle newArguments(String title, @DrawableRes int drawableId, boolean loop) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("drawable", drawableId);
        bundle.putBoolean("loop", loop);
        return bundle;
    }

    @Override
    protected String getPageTitle() {
        return SplashFragment.class.getSimpleName();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are dereferenced without a check, so the fragment must be created with a
        // bundle, normally one from newArguments.
        Bundle arguments = getArguments();
        title = arguments.getString("title");
        drawableId = arguments.getInt("drawable");
        loop = arguments.getBoolean("loop");
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_splash, null);
        ViewBinder.bind(this, root);
        OptionSystemConfig optionSystemConfig = new OptionSystemConfig(getActivity());
        if (optionSystemConfig.isFullScreen()) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // The margin is changed only when the image sits in a LinearLayout; any other layout
            // params are left as inflated.
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) layoutParams).bottomMargin = SystemHelper.dpToPx(getContext(), 40.0F);
                imageView.setLayoutParams(layoutParams);
            }
        }
        return root;
    }

    @Override
    public void onLoadData(boolean first, @Nullable Bundle savedInstanceState) {
        super.onLoadData(first, savedInstanceState);
        // Work is done only on the first load, so later loads keep the existing target and the
        // title already shown.
        if (first) {
            if (loop) {
                gifTarget = new GifDrawableImageViewTarget(imageView);
            } else {
                gifTarget = new GifDrawableImageViewTarget(imageView, 1);
            }
            titleText.setText(title);
        }
    }

    private boolean started = false;

    public void startGif() {
        if (gifTarget != null) {
            started = true;
            // Both disk caching and memory caching are turned off, so every call loads and decodes
            // the drawable again.
            Glide.with(this).asGif().load(drawableId).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(gifTarget);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
