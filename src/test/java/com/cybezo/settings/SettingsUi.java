package com.cybezo.settings;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/** Taps a view by its text, as a user does, on pages and dialogs whose rows have no ids. */
public final class SettingsUi {
    private SettingsUi() {
    }

    /** Taps the nearest clickable view around the view showing exactly this text or description. */
    public static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View view = null;
        for (View candidate : found) {
            CharSequence shown = candidate instanceof TextView ? ((TextView) candidate).getText() : candidate.getContentDescription();
            if (view == null && shown != null && text.contentEquals(shown)) {
                view = candidate;
            }
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
