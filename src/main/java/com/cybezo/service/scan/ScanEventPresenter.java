/*
 * Starts the scanner page behind a camera-permission check, passes its result to a listener, and
 * offers a static QR code generator. startScan builds a join point from the static part prepared
 * in the static initializer and wraps launchCaptureActivity in an AjcClosure1. It then hands both,
 * with the method's @Permission annotation, to PermissionAspect.aroundJoinPoint, which decides
 * whether the closure runs. Denial handlers show a toast. onActivityResult reads the content and
 * bitmap extras for REQUEST_CODE_SCAN and forwards them to the listener. createQRCodeImage renders
 * the code in black and white, overlays a logo scaled to a fifth of the width and writes a JPEG.
 */
package com.cybezo.service.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.NonNull;

import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.ext.AppDebug;
import com.cybezo.service.R;
import com.garvonix.aop.annotation.Permission;
import com.garvonix.aop.annotation.PermissionDenied;
import com.garvonix.aop.annotation.PermissionNoAskDenied;
import com.garvonix.aop.aspects.PermissionAspect;
import com.garvonix.aop.utils.permission.FContextInter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class ScanEventPresenter extends BaseEventPresenter implements FContextInter {

    /**
     * Result extras that onActivityResult reads for the scanned text and bitmap.
     */
    private static final String EXTRA_CODED_CONTENT = "codedContent";
    private static final String EXTRA_CODED_BITMAP = "codedBitmap";

    /**
     * Request code of the scanner launch; onActivityResult handles only this code.
     */
    private static final int REQUEST_CODE_SCAN = 0;
    private static final int TIMEOUT_MS = 5000;

    // join point of startScan(), used by the permission aspect
    private static JoinPoint.StaticPart scanJoinPoint = null;
    private static Annotation permissionAnnotation;

    /**
     * May be null; onActivityResult checks it before forwarding a result.
     */
    private OnScanResultListener listener;

    static {
        // The static join point part must exist before startScan() builds a join point from it.
        initStaticParts();
    }

    /**
     * Describes the execution of startScan in this class, returning void. startScan builds every
     * join point from this static part.
     */
    private static void initStaticParts() {
        Factory factory = new Factory("ScanEventPresenter.java", ScanEventPresenter.class);
        scanJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "startScan", "com.cybezo.service.scan.ScanEventPresenter", "", "", "", "void"), 74);
    }

    public ScanEventPresenter(@NonNull BasePageInterface page, OnScanResultListener listener) {
        super(page);
        this.listener = listener;
    }


    @Override
    public Context getAopContext() {
        return this.getPage().getBaseActivity();
    }

    /**
     * This is what startScan() runs once the permission aspect proceeds. The result comes back to
     * onActivityResult with REQUEST_CODE_SCAN.
     */
    static final void launchCaptureActivity(ScanEventPresenter presenter, JoinPoint joinPoint) {
        Intent intent = new Intent(presenter.getContext(), CybezoCaptureActivity.class);
        // Started through the page, so the result comes back through the page's result handling.
        presenter.page.startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    @Permission(dialogContentRes = "tip_permission_request_camera", value = Manifest.permission.CAMERA,
                showDialog = true)
    public void startScan() {
        try {
            // The presenter is both the "this" and the target of the join point.
            JoinPoint joinPoint = Factory.makeJP(scanJoinPoint, this, this);
            PermissionAspect aspect = PermissionAspect.aspectOf();
            // Index 0 must hold the presenter and index 1 the join point, because AjcClosure1.run
            // casts them in that order.
            Object[] state = {this, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new AjcClosure1(state).linkClosureAndJoinPoint(69648);
            Annotation annotation = ScanEventPresenter.permissionAnnotation;
            // Reflection runs only while the cache is empty; later calls reuse the stored
            // annotation.
            if (annotation == null) {
                // the aspect reads the @Permission settings of this method
                annotation = ScanEventPresenter.class.getDeclaredMethod("startScan").getAnnotation(Permission.class);
                ScanEventPresenter.permissionAnnotation = annotation;
            }
            // The aspect receives the closure and the @Permission settings (camera permission,
            // dialog text resource, showDialog). launchCaptureActivity runs only if the aspect
            // proceeds with the closure.
            aspect.aroundJoinPoint(proceedingJoinPoint, (Permission) annotation);
        } catch (Throwable throwable) {
            // rethrow passes any Throwable on unchanged, checked ones included, without startScan
            // declaring them. The throw keyword only satisfies the compiler, because rethrow never
            // returns.
            throw rethrow(throwable);
        }
    }

    @PermissionDenied
    public void onCameraPermissionDenied(int permissionRequestCode, List<String> deniedPermissions) {
        MessageToast.showResText(page.getBaseActivity(), R.string.tip_permission_request_camera);
    }

    @PermissionNoAskDenied
    public void onCameraPermissionNeverAskAgain(int permissionRequestCode, List<String> deniedPermissions) {
        // Shows the same toast as a plain denial and also logs the denied permissions.
        MessageToast.showResText(page.getBaseActivity(), R.string.tip_permission_request_camera);
        AppDebug.debug("Permission", "permissionNoAskDenied>>>: " + deniedPermissions.toString());
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true only for a successful scan result with data, even when no listener is set,
        // and false otherwise so that other handlers can process the result.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            if (null != data) {
                String codedContent = data.getStringExtra(EXTRA_CODED_CONTENT);
                // Either value is null when the matching extra is absent, and is passed to the
                // listener as is.
                Bitmap codedBitmap = data.getParcelableExtra(EXTRA_CODED_BITMAP);
                if (listener != null) {
                    listener.onScanResult(codedContent, codedBitmap);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 生成二维码并将生成的图片保存至指定位置
     */
    public static boolean createQRCodeImage(String content, int width, int height, Bitmap logoBitmap, String path) {
        // Returns false for null or empty content without touching the file.
        if (content == null || "".equals(content)) {
            return false;
        }

        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H error correction leaves room for the centre logo. A logo a fifth of the
            // width covers about 1/25, or 4%, of the area.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            QRCodeWriter writer = new QRCodeWriter();
            // 生成二维码矩阵信息
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // 定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        // Opaque black for set modules and opaque white elsewhere.
                        pixels[y * width + x] = 0xFF000000;
                    } else {
                        pixels[y * width + x] = 0xFFFFFFFF;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if (logoBitmap != null) {
                // overlayBitmap can return null, which leaves r false and skips writing the file.
                bitmap = overlayBitmap(bitmap, logoBitmap);
            }
            boolean r = false;
            if (bitmap != null) {
                // The stream is closed by try-with-resources. The result is whatever compress
                // reports for a JPEG at quality 100.
                try (FileOutputStream out = new FileOutputStream(path)) {
                    r = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
            }
            return r;
        } catch (IOException | WriterException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 将logo缩放后叠加到QR图片中央
     *
     * @param qrCode QR图片
     * @param logo   logo
     * @return 合成的图片
     */
    private static Bitmap overlayBitmap(Bitmap qrCode, Bitmap logo) {

        // Returns null for a missing or zero-sized QR bitmap, and the unchanged QR bitmap for a
        // missing or zero-sized logo.
        if (qrCode == null) {
            return null;
        }

        if (logo == null) {
            return qrCode;
        }

        int qrWidth, qrHeight;
        int logoWidth, logoHeight;

        qrWidth = qrCode.getWidth();
        qrHeight = qrCode.getHeight();
        logoWidth = logo.getWidth();
        logoHeight = logo.getHeight();

        if (qrWidth == 0 || qrHeight == 0) {
            return null;
        }

        if (logoWidth == 0 || logoHeight == 0) {
            return qrCode;
        }

        //　logo大小为二维码整体大小的1/5
        float rate = qrWidth * 1.0f / 5;
        float scale = rate / logoWidth;

        Bitmap createBitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);

        Bitmap result = null;
        Canvas canvas = null;
        try {
            canvas = new Canvas(createBitmap);
            canvas.drawBitmap(qrCode, 0f, 0f, null);
            // Scaling about the centre keeps the centred logo centred. It is drawn at unscaled
            // coordinates ((qrWidth-logoWidth)/2, (qrHeight-logoHeight)/2) and then shrinks toward
            // qrWidth/2, qrHeight/2.
            canvas.scale(scale, scale, qrWidth / 2, qrHeight / 2);
            canvas.drawBitmap(logo, (qrWidth - logoWidth) / 2, (qrHeight - logoHeight) / 2, null);
            canvas.save();
            canvas.restore();
            result = createBitmap;
        } catch (Exception e) {
            e.getStackTrace();
        }
        return result;
    }

    /**
     * Casting to the inferred type parameter lets checked exceptions escape without a throws
     * clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Receives the scanned text and bitmap as read from the result extras, and either may be null.
     */
    public interface OnScanResultListener {
        void onScanResult(String content, Bitmap bitmap);
    }

    /**
     * Runs launchCaptureActivity when the permission aspect proceeds. The state holds the presenter
     * and the join point, in the order startScan() put them.
     */
    public static class AjcClosure1
      extends AroundClosure
    {
      public AjcClosure1(Object[] state)
      {
        super(state);
      }
  
      @Override
      public Object run(Object[] args)
      {
        Object[] state = this.state;
        // Returns null because startScan is void.
        ScanEventPresenter.launchCaptureActivity((ScanEventPresenter)state[0], (JoinPoint)state[1]);
        return null;
      }
    }
}
