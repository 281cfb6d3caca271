package com.cybezo.file.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.decoder.gifimageview.GifImageView;
import com.cybezo.decoder.imageContainer.ImageDecoderFragment;
import com.cybezo.file.SignedIn;

import cybezo.server.Store;

import me.panpf.sketch.SketchImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An image and a GIF from a folder list, each shown in the image container by the view for its kind; a swipe to the next picture. */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewTest {
    @Rule
    public final Previews.Served server = new Previews.Served();

    @Test
    public void aStillImageAndAGifShowInTheirViews() throws Exception {
        long me = SignedIn.signIn();
        Store st = server.store();
        Store.Item pics = st.createFolder(me, 0, 0, "Pictures");
        st.putFile(me, pics.id, 0, "wide.png", Previews.image(3000, 1000, false));
        st.putFile(me, pics.id, 0, "moving.gif", Previews.image(20, 20, true));
        MainActivity main = SignedIn.mainScreen();

        PreviewBrowserActivity still = Previews.open(PreviewBrowserActivity.class, Previews.tapFile(main, "Pictures", "wide.png"));
        ViewGroup content = Previews.container(still).getView().findViewById(R.id.imageContent);
        SignedIn.waitFor(() -> content.getChildCount() > 0);
        assertTrue(content.getChildAt(0) instanceof SketchImageView);
        assertTrue(content.getVisibility() == View.VISIBLE);
        still.finish();

        PreviewBrowserActivity gif = Previews.open(PreviewBrowserActivity.class, Previews.tapFile(main, "moving.gif"));
        ImageDecoderFragment container = (ImageDecoderFragment) Previews.container(gif);
        ViewGroup gifContent = container.getView().findViewById(R.id.imageContent);
        SignedIn.waitFor(() -> gifContent.getChildCount() > 0);
        assertTrue(gifContent.getChildAt(0) instanceof GifImageView);
        assertNotNull(container.getPreviewParams().getUri());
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
        assertEquals(2, page.pager.getAdapter().getCount());
        page.pager.setCurrentItem(page.pager.getCurrentItem() + 1);
        SignedIn.waitFor(() -> "second.png".equals(page.getPage().getFileItem().getName()) && Previews.container(page) != null
                && Previews.container(page).getView() != null
                && ((ViewGroup) Previews.container(page).getView().findViewById(R.id.imageContent)).getChildCount() > 0);
        ViewGroup content = Previews.container(page).getView().findViewById(R.id.imageContent);
        assertTrue(content.getChildAt(0) instanceof SketchImageView);
        assertEquals("second.png", page.fileItem.getName());
    }
}
