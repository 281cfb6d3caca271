/*
 * Opens pictures in the preview browser from a folder list and checks which view the image
 * container uses: SketchImageView for a still image, GifImageView for a GIF. One test saves a
 * picture to the album from the preview's more menu and reads the saved file back. Another swipes
 * the pager to the next picture of the same folder. The Previews.Served rule gives each test its
 * server, and Previews helpers open the tapped file's preview and find its container fragment.
 */
package com.cybezo.file.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.decoder.gifimageview.GifImageView;
import com.cybezo.decoder.imageContainer.ImageDecoderFragment;
import com.cybezo.file.ItemMenu;
import com.cybezo.file.SignedIn;
import com.cybezo.file.folderlist.common.ImageSaveToPhoto;
import com.cybezo.model.config.CybezoConfiguration;

import cybezo.server.Store;

import java.io.File;

import me.panpf.sketch.SketchImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An image and a GIF from a folder list, each shown in the image container by the view for its kind; a picture saved to the album; a swipe to the next picture. */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewTest {
    /**
     * The rule runs the server around each test, so the class has no setUp or tearDown.
     */
    @Rule
    public final Previews.Served server = new Previews.Served();

    @Test
    public void aStillImageAndAGifShowInTheirViews() throws Exception {
        long me = SignedIn.signIn();
        Store st = server.store();
        Store.Item pics = st.createFolder(me, 0, 0, "Pictures");
        // A wide picture, 3000 by 1000, and a 20 by 20 one; the last argument is true only for the
        // GIF.
        st.putFile(me, pics.id, 0, "wide.png", Previews.image(3000, 1000, false));
        st.putFile(me, pics.id, 0, "moving.gif", Previews.image(20, 20, true));
        MainActivity main = SignedIn.mainScreen();

        // Names the folder and the file, so the helper opens the folder first.
        PreviewBrowserActivity still = Previews.open(PreviewBrowserActivity.class, Previews.tapFile(main, "Pictures", "wide.png"));
        ViewGroup content = Previews.container(still).getView().findViewById(R.id.imageContent);
        // The image view is added only once the picture has loaded.
        SignedIn.waitFor(() -> content.getChildCount() > 0);
        assertTrue(content.getChildAt(0) instanceof SketchImageView);
        assertTrue(content.getVisibility() == View.VISIBLE);
        // Closes the still image's preview; the main screen is still in the Pictures folder.
        still.finish();

        // Only the file's name is given, because the folder is already open.
        PreviewBrowserActivity gif = Previews.open(PreviewBrowserActivity.class, Previews.tapFile(main, "moving.gif"));
        ImageDecoderFragment container = (ImageDecoderFragment) Previews.container(gif);
        ViewGroup gifContent = container.getView().findViewById(R.id.imageContent);
        SignedIn.waitFor(() -> gifContent.getChildCount() > 0);
        assertTrue(gifContent.getChildAt(0) instanceof GifImageView);
        // The GIF's container has to hold the URI the picture was loaded from.
        assertNotNull(container.getPreviewParams().getUri());
    }

    @Test
    public void thePreviewsMoreMenuSavesThePictureToTheAlbum() throws Exception {
        long me = SignedIn.signIn();
        Store.Item pics = server.store().createFolder(me, 0, 0, "Pictures");
        server.store().putFile(me, pics.id, 0, "small.png", Previews.image(40, 30, false));
        MainActivity main = SignedIn.mainScreen();

        PreviewBrowserActivity page = Previews.open(PreviewBrowserActivity.class, Previews.tapFile(main, "Pictures", "small.png"));
        page.findViewById(R.id.more).performClick();
        ItemMenu.chooseIn(page, page.getString(R.string.save_to_photo));
        // Builds the save page from the preview's started intent and gives it window focus, as a
        // device does once the page is shown.
        Robolectric.buildActivity(ImageSaveToPhoto.class, shadowOf(page).getNextStartedActivity()).setup().windowFocusChanged(true);
        // The saved file's path: the app's cache root, its photo folder and the picture's name.
        File saved = new File(CybezoConfiguration.CYBEZO_CACHE_ROOT, CybezoConfiguration.CYBEZO_PHOTO + "/small.png");
        // Saving runs in the background, so the test waits for the file to appear.
        SignedIn.waitFor(saved::isFile);
        // the picture as previewed (the server's rendering of it)
        assertEquals(40, javax.imageio.ImageIO.read(saved).getWidth());
    }

    @Test
    public void aSwipeShowsTheNextPictureOfTheFolder() throws Exception {
        long me = SignedIn.signIn();
        Store st = server.store();
        Store.Item album = st.createFolder(me, 0, 0, "Album");
        st.putFile(me, album.id, 0, "first.png", Previews.image(40, 30, false));
        st.putFile(me, album.id, 0, "second.png", Previews.image(30, 40, false));
        MainActivity main = SignedIn.mainScreen();

        PreviewBrowserActivity page = Previews.open(PreviewBrowserActivity.class, Previews.tapFile(main, "Album", "first.png"));
        // The pager holds both pictures of the folder, 2 pages.
        assertEquals(2, page.pager.getAdapter().getCount());
        // Moves the pager one page on from the current one, as a swipe would.
        page.pager.setCurrentItem(page.pager.getCurrentItem() + 1);
        // Each part of the wait is checked in turn, since during the change the container or its
        // view may still be null.
        SignedIn.waitFor(() -> "second.png".equals(page.getPage().getFileItem().getName()) && Previews.container(page) != null
                && Previews.container(page).getView() != null
                && ((ViewGroup) Previews.container(page).getView().findViewById(R.id.imageContent)).getChildCount() > 0);
        ViewGroup content = Previews.container(page).getView().findViewById(R.id.imageContent);
        assertTrue(content.getChildAt(0) instanceof SketchImageView);
        // The activity's own fileItem now names the second picture too.
        assertEquals("second.png", page.fileItem.getName());
    }
}
