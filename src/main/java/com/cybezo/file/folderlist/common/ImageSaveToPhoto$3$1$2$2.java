package com.cybezo.file.folderlist.common;

import com.cybezo.model.filecache.CybezoFileCache;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Copies the local file from params into the photo album under the item's name.
 */
class ImageSaveToPhoto$3$1$2$2 implements ObservableOnSubscribe<Boolean> {
    final ImageSaveToPhoto$3$1$2 parent;

    ImageSaveToPhoto$3$1$2$2(ImageSaveToPhoto$3$1$2 parent) {
        this.parent = parent;
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
        CybezoFileCache.savePictureToPhoto(this.parent.parent.parent.activity.getContext(), this.parent.params.getLocalPath(), this.parent.parent.parent.activity.fileItem.getName());
        // Emits true only after the save returns; an exception thrown there reaches the subscriber
        // as onError.
        emitter.onNext(Boolean.valueOf(true));
    }
}
