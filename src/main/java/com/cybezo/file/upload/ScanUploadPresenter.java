package com.cybezo.file.upload;

import android.support.annotation.NonNull;

import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.io.upload.UploadHelper;

/**
 * While registered, cleans up after uploads of scanned documents (ScanUploadPresenter$1): the
 * local PDF is deleted once uploaded and the upload is tracked.
 */
public class ScanUploadPresenter extends BaseEventPresenter {
    private final String listenerTag = ScanUploadPresenter.class.getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(this));

    public ScanUploadPresenter(@NonNull BasePageInterface page) {
        super(page);
    }

    public void register() {
        UploadHelper.INSTANCE.addListener(listenerTag, new ScanUploadPresenter$1(this));
    }

    public void unregister() {
        UploadHelper.INSTANCE.removeListener(listenerTag);
    }
}
