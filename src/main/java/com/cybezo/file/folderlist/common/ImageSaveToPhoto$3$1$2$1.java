package com.cybezo.file.folderlist.common;

import android.text.TextUtils;

import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.file.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Shows the outcome of the photo-album save in the loading dialog (success or the error's message);
 * the activity closes when that dialog goes away.
 */
class ImageSaveToPhoto$3$1$2$1 implements Observer<Boolean> {
    final ImageSaveToPhoto$3$1$2 parent;

    ImageSaveToPhoto$3$1$2$1(ImageSaveToPhoto$3$1$2 parent) {
        this.parent = parent;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Boolean saved) {
        ImageSaveToPhoto activity = this.parent.parent.parent.activity;
        LoadingBuilder.builder().message(activity.getString(R.string.save_success)).type(LoadingBuilder.Type.success)
                .dismissListener(new ImageSaveToPhoto$3$1$2$1$1(this)).build().show(activity.getSupportFragmentManager());
    }

    @Override
    public void onError(Throwable e) {
        ImageSaveToPhoto activity = this.parent.parent.parent.activity;
        String message = e.getMessage();
        if (TextUtils.isEmpty(message)) {
            message = activity.getString(R.string.failure);
        }
        LoadingBuilder.builder().message(message).type(LoadingBuilder.Type.error)
                .dismissListener(new ImageSaveToPhoto$3$1$2$1$1(this)).build().show(activity.getSupportFragmentManager());
    }

    @Override
    public void onComplete() {
    }
}
