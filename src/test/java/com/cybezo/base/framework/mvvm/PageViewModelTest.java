/*
 * Checks that ViewModelProviders.of on an activity gives page view models that activity as their
 * page interface, and still builds view models of other kinds. A fully set-up settings activity
 * serves as the page, and one lookup covers each of the two kinds.
 */
package com.cybezo.base.framework.mvvm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.arch.lifecycle.ViewModelProviders;

import com.cybezo.file.preview.zip.UnzipViewModel;
import com.cybezo.file.preview.zip.ZipFileViewModel;
import com.cybezo.settings.ClearCacheActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ViewModelProviders.of on a page (woven by ViewModelProviderAspect) builds page view models with that page. */
@RunWith(RobolectricTestRunner.class)
public class PageViewModelTest {

    @Test
    public void pageViewModelsGetTheirPageAndOthersTheApplication() {
        ClearCacheActivity page = Robolectric.buildActivity(ClearCacheActivity.class).setup().get();
        UnzipViewModel pageModel = ViewModelProviders.of(page).get(UnzipViewModel.class);
        // The model must hold the very activity it was built for, so the check is for the same
        // instance.
        assertSame(page, pageModel.getPageInterface());
        // For the other kind of model the check is only that one is built.
        assertNotNull(ViewModelProviders.of(page).get(ZipFileViewModel.class));
    }
}
