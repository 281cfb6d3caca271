package com.cybezo.file;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.model.AppDataCache;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The item menu as a user opens it: signed in, main screen, files tab, a folder's list, an item's more button. */
public final class ItemMenu {
    public final CybezoServer server;
    public final Store store;
    public final long me;
    public MainActivity main;

    private ItemMenu(CybezoServer server) {
        this.server = server;
        this.store = server.store();
        this.me = AppDataCache.getUserInfo().getId();
    }

    /** Signs in through the app's pages; the main screen is started by {@link #personalSpace()}. */
    public static ItemMenu signIn() throws Exception {
        return new ItemMenu(TestSession.signIn());
    }

    /** The main screen the sign-in started, its files tab, the personal space's list. */
    public MainActivity personalSpace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        SignedIn.tap(main, main.getString(R.string.space_personal));
        return main;
    }

    /** Taps the more button on the row that shows name; the item menu shows. */
    public void open(String name) throws InterruptedException {
        SignedIn.assertShows(main, name);
        View row = SignedIn.find(main.getWindow().getDecorView(), name);
        while (row.findViewById(R.id.item_more) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.item_more).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** Opens the item menu of name and taps its entry. */
    public void choose(String name, String entry) throws InterruptedException {
        open(name);
        chooseIn(main, entry);
    }

    /** Taps entry in the menu that page shows over itself (the item menu, a preview's more menu), sliding it down to the entry. */
    public static void chooseIn(android.app.Activity page, String entry) {
        // the menu is the layer the app's option dialogs add last over the page
        ViewGroup content = page.findViewById(android.R.id.content);
        View menu = content.getChildAt(content.getChildCount() - 1);
        for (int i = 0; i < 30 && SignedIn.find(menu, entry) == null; i++) {
            scroll(menu);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        if (SignedIn.find(menu, entry) == null) {
            throw new AssertionError("no \"" + entry + "\" in the menu: " + com.cybezo.TestUi.texts(menu).replaceAll("\n+", "|"));
        }
        SignedIn.tap(menu, entry);
    }

    /** Taps the first view showing text that is clickable or lies in a clickable row (action bars repeat texts elsewhere). */
    public static void tapClickable(View root, String text) {
        View v = clickable(root, text);
        if (v == null) {
            throw new AssertionError("nothing clickable shows \"" + text + "\": " + com.cybezo.TestUi.texts(root).replaceAll("\n+", "|"));
        }
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    private static View clickable(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText()) && view.isShown()) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isClickable()) {
                    return v;
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickable(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** What the screen shows, for a failure's message. */
    public String state() {
        StringBuilder s = new StringBuilder("toast: " + com.cybezo.TestUi.latestToast() + "; dialog: ");
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            s.append(com.cybezo.TestUi.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).replaceAll("\n+", "|"));
        }
        return s.append("; screen: ").append(com.cybezo.TestUi.texts(main.getWindow().getDecorView()).replaceAll("\n+", "|")).toString();
    }

    /** Slides the screen's lists until text shows (a row below the fold). */
    public void reveal(String text) {
        for (int i = 0; i < 30 && SignedIn.find(main.getWindow().getDecorView(), text) == null; i++) {
            scroll(main.getWindow().getDecorView());
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    /** Slides each list that can go further down a little, as a finger does on a long menu. */
    private static void scroll(View view) {
        if (view instanceof RecyclerView && view.isShown() && view.canScrollVertically(1)) {
            view.scrollBy(0, 150);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            scroll(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Taps the button that shows text on the dialog the page shows under tag. */
    public void answer(String tag, String text) throws InterruptedException {
        SignedIn.waitFor(() -> dialog(main.getSupportFragmentManager(), tag) != null);
        if (dialog(main.getSupportFragmentManager(), tag) == null) {
            throw new AssertionError("no dialog " + tag + "; " + state());
        }
        SignedIn.tap(dialog(main.getSupportFragmentManager(), tag).getDialog().getWindow().getDecorView(), text);
    }

    /** The dialog fragment under tag, shown by the activity or by any page inside it. */
    private static DialogFragment dialog(FragmentManager manager, String tag) {
        if (manager.findFragmentByTag(tag) != null) {
            return (DialogFragment) manager.findFragmentByTag(tag);
        }
        for (Fragment page : manager.getFragments()) {
            DialogFragment found = page == null || !page.isAdded() ? null : dialog(page.getChildFragmentManager(), tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the row that shows text in the list of the dialog shown last (a plain list dialog). */
    public static void pick(String text) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View row = SignedIn.find(root, text);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public void choose(String name, int entry) throws InterruptedException {
        choose(name, main.getString(entry));
    }
}
