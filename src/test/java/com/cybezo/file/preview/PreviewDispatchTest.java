/*
 * Both tests upload files into a Docs folder and tap them from the main screen. The first checks
 * that the tap starts PreviewBrowserActivity, that a PNG gets ImageDecoderFragment, and that an
 * unknown extension gets the failure texts. The second keeps the ActivityController so it can
 * recreate the page and check that the shown preview comes back.
 */
package com.cybezo.file.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.decoder.imageContainer.ImageDecoderFragment;
import com.cybezo.file.SignedIn;

import cybezo.server.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A tap on a file in a folder list opens the preview page with the container that fits the file. */
@RunWith(RobolectricTestRunner.class)
public class PreviewDispatchTest {
    @Rule
    public final Previews.Served server = new Previews.Served();

    @Test
    public void aTapOpensTheContainerThatFitsTheFileAndAnUnknownTypeSaysItCantBeShown() throws Exception {
        long me = SignedIn.signIn();
        Store st = server.store();
        Store.Item docs = st.createFolder(me, 0, 0, "Docs");
        // Previews.image(40, 30, false) writes a 40 by 30 PNG.
        st.putFile(me, docs.id, 0, "photo.png", Previews.image(40, 30, false));
        // The .xyz extension with three arbitrary bytes stands for a type no container handles.
        st.putFile(me, docs.id, 0, "data.xyz", new byte[]{1, 2, 3});
        MainActivity main = SignedIn.mainScreen();

        Intent started = Previews.tapFile(main, "Docs", "photo.png");
        assertEquals(PreviewBrowserActivity.class.getName(), started.getComponent().getClassName());
        PreviewBrowserActivity photo = Previews.open(PreviewBrowserActivity.class, started);
        // The container's string form is the failure message, so a wrong container names itself.
        assertTrue(String.valueOf(Previews.container(photo)), Previews.container(photo) instanceof ImageDecoderFragment);
        photo.finish();

        // tapFile is called without a folder because the main screen still shows Docs from the
        // first tap. The page is built with setup() instead of Previews.open, whose wait needs a
        // resumed container with a view.
        PreviewBrowserActivity unknown = Robolectric.buildActivity(PreviewBrowserActivity.class, Previews.tapFile(main, "data.xyz")).setup().get();
        SignedIn.assertShows(unknown, unknown.getString(R.string.preview_fail));
        SignedIn.assertShows(unknown, unknown.getString(R.string.downloaded_origin_file));
    }

    @Test
    public void aShownPreviewSurvivesTheTurnOfThePhone() throws Exception {
        long me = SignedIn.signIn();
        Store.Item docs = server.store().createFolder(me, 0, 0, "Docs");
        server.store().putFile(me, docs.id, 0, "photo.png", Previews.image(40, 30, false));
        MainActivity main = SignedIn.mainScreen();
        ActivityController<PreviewBrowserActivity> page = Robolectric.buildActivity(PreviewBrowserActivity.class, Previews.tapFile(main, "Docs", "photo.png")).setup();
        // Recreating before the container has a view would test nothing, so the test first waits
        // for it.
        SignedIn.waitFor(() -> Previews.container(page.get()) != null && Previews.container(page.get()).getView() != null);

        // recreate destroys the activity and builds a new instance as on a configuration change,
        // so page.get() is read again afterwards.
        page.recreate();
        PreviewBrowserActivity turned = page.get();
        SignedIn.waitFor(() -> Previews.container(turned) != null && Previews.container(turned).getView() != null);
        assertNotNull(turned.getPage().getView().getParent());
    }
}
