package com.cybezo.update;

import android.content.DialogInterface;
import android.os.Bundle;

import com.cybezo.R;
import com.cybezo.base.dialog.base.DialogBuilder;
import com.cybezo.base.dialog.base.DialogContent;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.model.UpdateResponse;
import com.cybezo.model.config.SettingProvider;

/**
 * Offers a newer version (extra "updateResponse"). "Update" downloads it in the background through
 * {@link UpdateManager#startUpdateService}; a cancelable offer (extra "canBeCanceled", default
 * true) can also be put off with back or ignored for good, which silent checks then respect. A
 * refused version ("version too low") is offered without those ways out.
 * <p>
 * The page itself is only the host of the dialog (a translucent activity, so it can be opened
 * from the update check's application context) and closes with it.
 */
public class NewVersionDialog extends BaseActivity {
    private static final String TAG_DIALOG = "new_version";

    private UpdateResponse updateResponse;
    private boolean cancelable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateResponse = (UpdateResponse) getIntent().getSerializableExtra("updateResponse");
        cancelable = getIntent().getBooleanExtra("canBeCanceled", true);
        if (updateResponse == null) {
            finish();
            return;
        }
        showVersionDialog();
    }

    private void showVersionDialog() {
        // A dialog restored after recreation has lost its listeners, so it is replaced.
        DialogBuilder.dismissDialog(getSupportFragmentManager(), TAG_DIALOG);
        DialogBuilder builder = DialogBuilder.builder()
                .title(getString(R.string.update_has_found))
                .content(new DialogContent.TextTips(this).text(getString(R.string.update_latest_version, updateResponse.new_version)))
                .positiveText(getString(R.string.update))
                .cancelable(cancelable)
                .clickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            UpdateManager.startUpdateService(getApplicationContext(), updateResponse);
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            SettingProvider.setIgnoreThisVersion(updateResponse.new_version, true);
                        }
                        dialog.dismiss();
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!isFinishing()) {
                            finish();
                        }
                    }
                });
        if (cancelable) {
            builder.negativeText(getString(R.string.update_ignore_this_version));
        }
        builder.build().show(getSupportFragmentManager(), TAG_DIALOG);
    }

    @Override
    public void onBackPressed() {
        // A refused version must be updated; back does not leave the offer.
        if (cancelable) {
            super.onBackPressed();
        }
    }

    @Override
    public String getPageName() {
        return NewVersionDialog.class.getSimpleName();
    }
}
