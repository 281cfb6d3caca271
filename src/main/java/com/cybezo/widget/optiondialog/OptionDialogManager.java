package com.cybezo.widget.optiondialog;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the option dialogs of one activity by tag and lays them over the activity's content
 * view. Showing a dialog under a tag that is taken closes the dialog that had it. A hidden
 * dialog stays registered (findDialog finds it) until it is dismissed.
 */
public class OptionDialogManager {
    private final Activity activity;
    /**
     * Tag to dialog; the order is the order in which they were last shown.
     */
    private final LinkedHashMap<String, OptionDialog> dialogs = new LinkedHashMap<>();

    public OptionDialogManager(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Registers dialog under tag and shows it. Nothing is shown for a finishing activity.
     */
    public void showDialog(OptionDialog dialog, String tag) {
        if (dialog == null || activity == null || activity.isFinishing()) {
            return;
        }
        ViewGroup container = getContainer();
        if (container == null) {
            return;
        }
        OptionDialog old = dialogs.remove(tag);
        if (old != null && old != dialog) {
            old.dismissImmediately();
        }
        // a dialog moved to a new tag leaves its old one
        String oldTag = findTag(dialog);
        if (oldTag != null) {
            dialogs.remove(oldTag);
        }
        dialogs.put(tag, dialog);
        dialog.attach(this, tag, container);
    }

    /**
     * Shows again a dialog that is registered here (one that was hidden); an unregistered dialog
     * is shown under its own tag.
     */
    public void showDialog(OptionDialog dialog) {
        if (dialog == null) {
            return;
        }
        String tag = findTag(dialog);
        showDialog(dialog, tag != null ? tag : dialog.getTag());
    }

    public OptionDialog findDialog(String tag) {
        return dialogs.get(tag);
    }

    /**
     * Closes the dialog shown last that is still on screen.
     *
     * @return false when no dialog was shown
     */
    public boolean dismiss() {
        List<OptionDialog> list = new ArrayList<>(dialogs.values());
        for (int i = list.size() - 1; i >= 0; i--) {
            OptionDialog dialog = list.get(i);
            if (dialog.isShown()) {
                dialog.dismissDialog();
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every dialog at once, without animation; called when the activity is destroyed.
     */
    public void release() {
        List<OptionDialog> list = new ArrayList<>(dialogs.values());
        dialogs.clear();
        for (OptionDialog dialog : list) {
            dialog.dismissImmediately();
        }
    }

    void unregister(OptionDialog dialog) {
        String tag = findTag(dialog);
        if (tag != null) {
            dialogs.remove(tag);
        }
    }

    private String findTag(OptionDialog dialog) {
        for (Map.Entry<String, OptionDialog> entry : dialogs.entrySet()) {
            if (entry.getValue() == dialog) {
                return entry.getKey();
            }
        }
        return null;
    }

    private ViewGroup getContainer() {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }
}
