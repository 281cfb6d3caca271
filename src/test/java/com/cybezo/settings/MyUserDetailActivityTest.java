package com.cybezo.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.TestUi;
import com.cybezo.api.UserApi;
import com.cybezo.base.dialog.base.BaseDialog;
import com.cybezo.base.dialog.base.DialogBuilder;
import com.cybezo.base.dialog.base.DialogContent;
import com.cybezo.base.imagechoose.UserIconSelectActivity;
import com.cybezo.model.AppDataCache;
import com.cybezo.net.scene.NetEngine;

import cybezo.server.CybezoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The signed-in user's own page: the avatar's bottom sliding menu and the rename dialog. */
@RunWith(RobolectricTestRunner.class)
public class MyUserDetailActivityTest {
    private CybezoServer server;
    private Application app;
    private MyUserDetailActivity page;

    @Before
    public void setUp() throws Exception {
        server = TestSession.signIn();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).getNextStartedActivity(); // the main screen that the sign-in opened
        Intent open = new Intent(app, MyUserDetailActivity.class).putExtra("user", AppDataCache.getUserInfo());
        page = Robolectric.buildActivity(MyUserDetailActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the row or button that shows text. */
    private static void tap(View root, String text) {
        View found = find(root, text);
        while (found != null && !found.hasOnClickListeners()) {
            found = (View) found.getParent();
        }
        found.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void avatarMenuShowsItsEntriesAndOpensTheOneTapped() {
        View screen = page.getWindow().getDecorView();
        assertNull(find(screen, page.getString(R.string.take_camera)));
        page.findViewById(R.id.lin_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getOptionDialogManager().findDialog("detail_avatar").isShown());
        assertTrue(find(screen, page.getString(R.string.take_camera)) != null);
        assertTrue(find(screen, page.getString(R.string.cancel)) != null);

        tap(screen, page.getString(R.string.photo));
        assertEquals(UserIconSelectActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void renameDialogKeepsTheNameOnCancelAndRenamesOnOk() throws Exception {
        FragmentManager dialogs = page.getSupportFragmentManager().findFragmentById(R.id.page).getChildFragmentManager();
        TextView name = page.findViewById(R.id.name);
        assertEquals("Demo User", name.getText().toString());
        page.findViewById(R.id.lin_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BaseDialog dialog = DialogBuilder.find(dialogs, "update_name");
        ((DialogContent.EditInput) dialog.getContent()).getEditText().setText("Someone Else");
        tap(dialog.getView(), page.getString(R.string.cancel));
        assertFalse(DialogBuilder.isDialogShown(dialogs, "update_name"));
        assertEquals("Demo User", name.getText().toString());

        page.findViewById(R.id.lin_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = DialogBuilder.find(dialogs, "update_name");
        ((DialogContent.EditInput) dialog.getContent()).getEditText().setText("Demo Renamed");
        tap(dialog.getView(), page.getString(R.string.ok));
        TestUi.waitFor(() -> "Demo Renamed".contentEquals(name.getText()));
        assertEquals("Demo Renamed", name.getText().toString());
        assertEquals("Demo Renamed", NetEngine.request(UserApi.getAccountInfo()).fetchSync().getName());
    }
}
