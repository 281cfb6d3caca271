package com.cybezo.io.encryption;

import com.cybezo.model.conceal.ConcealUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

/**
 * Wraps ConcealUtils encryption and decryption as Observables that emit PROGRESS and COMPLETED
 * bullets.
 */
public class RxEncryption {
    public Observable<EncryptionBullet> encryptFile(final String sourcePath, final String targetPath) {
        return Observable.create(new ObservableOnSubscribe<EncryptionBullet>() {
            @Override
            public void subscribe(final ObservableEmitter<EncryptionBullet> emitter) throws Exception {
                // COMPLETED is sent with onNext and is not followed by onComplete. The stream ends
                // only through an error or when the subscriber disposes it.
                ConcealUtils.encryptingFileToCache(sourcePath, targetPath, new BulletEmitter(emitter, "加密失败"));
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Mirrors encryptFile, but writes to a temporary cache using originalName and emits the path
     * of the decrypted file.
     */
    public Observable<EncryptionBullet> decryptFile(final String encryptionPath, final String originalName) {
        return io.reactivex.Observable.create(new ObservableOnSubscribe<EncryptionBullet>() {
            @Override
            public void subscribe(final ObservableEmitter<EncryptionBullet> emitter) throws Exception {
                ConcealUtils.decryptingFileToTmpCache(encryptionPath, originalName, new BulletEmitter(emitter, "解密失败"));
            }
        }).share().subscribeOn(Schedulers.io());
    }

    /**
     * Turns ConcealUtils' progress callbacks into bullets: PROGRESS while current is below max,
     * then COMPLETED with current equal to total and the path of the written file. A missing path
     * ends the stream with an error instead.
     */
    private static class BulletEmitter implements ConcealUtils.OnDecryptingStateUpdateListener {
        private final ObservableEmitter<EncryptionBullet> emitter;
        private final String failedMessage;
        private long total;

        BulletEmitter(ObservableEmitter<EncryptionBullet> emitter, String failedMessage) {
            this.emitter = emitter;
            this.failedMessage = failedMessage;
        }

        @Override
        public void onUpdate(long max, long current) {
            total = max;
            if (current < max) {
                emitter.onNext(new EncryptionBullet(EncryptionBullet.State.PROGRESS, current, max));
            }
        }

        @Override
        public void onSucceed(String path) {
            // COMPLETED is sent with onNext and is not followed by onComplete.
            if (path != null) {
                emitter.onNext(new EncryptionBullet(EncryptionBullet.State.COMPLETED, total, total, path));
            } else {
                emitter.onError(new Exception(failedMessage));
            }
        }

        @Override
        public void onFailed(Exception ex) {
            emitter.tryOnError(ex != null ? ex : new Exception(failedMessage));
        }
    }

    /**
     * Empty: ConcealUtils runs each job on its own thread to the end.
     */
    public void release() {

    }
}
