/*
 * Lets the user edit the permissions of one shared link and hands the edited link back to the
 * caller as the activity result. The link arrives in the intent and is kept unchanged in
 * sharedLink, while a deep copy in editableLink receives every change made through the view
 * holder's callbacks. Saving from the action bar first rejects a due time already in the past,
 * then returns editableLink with RESULT_OK only if hasUnsavedChanges finds a difference, otherwise
 * RESULT_CANCELED. Back press asks through a sliding confirm dialog when there are changes. Both
 * links are put into saved state so edits survive recreation.
 */
package com.cybezo.process.share;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cybezo.R;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.dialog.base.DialogBuilder;
import com.cybezo.base.dialog.base.DialogContent;
import com.cybezo.base.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.base.dialog.bottomsliding.SlidingMenuFactory;
import com.cybezo.base.dialog.bottomsliding.listener.OnCancelClickedListener;
import com.cybezo.base.dialog.bottomsliding.listener.OnConfirmClickedListener;
import com.cybezo.base.dialog.toast.ToastType;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.access.Access;
import com.cybezo.process.share.view.SharePermissionViewHolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

public class SharePermissionActivity extends BaseActionBarActivity {
    public static final String CHANNEL = "CHANNEL";

    /**
     * Working copy changed by stateChangeListener and returned to the caller; it must be a
     * separate object from sharedLink, or hasUnsavedChanges would compare a link with itself and
     * never see edits.
     */
    DataTypes.SharedLink editableLink;
    SharePermissionViewHolder viewHolder;
    private DataTypes.SharedLink sharedLink;
    private String channel;
    /**
     * Callbacks from the view holder; each one writes straight into editableLink, so nothing has
     * to be collected from the views at save time.
     */
    private SharePermissionViewHolder.OnStateChangeListener stateChangeListener = new SharePermissionViewHolder.OnStateChangeListener() {
        @Override
        public void onOpenAccessSelected() {
            editableLink.access = Access.open.getValue();
        }

        @Override
        public void onCompanyAccessSelected() {
            editableLink.access = Access.company.getValue();
        }

        @Override
        public void onForwardEnabledChanged(boolean enable_forward) {
            editableLink.disable_forward = !enable_forward;
            // Turning forwarding off also forces download off; turning it back on leaves
            // disable_download as it was, so download must be re-enabled through its own callback.
            if (!enable_forward) editableLink.disable_download = true;
        }

        @Override
        public void onDownloadEnabledChanged(boolean enable_download) {
            editableLink.disable_download = !enable_download;
        }

        // The view reports the time in milliseconds and integer division truncates, e.g. 1,500,999
        // ms is stored as 1,500.
        @Override
        public void onDueTimeChanged(long time) {
            // due_time is kept in seconds
            editableLink.due_time = time / 1000;
        }

        @Override
        public void onPasswordChanged(String password) {

            // A null or empty password turns protection off and stores an empty string, so
            // password_protected and password never disagree.
            if (TextUtils.isEmpty(password)) {
                editableLink.password_protected = false;
                editableLink.password = "";
            } else {
                editableLink.password_protected = true;
                editableLink.password = password;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_permission);
        // A null bundle means a fresh start, so the link and channel come from the intent;
        // otherwise the working copy is restored as well, keeping edits made before recreation.
        if (savedInstanceState == null) {
            sharedLink = (DataTypes.SharedLink) getIntent().getSerializableExtra("SharedLink");
            channel = getIntent().getStringExtra(CHANNEL);
        } else {
            sharedLink = (DataTypes.SharedLink) savedInstanceState.getSerializable("SharedLink");
            channel = savedInstanceState.getString(CHANNEL);
            editableLink = (DataTypes.SharedLink) savedInstanceState.getSerializable("EditableLink");
        }
        // editableLink is restored from saved state when present, otherwise rebuilt from
        // sharedLink.
        if (editableLink == null) editableLink = copyLink(sharedLink);
        viewHolder = new SharePermissionViewHolder(this, findViewById(R.id.root), stateChangeListener);
        // The WeChat part of the view is shown only when the user has that sharing enabled and the
        // link itself came from the applet.
        boolean weixinViewVisable = AppDataCache.getUserInfo().is_wechat_app_share_enabled && sharedLink.isFromWxApplet();
        viewHolder.bindData(editableLink, weixinViewVisable);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both the baseline and the working copy are stored, so hasUnsavedChanges still compares
        // against the original link after recreation.
        outState.putSerializable("SharedLink", sharedLink);
        outState.putSerializable("EditableLink", editableLink);
    }

    @Override
    public void onBackPressed() {
        // Without changes the page closes with RESULT_CANCELED so the caller keeps its own link.
        if (hasUnsavedChanges()) {
            final BottomSlidingNewDialog dialog = new SlidingMenuFactory(this).createConfirmDialog(getString(R.string.sure_save_edit), getString(R.string.not_save), getString(R.string.save));
            dialog.setOnConfirmClickedListener(new OnConfirmClickedListener() {
                @Override
                public void onConfirmClicked(View view) {
                    // The confirm button only closes the dialog and keeps the page open.
                    dialog.dismissDialog();
                }
            });
            dialog.setOnCancelClickedListener(new OnCancelClickedListener() {
                @Override
                public void onCancelClicked(View view) {
                    // The cancel button hands editableLink back with RESULT_OK and closes the
                    // page.
                    dialog.dismissDialog();
                    showToast(getString(R.string.permission_has_updated), ToastType.info);
                    Intent data = new Intent();
                    data.putExtra("SharedLink", editableLink);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            });
            dialog.show(getSelf(), "savepermissions");
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public boolean initActionContent() {
        // Returns false and sets up no action bar when no link was received.
        if (sharedLink != null) {
            ActionLayoutManager.Params.Builder builder = ActionLayoutManager.Params.builder();
            builder.title(getString(R.string.accessSet));
            builder.rightText(getString(R.string.save));
            builder.rightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An expired due time blocks saving and shows the dialog; the page stays open
                    // so the user can pick a new date.
                    if(!isDueTimeValid(editableLink.due_time)){
                        showExpiredDialog();
                    }else {
                        showToast(getString(R.string.permission_has_updated), ToastType.info);
                        // The toast is shown in both branches; only a changed link is returned,
                        // otherwise RESULT_CANCELED tells the caller nothing changed.
                        if (hasUnsavedChanges()) {
                            Intent data = new Intent();
                            data.putExtra("SharedLink", editableLink);
                            setResult(Activity.RESULT_OK, data);
                            finish();
                        } else {
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    }
                }
            });
            builder.rightEnabled(true);
            builder.leftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            getActionLayoutManager().setParams(builder.build());
            return true;
        }
        return false;
    }

    // Hides the soft keyboard when a touch lands outside the focused EditText
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN checks the focused field, so the keyboard is hidden at most once per
        // gesture before normal dispatch continues.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutside(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        } else {
            // Other actions go to the window and then to onTouchEvent, the same order
            // Activity.dispatchTouchEvent uses.
            if (getWindow().superDispatchTouchEvent(ev)) {
                return true;
            }
            return onTouchEvent(ev);
        }
    }

    /**
     * Returns true only when view is an EditText and the touch point lies outside its box in the
     * window; null or any other view type gives false.
     */
    public boolean isTouchOutside(View view, MotionEvent event) {
        if (view != null && (view instanceof EditText)) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0],
                    top = location[1],
                    bottom = top + view.getHeight(),
                    right = left + view.getWidth();
            // Bounds come from getLocationInWindow plus the view size, and the comparisons are
            // strict, so a touch exactly on the edge counts as outside: with left 100 and width
            // 200, x = 300 is outside.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                // Turning focusability off drops the field's focus, and turning touch-mode focus
                // back on leaves it tappable again later.
                view.setFocusable(false);
                view.setFocusableInTouchMode(true);
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Compares access, the couldDownload() result, due time, the password flag and the password
     * text between the original and the working copy; a difference in any of them counts as a
     * change.
     */
    final boolean hasUnsavedChanges() {
        if (!sharedLink.access.equals(editableLink.access)
                || sharedLink.couldDownload() != editableLink.couldDownload()
                || sharedLink.due_time != editableLink.due_time
                || sharedLink.password_protected != editableLink.password_protected
                || !ShareUtils.isEqualOrBothEmpty(sharedLink.password, editableLink.password))
            return true;
        return false;
    }

    // Deep copy through serialization
    private DataTypes.SharedLink copyLink(DataTypes.SharedLink sharedLink) {
        // Writing to and reading back from an in-memory stream yields a new SharedLink graph, so
        // edits never reach sharedLink; SharedLink and everything it references must be
        // Serializable. On IOException or ClassNotFoundException the trace is printed and null is
        // returned.
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream objOut = new ObjectOutputStream(byteOut);
            objOut.writeObject(sharedLink);

            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            ObjectInputStream objIn = new ObjectInputStream(byteIn);
            return (DataTypes.SharedLink) objIn.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    // A due time of 0 means the link never expires
    protected boolean isDueTimeValid(long due_time) {
        if (due_time == 0) {
            return true;
        }
        // due_time and the clock are both in seconds; only a time strictly earlier than now is
        // invalid, e.g. with now at 1,000 s a due time of 999 fails and 1,000 passes.
        return due_time < new Date().getTime() / 1000 ? false : true;
    }
    final void showExpiredDialog() {
        // Shows a non-cancelable error dialog; it does not close the page.
        DialogBuilder.builder()
                .title(getString(R.string.tips))
                .positiveText(getString(R.string.setting))
                .alertType(DialogBuilder.ALERT_TYPE.ERROR)
                .clickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button is handled: it redraws the view from
                        // editableLink and dismisses, leaving the user to set a new end date.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            viewHolder.refreshView(editableLink);
                            dialog.dismiss();
                        }
                    }
                })
                .content(new DialogContent.TextTips(getContext()).text(getString(R.string.share_link_invalid_and_reset_end_date)))
                .cancelable(false)
                .build()
                .show(getSupportFragmentManager(), "expired");
    }

    @Override
    public String getPageName() {
        // The simple class name serves as the page name.
        return SharePermissionActivity.class.getSimpleName();
    }
}
