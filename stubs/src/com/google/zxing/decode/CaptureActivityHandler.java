// A plain stand-in for the ZXing Android scanner app classes (not zxing core, not the app itself).
package com.google.zxing.decode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.cybezo.service.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.Map;

/**
 * The scanner's state machine, on the main thread: it starts the camera preview, sends preview
 * frames one at a time to a decode thread and hands a decoded barcode to the page. It answers
 * R.id.zxing_restart_preview (scan again) and R.id.zxing_decode_succeeded (obj: the Result).
 */
public final class CaptureActivityHandler extends Handler {
    private static final String BARCODE_BITMAP = "barcode_bitmap";
    private static final String BARCODE_SCALED_FACTOR = "barcode_scaled_factor";
    /** Own message codes; resource ids are far above them. */
    private static final int DECODE = 1;
    private static final int DECODE_FAILED = 2;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final CaptureInterface capture;
    private final CameraManager cameraManager;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private State state;

    public CaptureActivityHandler(CaptureInterface capture, Collection<BarcodeFormat> decodeFormats,
                                  Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.capture = capture;
        this.cameraManager = cameraManager;
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(BitmapDecoder.hints(decodeFormats, baseHints, characterSet));
        decodeThread = new HandlerThread("zxing-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper(), new DecodeCallback(reader));
        state = State.SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.zxing_restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.zxing_decode_succeeded) {
            state = State.SUCCESS;
            Bundle bundle = message.peekData();
            Bitmap barcode = null;
            float scaleFactor = 1.0f;
            if (bundle != null) {
                barcode = bundle.getParcelable(BARCODE_BITMAP);
                scaleFactor = bundle.getFloat(BARCODE_SCALED_FACTOR, 1.0f);
            }
            capture.handleDecode((Result) message.obj, barcode, scaleFactor);
        } else if (message.what == DECODE_FAILED) {
            // Nothing in this frame: try the next one as soon as it comes.
            if (state == State.PREVIEW) {
                cameraManager.requestPreviewFrame(decodeHandler, DECODE);
            }
        }
    }

    /** Stops the preview and the decode thread; no message reaches the page afterwards. */
    public void quitSynchronously() {
        state = State.DONE;
        cameraManager.stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(R.id.zxing_decode_succeeded);
        removeMessages(DECODE_FAILED);
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeHandler, DECODE);
            capture.drawViewfinder();
        }
    }

    /** Runs on the decode thread: decodes one frame and reports back to the main thread. */
    private final class DecodeCallback implements Handler.Callback {
        private final MultiFormatReader reader;

        DecodeCallback(MultiFormatReader reader) {
            this.reader = reader;
        }

        @Override
        public boolean handleMessage(Message message) {
            if (message.what != DECODE || state == State.DONE) {
                return false;
            }
            PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource((byte[]) message.obj, message.arg1, message.arg2);
            Result result = null;
            try {
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException e) {
                // no barcode in this frame
            } finally {
                reader.reset();
            }
            if (result == null) {
                sendEmptyMessage(DECODE_FAILED);
                return true;
            }
            Message success = obtainMessage(R.id.zxing_decode_succeeded, result);
            Bundle bundle = new Bundle();
            int[] pixels = source.renderThumbnail();
            int width = source.getThumbnailWidth();
            int height = source.getThumbnailHeight();
            bundle.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888));
            bundle.putFloat(BARCODE_SCALED_FACTOR, (float) width / source.getWidth());
            success.setData(bundle);
            sendMessage(success);
            return true;
        }
    }
}
