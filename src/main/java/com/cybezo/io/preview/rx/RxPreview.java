/*
 * Contract for a preview source: a bullet stream and cancellation.
 */
package com.cybezo.io.preview.rx;

import com.cybezo.io.preview.PreviewBullet;

import io.reactivex.Observable;

public interface RxPreview {
    Observable<PreviewBullet> observe();
    void cancel();
}
