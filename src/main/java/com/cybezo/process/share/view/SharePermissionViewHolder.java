/*
 * Finds the page's views once in the constructor and wires each control to the listener. Clicks on
 * the two access rows redraw the choice before reporting it, and the date picker does the same.
 * The switches and the password field are redrawn by Android itself and only report. refreshView
 * fills every control from a SharedLink inside the binding flag, so the change callbacks it sets
 * off stay silent. dueTimeSeconds and passwordShown mirror what is on screen, so the picker opens
 * at the shown date and the eye icon toggles from the shown state.
 */
package com.cybezo.process.share.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.model.DataTypes;
import com.cybezo.model.access.Access;
import com.cybezo.process.share.ShareUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * The controls of the share permission page: who may open the link (anyone with it, or only
 * members of the company), whether it may be downloaded (and, for WeChat mini-program links,
 * forwarded), until when it is valid and its password. Every change by the user goes to the
 * OnStateChangeListener; bindData and refreshView only show a link and report nothing.
 */
public class SharePermissionViewHolder {
    private final Activity activity;
    private final OnStateChangeListener listener;

    private final View anyoneRow;
    private final ImageView anyoneCheck;
    private final View companyRow;
    private final ImageView companyCheck;
    private final CompoundButton downloadCheck;
    private final View forwardRow;
    private final CompoundButton forwardCheck;
    private final View deadlineRow;
    private final TextView deadlineText;
    private final EditText passwordEdit;
    private final TextView passwordAuto;
    private final ImageView passwordVisibility;

    /**
     * Set while the views are filled from a link, so the filling is not reported as a change.
     */
    private boolean binding;
    /**
     * Whether the password is drawn in plain text; the eye icon flips it without reporting
     * anything to the listener.
     */
    private boolean passwordShown;
    /**
     * End of the shown link in seconds since the epoch, 0 or less for no end; the listener instead
     * gets milliseconds.
     */
    private long dueTimeSeconds;

    public SharePermissionViewHolder(Activity activity, View root, OnStateChangeListener listener) {
        this.activity = activity;
        this.listener = listener;
        anyoneRow = root.findViewById(R.id.rl_anyone);
        anyoneCheck = (ImageView) root.findViewById(R.id.iv_anyone);
        companyRow = root.findViewById(R.id.rl_not_anyone);
        companyCheck = (ImageView) root.findViewById(R.id.iv_not_anyone);
        downloadCheck = (CompoundButton) root.findViewById(R.id.cbDownload);
        forwardRow = root.findViewById(R.id.ll_forward);
        forwardCheck = (CompoundButton) root.findViewById(R.id.cb_forward);
        deadlineRow = root.findViewById(R.id.ll_deadline);
        deadlineText = (TextView) root.findViewById(R.id.tv_deadline);
        passwordEdit = (EditText) root.findViewById(R.id.etPassword);
        passwordAuto = (TextView) root.findViewById(R.id.tvPwdAuto);
        passwordVisibility = (ImageView) root.findViewById(R.id.iv_view_psw);
        // Runs after every view field is assigned, since the listeners read all of them.
        setupListeners();
    }

    private void setupListeners() {
        anyoneRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Access clicks are reported without a binding check or a test for a change, so
                // tapping the row already chosen reports it again.
                showAccess(Access.open.getValue());
                listener.onOpenAccessSelected();
            }
        });
        companyRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccess(Access.company.getValue());
                listener.onCompanyAccessSelected();
            }
        });
        downloadCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Skips the reports caused by refreshView calling setChecked.
                if (!binding) {
                    listener.onDownloadEnabledChanged(isChecked);
                }
            }
        });
        forwardCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!binding) {
                    listener.onForwardEnabledChanged(isChecked);
                    // a link that may not be forwarded may not be downloaded either
                    if (!isChecked) {
                        // binding is raised around this setChecked so the forced uncheck of
                        // download is not reported as a change of its own; the listener learns
                        // only of the forward change.
                        binding = true;
                        downloadCheck.setChecked(false);
                        binding = false;
                    }
                }
            }
        });
        deadlineRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        // afterTextChanged sends the whole text after every edit, including the text set by the
        // auto button.
        passwordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!binding) {
                    listener.onPasswordChanged(s.toString());
                }
            }
        });
        passwordAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through setText lets the watcher report the generated code as an ordinary
                // password change; the cursor is then put at its end.
                passwordEdit.setText(ShareUtils.generateVerificationCode());
                passwordEdit.setSelection(passwordEdit.getText().length());
            }
        });
        passwordVisibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPassword(!passwordShown);
            }
        });
    }

    /**
     * Shows link; weixinViewVisible shows the forwarding switch of WeChat mini-program links.
     */
    public void bindData(DataTypes.SharedLink link, boolean weixinViewVisible) {
        // GONE hides the forwarding row without keeping its space, but refreshView still sets its
        // switch.
        forwardRow.setVisibility(weixinViewVisible ? View.VISIBLE : View.GONE);
        refreshView(link);
    }

    /**
     * Shows link again, e.g. after its end date was reset.
     */
    public void refreshView(DataTypes.SharedLink link) {
        // Raised before any setChecked or setText below, so none of the listeners above report,
        // and lowered only after the last step.
        binding = true;
        showAccess(link.access);
        downloadCheck.setChecked(link.couldDownload());
        // The switch shows the inverse of disable_forward: a link with disable_forward true shows
        // forwarding off.
        forwardCheck.setChecked(!link.disable_forward);
        showDueTime(link.due_time);
        // A password is shown only when the link is protected and has one; a link with
        // password_protected false and password "1234" shows an empty field.
        passwordEdit.setText(link.password_protected && link.password != null ? link.password : "");
        // The link's plain-text flag, not the user's last toggle, decides how the password is
        // drawn after a refresh.
        showPassword(link.password_is_plaintext);
        binding = false;
    }

    private void showAccess(String access) {
        // Only the company value selects the company row; any other value, null included, shows
        // "anyone", since equals is called on the constant.
        boolean company = Access.company.getValue().equals(access);
        anyoneCheck.setVisibility(company ? View.INVISIBLE : View.VISIBLE);
        companyCheck.setVisibility(company ? View.VISIBLE : View.INVISIBLE);
    }

    private void showDueTime(long seconds) {
        dueTimeSeconds = seconds;
        // Zero or a negative value means no end. Otherwise the value is multiplied by 1000 because
        // Date takes milliseconds, and only the day is shown.
        if (seconds <= 0) {
            deadlineText.setText(activity.getString(R.string.valid_forever));
        } else {
            deadlineText.setText(TimeUtils.format(new Date(seconds * 1000), "yyyy-MM-dd"));
        }
    }

    private void showPassword(boolean shown) {
        passwordShown = shown;
        // Text class plus the visible or hidden password variation. Changing the input type can
        // move the cursor, so the next line puts it back at the end.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | (shown ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        passwordEdit.setSelection(passwordEdit.getText().length());
        passwordVisibility.setImageResource(shown ? R.drawable.vector_share_view_psw : R.drawable.vector_share_hidden_psw);
    }

    /**
     * Picks the last day the link is valid; the link ends at the end of that day. "Valid forever"
     * removes the end.
     */
    private void showDatePicker() {
        // The picker opens at the shown end date, or seven days from now when the link has no end.
        Calendar calendar = Calendar.getInstance();
        if (dueTimeSeconds > 0) {
            calendar.setTimeInMillis(dueTimeSeconds * 1000);
        } else {
            calendar.add(Calendar.DAY_OF_MONTH, 7);
        }
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar end = Calendar.getInstance();
                // The link ends at 23:59:59.000 local time of the chosen day. With milliseconds
                // zeroed, dividing by 1000 gives whole seconds for the view, while the listener
                // gets the milliseconds.
                end.set(year, month, dayOfMonth, 23, 59, 59);
                end.set(Calendar.MILLISECOND, 0);
                showDueTime(end.getTimeInMillis() / 1000);
                listener.onDueTimeChanged(end.getTimeInMillis());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Days before today cannot be picked.
        dialog.getDatePicker().setMinDate(System.currentTimeMillis());
        // The neutral button removes the end: the view shows "valid forever" and the listener gets
        // 0.
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.valid_forever), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                showDueTime(0);
                listener.onDueTimeChanged(0);
            }
        });
        dialog.show();
    }

    /**
     * The user's changes. onDueTimeChanged gets milliseconds, 0 for no end.
     */
    public interface OnStateChangeListener {
        void onOpenAccessSelected();

        void onCompanyAccessSelected();

        void onForwardEnabledChanged(boolean enableForward);

        void onDownloadEnabledChanged(boolean enableDownload);

        void onDueTimeChanged(long time);

        void onPasswordChanged(String password);
    }
}
