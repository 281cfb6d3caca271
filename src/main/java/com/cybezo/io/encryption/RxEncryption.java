package com.cybezo.io.encryption;

import com.cybezo.model.conceal.ConcealUtils;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

/**
 * Wraps ConcealUtils encryption and decryption as Observables that emit START, PROGRESS and
 * COMPLETED bullets.
 */
public class RxEncryption {
    public Observable<EncryptionBullet> encryptFile(final String sourcePath, final String targetPath) {
        return Observable.create(new ObservableOnSubscribe<EncryptionBullet>() {
            @Override
            public void subscribe(final ObservableEmitter<EncryptionBullet> emitter) throws Exception {
                // COMPLETED is sent with onNext and is not followed by onComplete. The stream ends
                // only through onCancel or an error.
                ConcealUtils.encryptingFileToCache(sourcePath, targetPath, new ConcealUtils.ProgressListener() {
                    @Override
                    public void onStart() {
                        emitter.onNext(new EncryptionBullet(EncryptionBullet.State.START));

                    }

                    @Override
                    public void onProgress(long transferredBytes, long totalBytes) {
                        emitter.onNext(new EncryptionBullet(EncryptionBullet.State.PROGRESS, transferredBytes, totalBytes));
                    }

                    @Override
                    public void onCompleted(File file) {
                        // A null file ends the stream with an error instead of a COMPLETED bullet.
                        if (file != null) {
                            emitter.onNext(new EncryptionBullet(EncryptionBullet.State.COMPLETED, file.getAbsolutePath()));
                        } else {
                            emitter.onError(new Exception("加密失败"));
                        }
                    }

                    // Cancelling calls release, which is empty here, and then completes the stream
                    // without an error.
                    public void onCancel() {
                        RxEncryption.this.release();
                        emitter.onComplete();
                    }
                });
            }
        }).c(Schedulers.b());
    }

    /**
     * Mirrors encryptFile, but writes to a temporary cache using originalName and emits the path
     * of the decrypted file.
     */
    public Observable<EncryptionBullet> decryptFile(final String encryptionPath, final String originalName) {
        return io.reactivex.Observable.create(new ObservableOnSubscribe<EncryptionBullet>() {
            @Override
            public void subscribe(final ObservableEmitter<EncryptionBullet> emitter) throws Exception {
                ConcealUtils.decryptingFileToTmpCache(encryptionPath, originalName, new ConcealUtils.ProgressListener() {
                    @Override
                    public void onStart() {
                        emitter.onNext(new EncryptionBullet(EncryptionBullet.State.START));

                    }

                    @Override
                    public void onProgress(long transferredBytes, long totalBytes) {
                        emitter.onNext(new EncryptionBullet(EncryptionBullet.State.PROGRESS, transferredBytes, totalBytes));
                    }

                    @Override
                    public void onCompleted(File file) {
                        if (file != null) {
                            emitter.onNext(new EncryptionBullet(EncryptionBullet.State.COMPLETED, file.getAbsolutePath()));
                        } else {
                            emitter.onError(new Exception("解密失败"));
                        }
                    }

                    public void onCancel() {
                        RxEncryption.this.release();
                        emitter.onComplete();
                    }
                });
            }
        }).q().c(Schedulers.b());
    }

    /**
     * Empty. Both streams call it when they are cancelled.
     */
    public void release() {

    }
}
