/*
 * Exercises document scanning end to end in Robolectric against a server that TestSession.signIn
 * starts. A stubbed camera returns a fixed JPEG of a white sheet on a dark ground, and a stubbed
 * PDF backend draws each finished page onto a bitmap and writes it as a JPEG image inside a small
 * hand-built PDF. setUp grants the camera, registers one back camera, gives storage room and
 * builds the photo; tearDown stops the server. The first test takes one page automatically and one
 * cropped by dragging corners, picks the folder, then checks the uploaded PDF and both page
 * images. The second checks that going back with a page taken asks before leaving.
 */
package com.cybezo.file.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.hardware.Camera;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.api.FileFolderApi;
import com.cybezo.file.SignedIn;
import com.cybezo.io.upload.UploadHelper;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.space.SpaceLocation;
import com.cybezo.model.transfer.NewUploadRecord;
import com.cybezo.model.transfer.UploadState;
import com.cybezo.net.scene.NetEngine;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/** Document scanning from the files tab: photos become pages, one PDF of them is uploaded into the folder picked. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1200dp", shadows = {ScanUploadActivityTest.PhotoCamera.class, ScanUploadActivityTest.PdfLibrary.class})
public class ScanUploadActivityTest {
    private CybezoServer server;
    private Application app;

    /** The phone's camera: each picture it takes is the photo of a sheet of paper that the test has put in front of it. */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        /**
         * Static so setUp can set it before the scan screen opens any camera; it is shared by
         * every shadow instance, and each setUp overwrites it.
         */
        static byte[] photo;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the JPEG callback is called, at once and with a null camera; the shutter and
            // raw callbacks are never called.
            jpeg.onPictureTaken(photo, null);
        }
    }

    /**
     * The phone's PDF library (Skia's), which the JVM host lacks: each page is drawn onto a bitmap of its size and
     * written as a JPEG image filling the page.
     */
    @Implements(PdfDocument.class)
    public static class PdfLibrary {
        private static final List<Object> drawn = new ArrayList<>();
        /**
         * Finished page bitmaps in order; creating and closing a document both clear it, so only
         * one document can be built at a time.
         */
        private static final List<Bitmap> pages = new ArrayList<>();
        /**
         * The bitmap of the page started last; nativeFinishPage appends it, so each page must be
         * started before it is finished.
         */
        private static Bitmap current;

        @Implementation
        protected long nativeCreateDocument() {
            pages.clear();
            // The returned handle is passed back to the other methods, which ignore it.
            return 1;
        }

        @Implementation
        protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
            // One pixel per PDF point: a 600 by 480 page becomes a 600 by 480 bitmap.
            current = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(current);
            // kept: the page's canvas frees the native canvas it is handed when the page is finished
            drawn.add(canvas);
            // Handing back this canvas's native handle makes the page's drawing land on the
            // current bitmap.
            return canvas.getNativeCanvasWrapper();
        }

        @Implementation
        protected void nativeFinishPage(long document) {
            pages.add(current);
        }

        @Implementation
        protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
            ByteArrayOutputStream pdf = new ByteArrayOutputStream();
            List<Integer> offsets = new ArrayList<>();
            // Objects are numbered 1 for the catalog, 2 for the page tree, then 3+3i, 4+3i and
            // 5+3i for page i's page, content and image; with two pages the kids are "3 0 R 6 0 R
            // " and the second image is object 8.
            int n = pages.size();
            StringBuilder kids = new StringBuilder();
            for (int i = 0; i < n; i++) {
                kids.append(3 + i * 3).append(" 0 R ");
            }
            write(pdf, "%PDF-1.4\n");
            object(pdf, offsets, "<</Type/Catalog/Pages 2 0 R>>");
            object(pdf, offsets, "<</Type/Pages/Kids[" + kids + "]/Count " + n + ">>");
            for (int i = 0; i < n; i++) {
                Bitmap page = pages.get(i);
                int w = page.getWidth();
                int h = page.getHeight();
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                page.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                object(pdf, offsets, "<</Type/Page/Parent 2 0 R/MediaBox[0 0 " + w + " " + h + "]/Resources<</XObject<</Im0 "
                        + (5 + i * 3) + " 0 R>>>>/Contents " + (4 + i * 3) + " 0 R>>");
                // The cm operator scales the image's unit square to w by h, so the image covers
                // the whole MediaBox.
                String content = "q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q";
                // The length counts chars, which equals bytes here because the content is ASCII
                // and is written as ISO-8859-1.
                object(pdf, offsets, "<</Length " + content.length() + ">>stream\n" + content + "\nendstream");
                // The image object is written by hand rather than through object() because its
                // stream is binary JPEG bytes that must go straight from the buffer, not through a
                // String; its offset is recorded first, so its number is offsets.size() as in
                // object().
                offsets.add(pdf.size());
                write(pdf, (offsets.size()) + " 0 obj\n<</Type/XObject/Subtype/Image/Width " + w + "/Height " + h
                        + "/ColorSpace/DeviceRGB/BitsPerComponent 8/Filter/DCTDecode/Length " + jpeg.size() + ">>stream\n");
                jpeg.writeTo(pdf);
                write(pdf, "\nendstream\nendobj\n");
            }
            // startxref must hold the byte position where the xref table begins.
            int xref = pdf.size();
            // Entry 0 is the free list head, so the table and /Size count one more than the
            // objects: two pages give 8 objects and a size of 9.
            StringBuilder table = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
            for (int offset : offsets) {
                // Each entry is exactly 20 bytes (10-digit offset, space, 5-digit generation,
                // space, n, space, newline); Locale.US keeps the digits ASCII.
                table.append(String.format(Locale.US, "%010d 00000 n \n", offset));
            }
            write(pdf, table + "trailer\n<</Size " + (offsets.size() + 1) + "/Root 1 0 R>>\nstartxref\n" + xref + "\n%%EOF\n");
            // The whole document is built in memory first, since the xref needs every offset, then
            // copied to the stream in one go.
            pdf.writeTo(out);
        }

        @Implementation
        protected void nativeClose(long document) {
            pages.clear();
        }

        /**
         * The offset is recorded before the object is written, and the object's number is its
         * 1-based position in offsets, so calls must follow the numbering laid out in
         * nativeWriteTo.
         */
        private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String body) throws IOException {
            offsets.add(pdf.size());
            write(pdf, offsets.size() + " 0 obj\n" + body + "\nendobj\n");
        }

        private static void write(ByteArrayOutputStream pdf, String text) throws IOException {
            // ISO-8859-1 maps each char to one byte, keeping buffer sizes equal to string lengths
            // for the offsets.
            pdf.write(text.getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TestSession.signIn();
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the scan screen can open the camera without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // Registers free space on external storage so checks for room pass.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        // An 800 by 600 dark gray photo with a white rectangle from (100, 60) to (700, 540), a
        // sheet of 600 by 480 that the cropped page is checked against.
        Bitmap sheet = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sheet);
        canvas.drawColor(Color.DKGRAY);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(100, 60, 700, 540, paint);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        sheet.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        PhotoCamera.photo = jpeg.toByteArray();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Drags the corner of the photo (800 x 600, shown whole and centred in the view) at from to the photo's point to. */
    private static void drag(View view, float[] from, float[] to) throws InterruptedException {
        float left = view.getPaddingLeft();
        float top = view.getPaddingTop();
        float width = view.getWidth() - view.getPaddingRight() - left;
        float height = view.getHeight() - view.getPaddingBottom() - top;
        // Fits the 800 by 600 photo into the padded area and centres it: in a 400 by 400 area the
        // scale is min(0.5, 0.667) = 0.5, the photo shows as 400 by 300 and dy adds 50, so photo
        // point (100, 60) lands at (left+50, top+80).
        float scale = Math.min(width / 800, height / 600);
        float dx = left + (width - 800 * scale) / 2;
        float dy = top + (height - 600 * scale) / 2;
        // the corners take hold once the photo is read
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, dx + from[0] * scale, dy + from[1] * scale, 0);
        // The same down event is sent again until the view reports that it took it.
        SignedIn.waitFor(() -> view.dispatchTouchEvent(down));
        // Move and up follow at times 10 and 20 to the target point, which releases the corner
        // there.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, dx + to[0] * scale, dy + to[1] * scale, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, dx + to[0] * scale, dy + to[1] * scale, 0));
    }

    @Test
    public void aPhotoAsTakenAndOneCroppedByHandBecomeAPdfUploadedIntoThePickedFolder() throws Exception {
        Store st = server.store();
        // The upload is later checked to land in this folder's id.
        long folderId = st.createFolder(st.userByLogin("demo@example.com").id, 0, 0, "Scans").id;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        SignedIn.tap(main, main.getString(R.string.scan));
        // Tapping scan started ScanUploadActivity; it is built from that intent as the system
        // would.
        ScanUploadActivity scan = Robolectric.buildActivity(ScanUploadActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        View screen = scan.getWindow().getDecorView();
        SignedIn.waitFor(() -> screen.findViewById(R.id.btn_capture) != null);

        // automatic mode: the photo is a page at once (no corners found here: the whole photo)
        screen.findViewById(R.id.btn_capture).performClick();
        // Waits for the button to be enabled again too, so the next capture is not lost while the
        // first page is processed.
        SignedIn.waitFor(() -> scan.getScanDataManager().getPageCount() == 1 && screen.findViewById(R.id.btn_capture).isEnabled());
        // manual mode: the corners are set by hand onto the sheet
        SignedIn.tap(screen, scan.getString(R.string.scan_mode_auto));
        screen.findViewById(R.id.btn_capture).performClick();
        // A width above zero means the view is laid out, which drag needs for its geometry.
        SignedIn.waitFor(() -> screen.findViewById(R.id.dot_modify) != null && screen.findViewById(R.id.dot_modify).getWidth() > 0);
        View dots = screen.findViewById(R.id.dot_modify);
        // Each corner is dragged from the photo's own corner to the matching corner of the white
        // sheet, clockwise from the top left.
        drag(dots, new float[] {0, 0}, new float[] {100, 60});
        drag(dots, new float[] {800, 0}, new float[] {700, 60});
        drag(dots, new float[] {800, 600}, new float[] {700, 540});
        drag(dots, new float[] {0, 600}, new float[] {100, 540});
        screen.findViewById(R.id.complete).performClick();
        SignedIn.waitFor(() -> screen.findViewById(R.id.btn_finish) != null && screen.findViewById(R.id.btn_finish).isShown());
        // The finish control's label carries the page count, 2 here.
        SignedIn.tap(screen, scan.getString(R.string.scan_finish_with_count, 2));
        SignedIn.waitFor(() -> screen.findViewById(R.id.btn_done) != null);
        screen.findViewById(R.id.btn_done).performClick();

        // no folder was given: the PDF goes where the user picks
        SignedIn.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FilePickFolderActivity.class.getName(), next.getComponent().getClassName());
        FilePickFolderActivity pick = Robolectric.buildActivity(FilePickFolderActivity.class, next).setup().get();
        Intent select = shadowOf(app).getNextStartedActivity();
        FolderItem folder = NetEngine.request(FileFolderApi.getFolderInfo(folderId)).fetchSync();
        // Returning the folder's location as the picker's result is what starts the upload.
        shadowOf(pick).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra(FileUploadPresenter.EXTRA_SPACE_LOCATION, new SpaceLocation(folder)));
        // The newest upload record is the last in the list.
        NewUploadRecord record = UploadHelper.INSTANCE.getRecords().get(UploadHelper.INSTANCE.getRecords().size() - 1);
        SignedIn.waitFor(() -> UploadState.isFinished(record.getState()));
        // The message shows the record's exception if the upload failed.
        assertEquals(String.valueOf(record.getException()), UploadState.succeed, record.getState());
        assertEquals(folderId, record.fileItem.parent_folder_id);
        assertTrue(record.fileItem.name, record.fileItem.name.endsWith(".pdf"));

        // Read as ISO-8859-1 so each byte is one char and the PDF's ASCII markers can be searched.
        String pdf = new String(Files.readAllBytes(Paths.get(record.fileSavePath)), StandardCharsets.ISO_8859_1);
        // The word boundary keeps /Type/Pages from counting, so only page objects match.
        Matcher pages = Pattern.compile("/Type\\s*/Page\\b").matcher(pdf);
        int count = 0;
        while (pages.find()) {
            count++;
        }
        assertEquals(2, count);
        // the page set by hand is the sheet alone: white to its edges
        Bitmap page = BitmapFactory.decodeFile(scan.getScanDataManager().getScanInfo(1).getResultPath());
        // The cropped page has the white sheet's size, 600 by 480.
        assertEquals(600, page.getWidth());
        assertEquals(480, page.getHeight());
        // Near its corner the cropped page is white (red above 200); the uncropped page still
        // shows dark gray there (red of DKGRAY is 68, below 100).
        assertTrue(Color.red(page.getPixel(2, 2)) > 200);
        Bitmap whole = BitmapFactory.decodeFile(scan.getScanDataManager().getScanInfo(0).getResultPath());
        assertTrue(Color.red(whole.getPixel(2, 2)) < 100);
    }

    @Test
    public void leavingWithPagesTakenAsksFirst() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        SignedIn.tap(main, main.getString(R.string.scan));
        ScanUploadActivity scan = Robolectric.buildActivity(ScanUploadActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        View screen = scan.getWindow().getDecorView();
        SignedIn.waitFor(() -> screen.findViewById(R.id.btn_capture) != null);
        screen.findViewById(R.id.btn_capture).performClick();
        // One page taken is enough to make leaving ask first.
        SignedIn.waitFor(() -> scan.getScanDataManager().getPageCount() == 1);

        String question = scan.getString(R.string.sure_exit_delete_pictures);
        scan.onBackPressed();
        SignedIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && TestUi.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(question));
        // Declining keeps the scan screen open.
        SignedIn.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), scan.getString(R.string.not_now));
        assertFalse(scan.isFinishing());
        scan.onBackPressed();
        SignedIn.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        // The second back shows the question again, and confirming closes the screen.
        SignedIn.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), scan.getString(R.string.exit_scan));
        assertTrue(scan.isFinishing());
    }
}
