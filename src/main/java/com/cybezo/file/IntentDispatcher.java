package com.cybezo.file;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.cybezo.base.dialog.SimpleDialogBuilder;
import com.cybezo.base.list.SearchElement;

/**
 * Dialogs opened from list rows on behalf of a page.
 */
public class IntentDispatcher {

    /**
     * An acknowledge-only notice for a row whose action is not available: the row's text, with a
     * single "got it" button.
     */
    public static void dispatchTakeItDialog(FragmentActivity activity, SearchElement element) {
        if (activity == null || element == null || activity.isFinishing()) {
            return;
        }
        SimpleDialogBuilder.builder()
                .message(element.hint)
                .positiveText(activity.getString(R.string.know))
                .clickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .build()
                .show(activity.getSupportFragmentManager(), "take_it_dialog");
    }
}
