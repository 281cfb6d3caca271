package com.cybezo.push;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.base.dialog.base.DialogBuilder;
import com.cybezo.base.dialog.base.DialogContent;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.login.WebPageLoadActivity;

/**
 * Tells a user of the demo account that it has to be registered to go on (the server answers
 * demo_need_gegister). "Register" opens the web sign-up page as the login screen does (request
 * 10002); once that comes back signed in, the invite page follows, as after any registration.
 * <p>
 * The page is only the host of the dialog (a translucent activity) and closes with it.
 */
public class DemoRegisterDialog extends BaseActivity {
    private static final String TAG_DIALOG = "demo_register";
    private static final int REQUEST_REGISTER = 10002;

    private boolean registering;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog restored after recreation has lost its listeners, so it is replaced.
        DialogBuilder.dismissDialog(getSupportFragmentManager(), TAG_DIALOG);
        DialogBuilder.builder()
                .title(getString(R.string.tips))
                .content(new DialogContent.TextTips(this).text(getString(R.string.demo_need_register)))
                .positiveText(getString(R.string.register))
                .negativeText(getString(R.string.cancel))
                .cancelable(true)
                .clickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            openRegister();
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                            finish();
                        }
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Back or a touch outside closes the page; "register" keeps it open
                        // until the sign-up page returns.
                        if (!registering && !isFinishing()) {
                            finish();
                        }
                    }
                })
                .build().show(getSupportFragmentManager(), TAG_DIALOG);
    }

    private void openRegister() {
        registering = true;
        Intent intent = new Intent(this, WebPageLoadActivity.class);
        intent.putExtra("request_code", REQUEST_REGISTER);
        startActivityForResult(intent, REQUEST_REGISTER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REGISTER) {
            if (resultCode == Activity.RESULT_OK) {
                CybezoRedirector.openUserInvite(this, true, null);
            }
            finish();
        }
    }

    @Override
    public String getPageName() {
        return DemoRegisterDialog.class.getSimpleName();
    }
}
