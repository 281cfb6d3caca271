package com.cybezo.file;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.CybezoApplication;
import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestUi;
import com.cybezo.api.EnterpriseApi;
import com.cybezo.api.UserApi;
import com.cybezo.base.fragmentstack.BaseStackFragment;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.login.HybridConfigActivity;
import com.cybezo.login.product.LoginCryptUtil;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.coredata.CoreDataManager;
import com.cybezo.net.NetworkManager;
import com.cybezo.net.scene.NetEngine;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A signed-in app: storage set up as the start does, the server "demo" chosen on the server choice page, then the sign-in page's own calls. */
public final class SignedIn {
    private SignedIn() {
    }

    /** Signs in and returns the signed-in user's id. */
    public static long signIn() throws Exception {
        ((CybezoApplication) RuntimeEnvironment.getApplication()).initStorageComponents();
        // the database outlives a test within one process: start with it empty, as a fresh install does
        CoreDataManager.clean();
        HybridConfigActivity choice = Robolectric.buildActivity(HybridConfigActivity.class).setup().get();
        ((EditText) choice.findViewById(R.id.etServerAddress)).setText("demo");
        choice.findViewById(R.id.btnNext).performClick();
        TestUi.waitFor(choice::isFinishing);
        Map<String, String> login = new HashMap<>();
        login.put("login", "demo@example.com");
        login.put("password", "demo123");
        DataTypes.LoginResponse r = NetEngine.request(UserApi.loginApp(LoginCryptUtil.encrypt(login))).fetchSync();
        NetworkManager.setAuthToken(r.auth_token);
        SettingProvider.setAuthToken(r.auth_token, r.refresh_token, r.expires_at);
        AppDataCache.setUserInfo(NetEngine.request(UserApi.getAccountInfo()).fetchSync());
        AppDataCache.setEnterpriseSettings(NetEngine.request(EnterpriseApi.getEnterpriseSettings()).fetchSync());
        return AppDataCache.getUserInfo().getId();
    }

    /** The main screen of the signed-in user, its files tab loaded. */
    public static MainActivity mainScreen() throws Exception {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The page on top of the files tab. */
    public static BaseFragment top(MainActivity main) {
        return ((BaseStackFragment) main.getTabLayoutManager().findFragment(MainActivity.TAB_FILE)).getStackManager().getTopFragment();
    }

    /** The view showing the text, or null. */
    public static View find(View view, String text) {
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

    /** Waits until the screen shows each of the texts, and fails telling what it shows if it doesn't. */
    public static void assertShows(Activity page, String... texts) throws InterruptedException {
        View root = page.getWindow().getDecorView();
        waitFor(() -> Arrays.stream(texts).allMatch(t -> find(root, t) != null));
        for (String text : texts) {
            if (find(root, text) == null) {
                throw new AssertionError("no \"" + text + "\" on the screen:\n" + TestUi.texts(root).replaceAll("\n+", "\n"));
            }
        }
    }

    /** As TestUi.waitFor, but the main thread's clock moves on too, so layout passes and delayed posts run. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Presses back and lets the page slide out. */
    public static void back(Activity page) {
        page.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the row or button that shows the text, once it shows, and lets what it starts run. */
    public static void tap(Activity page, String text) throws InterruptedException {
        assertShows(page, text);
        tap(page.getWindow().getDecorView(), text);
    }

    /** Taps the row or button under root (a dialog's view, say) that shows the text. */
    public static void tap(View root, String text) {
        View v = find(root, text);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
