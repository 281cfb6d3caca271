/*
 * Edits the description of a share, or in send mode sends that description as a notification.
 * onCreate reads the maximum length (500 by default), the ShareProcess, the action and a hint from
 * the intent, then loads InputFragment with them. The fragment reports edits through
 * onInputTextChanged, which keeps description and the action bar's right button in step. In send
 * mode the right button calls ShareOperatorPresenter.editShareProcess, and showActorsUpdated
 * returns the resulting description as the "string" result and finishes.
 */
package com.cybezo.process.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.cybezo.R;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.dialog.toast.ToastType;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.process.InputFragment;
import com.cybezo.process.share.presenter.ShareOperatorPresenter;
import com.cybezo.process.share.view.IShareOperatorView;

import java.util.List;

public class ShareInputActivity extends BaseActionBarActivity implements InputFragment.InputTextListener, IShareOperatorView {
    /**
     * Compared with equalsIgnoreCase, so differences in letter case in the "action" extra do not
     * matter.
     */
    public static String actionSend = "ACTION_SEND";
    public static String actionEdit = "ACTION_EDIT";
    ShareProcess process;
    ShareOperatorPresenter operatorPresenter;
    /**
     * Replaced in onCreate by the "action" extra; only a value equal to actionSend switches on
     * send mode.
     */
    private String action = actionEdit;
    /**
     * Starts as the process's description; after that it changes only when the input is non-empty.
     */
    String description;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_input);
        final int maxLength = getIntent().getIntExtra("max", 500);
        process = (ShareProcess) getIntent().getSerializableExtra("process");
        action = getIntent().getStringExtra("action");
        String hint = getIntent().getStringExtra("hint");
        description = process.description;
        String TAG = InputFragment.class.getSimpleName();
        FragmentManager manager = getSupportFragmentManager();
        // An existing fragment is reused if one is found by tag, but it still gets fresh arguments
        // and is placed again through replace.
        InputFragment fragment = (InputFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new InputFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("max", maxLength);
        bundle.putString("content", description);
        bundle.putString("hint", hint);
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment, fragment.getFragmentTag());
        fragmentTransaction.commit();
        operatorPresenter = new ShareOperatorPresenter(this, this);
    }

    @Override
    public boolean initActionContent() {
        // The title depends on the action: the notification title in send mode, otherwise the
        // postscript title.
        ActionLayoutManager.Params.Builder builder = ActionLayoutManager.Params.builder().title(getString(action.equalsIgnoreCase(actionSend) ? R.string.send_notification : R.string.ps_words)).showBack(true).leftClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShareInputActivity.this.finish();
            }
        });
        if (action.equalsIgnoreCase(actionSend)) {
            // The Send button starts enabled only if the starting description is non-empty; a tap
            // while it is disabled goes to emptyContentClickListener, which shows a prompt.
            builder.rightText(getString(R.string.send)).rightClickListener(sendClickListener).rightEnabled(!(TextUtils.isEmpty(description))).rightDisabledClickListener(emptyContentClickListener);
        }
        getActionLayoutManager().setParams(builder.build());
        return true;
    }

    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The share is saved with the new description and its users and groups are sent it as
            // a message (need_send_message).
            if (!TextUtils.isEmpty(description)) {
                // The edited text is written back into the process object before it is passed to
                // the presenter.
                process.description = description;
                ShareInputActivity.this.operatorPresenter.editShareProcess(process, null, null, null, true);
            }
        }
    };
    private View.OnClickListener emptyContentClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            ShareInputActivity.this.showToast(ShareInputActivity.this.getString(R.string.please_input_notification_content), ToastType.info);
        }
    };

    @Override
    public void onBackPressed() {
        // In send mode, back closes the screen directly; in any other mode the default back
        // handling runs.
        if (action.equalsIgnoreCase(actionSend)) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onInputTextChanged(Editable s) {
        ActionLayoutManager manager = getActionLayoutManager();

        // Clearing the field disables Send but keeps the last non-empty text. Example: typing "ab"
        // and then deleting both characters leaves description as "a" with Send disabled.
        if (s.length() > 0) {
            if (manager != null) {
                manager.setRightEnabled(!(false));
            }
            description = s.toString();
        } else {
            if (manager != null) {
                manager.setRightEnabled(!(true));
            }
        }
    }

    @Override
    public String getPageName() {
        return ShareInputActivity.class.getSimpleName();
    }


    @Override
    public void showActorsUpdated(List<ProcessActor> newActor, List<ProcessActor> removedActor, ShareProcess newShareProcess) {
        // Runs after a successful send: a toast confirms it, the keyboard is hidden, and a null or
        // empty description is returned as "".
        MessageToast.showTyped(getContext(), getString(R.string.has_noticed_share_receiver), ToastType.info);
        SystemHelper.hideSoftInput(findViewById(R.id.container));
        String newDescription = TextUtils.isEmpty(newShareProcess.description) ? "" : newShareProcess.description;
        Intent intent = new Intent();
        intent.putExtra("string", newDescription);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * These view callbacks are not used by this screen and are left empty.
     */
    @Override
    public void onOperationFinished() {

    }

    @Override
    public void showShareUpdated(ShareProcess shareProcess) {

    }

    @Override
    public void showShareDeleted(ShareProcess shareProcess) {

    }

    @Override
    public void removeActor(ProcessActor actor) {

    }
}
