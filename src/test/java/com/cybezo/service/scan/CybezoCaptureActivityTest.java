/*
 * Drives the QR scanner through the files tab of a signed-in main page, against a local test
 * server. setUp grants the camera permission and registers one back camera. A code reaches the
 * scanner either as a PNG handed back through the image picker's result (pick, with the image
 * built by image and qr) or as a raw preview frame pushed through the camera's callback. Each test
 * then checks which page was started or what message appeared. shareLink creates the server-side
 * link that a code can point to, so it runs before the scanner opens.
 */
package com.cybezo.service.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.cybezo.MainActivity;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.base.imagechoose.ImageSelectedActivity;
import com.cybezo.file.SignedIn;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.space.SpaceLocation;
import com.cybezo.net.serverconfig.ServiceConfig;
import com.cybezo.process.share.ReceiverShareInfoActivity;
import com.cybezo.service.R;
import com.garvonix.aop.utils.permission.AopPermissionActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** The QR scanner, from the files tab's scan entry: a code from a picked image or from the camera's frames is routed to the page it names. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CybezoCaptureActivityTest {
    private CybezoServer server;
    private Application app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSession.signIn();
        app = RuntimeEnvironment.getApplication();
        // The main page is built from the next activity intent recorded after sign-in.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric has no cameras by default; one back camera mounted at 90 degrees gives the
        // scanner camera 0 to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The writer scales the code to the requested square, so its modules map straight onto pixels
     * in both the image and the camera frame.
     */
    private static BitMatrix qr(String text, int size) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
    }

    /** Taps the scan entry of the files tab's home page; gives the page the app started. */
    private Intent tapScan() throws Exception {
        SignedIn.tap(main, main.getString(R.string.scan_title));
        // Gives null when the tap started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The scanner, reached by the scan entry with the camera allowed on the phone. */
    private CybezoCaptureActivity scanner() throws Exception {
        Intent started = tapScan();
        // Fails early when the entry led elsewhere, such as the permission page when the camera is
        // refused.
        assertEquals(CybezoCaptureActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(CybezoCaptureActivity.class, started).setup().get();
    }

    /** A PNG of the text's QR code (a blank one when text is null), as a gallery image. */
    private File image(String text) throws Exception {
        int size = 300;
        int[] pixels = new int[size * size];
        // A null text gives no matrix, so every pixel below is white and the image holds nothing
        // to decode.
        BitMatrix m = text == null ? null : qr(text, size);
        for (int i = 0; i < pixels.length; i++) {
            // Pixels run row by row: for size 300, index 301 is column 1, row 1. Set modules
            // become opaque black and the rest opaque white.
            pixels[i] = m != null && m.get(i % size, i / size) ? 0xFF000000 : 0xFFFFFFFF;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        // The file goes into the app's cache directory, and the scanner is handed its absolute
        // path.
        File file = File.createTempFile("code", ".png", app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps the page's photo button and answers the picker with the image, as the gallery does. */
    private void pick(CybezoCaptureActivity page, File image) {
        // Finds the photo button by its label and checks that the gallery picker was asked for.
        SignedIn.find(page.getWindow().getDecorView(), page.getString(R.string.photo)).performClick();
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(ImageSelectedActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<UploadFileBeen> picked = new ArrayList<>();
        picked.add(new UploadFileBeen(image.getAbsolutePath()));
        Intent data = new Intent().putExtra(ImageSelectedActivity.EXTRA_SELECTED_IMAGE, picked);
        // Delivers the picked list as the picker's successful result, the way the scanner receives
        // a real choice.
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, data);
    }

    /** A colleague shares a file by a public link; gives the link's unique name. */
    private String shareLink() throws Exception {
        Store st = server.store();
        Store.User colleague = st.userByLogin("colleague@example.com");
        // The file belongs to the colleague, not to the signed-in user.
        Store.Item plan = st.putFile(colleague.id, 0, 0, "plan.txt", "plan".getBytes(StandardCharsets.UTF_8));
        // Calls the server's API directly with the colleague's token, outside the app.
        HttpURLConnection c = (HttpURLConnection) new URL(ServiceConfig.getApiUrl() + "/share_link/create").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Auth-Token", st.signIn(colleague.id).token);
        c.setRequestProperty("Content-Type", "application/json");
        // For a file id of 7, the body names "file_7" with public access.
        c.getOutputStream().write(("{\"item_typed_id\":\"file_" + plan.id + "\",\"access\":\"public\"}").getBytes(StandardCharsets.UTF_8));
        // The link's unique name is read from process.share_link.unique_name in the JSON reply.
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject()
                .getAsJsonObject("process").getAsJsonObject("share_link").get("unique_name").getAsString();
    }

    @Test
    public void theScanEntryOpensTheScannerWherePickedShareLinksCodeOpensItsSharePage() throws Exception {
        String name = shareLink();
        CybezoCaptureActivity page = scanner();
        // A blank image comes first, to show that an undecodable pick leaves the scanner open with
        // an error tip.
        pick(page, image(null));
        TextView tips = page.findViewById(R.id.errorTips);
        TestUi.waitFor(tips::isShown);
        assertEquals(page.getString(R.string.cannot_decode_qrdcord), tips.getText().toString());

        // The share URL followed by the link name is what the scanner must recognise as a share
        // link; the scanner then finishes and passes the name on as the "unique_name" extra.
        pick(page, image(ServiceConfig.getShareUrl() + "/" + name));
        TestUi.waitFor(page::isFinishing);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ReceiverShareInfoActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(name, share.getStringExtra("unique_name"));
    }

    @Test
    public void aCameraRefusedOpensNoScannerAndTellsWhy() throws Exception {
        // Denying the permission granted in setUp makes the scan entry ask for it instead of
        // opening the scanner.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Intent ask = tapScan();
        assertEquals(AopPermissionActivity.class.getName(), ask.getComponent().getClassName());
        AopPermissionActivity permissionPage = Robolectric.buildActivity(AopPermissionActivity.class, ask).setup().get();
        // the phone's own question
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        // With the rationale flag set, a refusal is answered with the camera tip toast, as the
        // following assertions require.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        permissionPage.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        TestUi.waitFor(() -> !TestUi.latestToast().isEmpty());
        assertEquals(app.getString(R.string.tip_permission_request_camera), TestUi.latestToast().trim());
        // Nothing further was started, so the scanner never opened.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aPickedFolderLinkOpensTheFolder() throws Exception {
        Store st = server.store();
        // The folder belongs to the signed-in demo user, so the link is one that user may open.
        Store.Item folder = st.createFolder(st.userByLogin("demo@example.com").id, 0, 0, "Plans");
        CybezoCaptureActivity page = scanner();
        pick(page, image("nbox://folder/" + folder.id));
        // Opening the folder does not happen at once, so the test waits for any start before
        // taking it.
        TestUi.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent folderPage = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), folderPage.getComponent().getClassName());
        // The main page receives the folder as a SpaceLocation extra whose folder item keeps the
        // name given above.
        assertEquals("Plans", ((SpaceLocation) folderPage.getSerializableExtra("spaceLocation")).folderItem.name);
        assertTrue(page.isFinishing());
    }

    @Test
    public void aFolderLinkOfSomeoneElsesFolderSaysItCannotBeOpened() throws Exception {
        Store st = server.store();
        // Owned by the colleague, the folder ends the scan in a refusal toast, and no page is
        // started.
        Store.Item folder = st.createFolder(st.userByLogin("colleague@example.com").id, 0, 0, "Private");
        CybezoCaptureActivity page = scanner();
        pick(page, image("nbox://folder/" + folder.id));
        String refused = page.getString(com.cybezo.R.string.yout_have_no_permission_to_access_this_folder);
        TestUi.waitFor(() -> TestUi.latestToast().contains(refused));
        assertTrue(TestUi.latestToast().contains(refused));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aPickedCodeOfPlainTextIsShown() throws Exception {
        CybezoCaptureActivity page = scanner();
        // Text that is neither a share URL nor a folder link is shown whole as a toast.
        pick(page, image("Room: 4.12, second floor"));
        TestUi.waitFor(() -> TestUi.latestToast().contains("Room: 4.12"));
        assertEquals("Room: 4.12, second floor", TestUi.latestToast().trim());
    }

    @Test
    public void theCameraOpensAShareLinkOnItsFrames() throws Exception {
        String name = shareLink();
        CybezoCaptureActivity page = scanner();
        SurfaceView preview = page.findViewById(R.id.capture_preview_view);
        // The fake surface never creates itself, so each registered callback is told by hand; this
        // opens the camera and fixes the preview size read next.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Camera.Size size = page.captureFragment.getCameraManager().getPreviewSize();
        // the code in the middle of the frame, where the viewfinder is
        BitMatrix m = qr(ServiceConfig.getShareUrl() + "/" + name, Math.min(size.width, size.height) / 3);
        int left = (size.width - m.getWidth()) / 2;
        int top = (size.height - m.getHeight()) / 2;
        // A preview frame in the camera's default NV21 layout holds width times height luma bytes
        // followed by half as many chroma bytes, so 640 by 480 needs 460800. Only the luma plane
        // is filled.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // A pixel is dark only inside the code's square and where its module is set;
                // everything else is white.
                boolean dark = x >= left && y >= top && x < left + m.getWidth() && y < top + m.getHeight() && m.get(x - left, y - top);
                frame[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        // The camera the manager opened is kept in its private "camera" field, read by reflection
        // so the frame can be fed to that camera's preview callback.
        Camera camera = ReflectionHelpers.getField(page.captureFragment.getCameraManager(), "camera");
        shadowOf(camera).invokePreviewCallback(frame);
        TestUi.waitFor(page::isFinishing);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ReceiverShareInfoActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(name, share.getStringExtra("unique_name"));
    }
}
