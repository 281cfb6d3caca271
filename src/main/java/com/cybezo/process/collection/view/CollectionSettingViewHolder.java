/*
 * Drives a settings form for a collection process: title box, folder icon and name, description,
 * deadline, and a choice between open participation and designated members, where the contact
 * selector shows only for the latter. The constructor binds every annotated view from the root
 * view, so it must run before any other method touches a widget. Callers fill the form through one
 * of three bind methods, which differ in the confirm label, whether the participation rows stay
 * clickable and which rows are visible. The click wrappers change the shared deadline and
 * participation widgets first and then forward to the caller's listener, keeping the display in
 * step with what the caller records.
 */
package com.cybezo.process.collection.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.base.baseutils.SpannableHelper;
import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.base.item.ItemHolderTools;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.CollectionProcess;
import com.cybezo.service.permission.PermissionsManager;

public class CollectionSettingViewHolder {
    @ViewBind(id = R.id.et_title)
    private EditText etTitle;
    @ViewBind(id = R.id.iv_folder)
    private ImageView ivFolder;
    @ViewBind(id = R.id.tv_folder_name)
    private TextView tvFolderName;
    @ViewBind(id = R.id.tv_description)
    private TextView tvDescription;
    @ViewBind(id = R.id.tv_deadline)
    TextView tvDeadline;
    @ViewBind(id = R.id.tv_members_title)
    private TextView tvMembersTitle;
    @ViewBind(id = R.id.iv_anyone)
    ImageView ivAnyone;
    @ViewBind(id = R.id.iv_not_anyone)
    ImageView ivNotAnyone;
    @ViewBind(id = R.id.tv_participant_desc)
    private TextView tvParticipantDesc;
    @ViewBind(id = R.id.tv_confirm)
    private TextView tvConfirm;
    /**
     * Clear button for the deadline; it is visible only while a deadline is shown and always swaps
     * visibility with ivDeadlineEdit.
     */
    @ViewBind(id = R.id.btn_close)
    ImageView ivClose;
    /**
     * Edit icon shown in place of the clear button whenever the deadline reads as none.
     */
    @ViewBind(id = R.id.iv_deadline_edit)
    ImageView ivDeadlineEdit;


    @ViewBind(id = R.id.ll_description)
    private LinearLayout llDescription;
    @ViewBind(id = R.id.ll_deadline)
    private LinearLayout llDeadline;
    @ViewBind(id = R.id.fl_divider)
    private FrameLayout flDivider;

    @ViewBind(id = R.id.fl_confirm)
    private FrameLayout flConfirm;
    @ViewBind(id = R.id.rl_anyone)
    private RelativeLayout rlAnyone;
    @ViewBind(id = R.id.rl_not_anyone)
    private RelativeLayout rlNotAnyone;
    /**
     * Used for every string, color and dimension lookup, including inside the click wrappers.
     */
    Context context;
    /**
     * Contact selector row; visible only while the designated-members option is the one selected.
     */
    @ViewBind(id = R.id.ll_contact_select)
    LinearLayout llSelector;

    /**
     * Applied as a LengthFilter by each bind method, so typing past 30 characters is cut off by
     * the EditText.
     */
    private final int titleMaxLength = 30;

    public CollectionSettingViewHolder(Context context, View rootView) {
        this.context = context;
        // Binding fills the annotated fields; every line below depends on it.
        ViewBinder.bind(this, rootView);

        String inCollectionPeopleInfo = context.getString(R.string.info_of_collection_members);
        String collectionMember = context.getString(R.string.members_of_collection);
        // The text is the members label, a space, then the info sentence; only the info sentence
        // is drawn in the highlight color.
        String participantDesc = collectionMember + " " + inCollectionPeopleInfo;
        SpannableHelper.setHighlightText(tvParticipantDesc,
                inCollectionPeopleInfo, participantDesc, Color.parseColor("#76828f"));

        ViewCompat.setElevation(flConfirm, context.getResources().getDimension(R.dimen.bottom_btn_elevation));
        tvMembersTitle.setText(context.getString(R.string.info_of_designated_members));
    }

    /**
     * The value goes straight to TimeUtils.formatTime, the same call bindProcess makes after
     * turning seconds into milliseconds, so pass the same unit. Showing the clear button and
     * hiding the edit icon matches the state bindProcess sets for a process that has a deadline.
     */
    public void setDeadline(long time) {
        tvDeadline.setText(TimeUtils.formatTime(time));
        ivClose.setVisibility(View.VISIBLE);
        ivDeadlineEdit.setVisibility(View.GONE);
    }

    public void setDescription(String description) {
        tvDescription.setText(description);
    }


    public void addTitleWatcher(TextWatcher watcher) {
        etTitle.addTextChangedListener(watcher);
    }

    /**
     * The wrapper hides the selector and ticks the open option before calling the caller's
     * listener, which is called unconditionally and so must not be null.
     */
    public void setAnyoneClickListener(final View.OnClickListener listener) {
        rlAnyone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llSelector.setVisibility(View.GONE);
                ivAnyone.setVisibility(View.VISIBLE);
                ivNotAnyone.setVisibility(View.GONE);
                listener.onClick(v);
            }
        });
    }

    /**
     * Mirror of the open-option wrapper: shows the selector, ticks the designated option, then
     * forwards; the listener must not be null.
     */
    public void setNotAnyoneClickListener(final View.OnClickListener listener) {
        rlNotAnyone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llSelector.setVisibility(View.VISIBLE);
                ivAnyone.setVisibility(View.GONE);
                ivNotAnyone.setVisibility(View.VISIBLE);
                listener.onClick(v);
            }
        });
    }

    public void setDescriptionClickListener(View.OnClickListener listener) {
        llDescription.setOnClickListener(listener);
    }

    public void setDeadlineClickListener(View.OnClickListener listener) {
        llDeadline.setOnClickListener(listener);
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        flConfirm.setClickable(true);
        flConfirm.setOnClickListener(listener);
    }

    /**
     * Only the text color changes; any click listener stays attached, so callers must also check
     * state inside their confirm handler.
     */
    public void setConfirmEnabled(boolean enabled) {
        if (enabled) {
            tvConfirm.setTextColor(ContextCompat.getColor(context, R.color.application_theme_color));
        } else {
            tvConfirm.setTextColor(Color.parseColor("#dbdcdd"));
        }
    }

    /**
     * Resets the label to none and swaps the icons back before forwarding, so the form already
     * looks cleared when the caller's listener runs.
     */
    public void setDeadlineClearListener(final View.OnClickListener listener) {
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvDeadline.setText(context.getString(R.string.none));
                ivClose.setVisibility(View.GONE);
                ivDeadlineEdit.setVisibility(View.VISIBLE);
                listener.onClick(v);
            }
        });
    }

    /**
     * Fills the form from an existing process. The participation rows are made unclickable and
     * only the chosen row is shown, with the divider hidden in the open case.
     */
    public void bindProcess(CollectionProcess collectionProcess, BaseItem localItem) {

        etTitle.setEnabled(true);
        etTitle.setText(collectionProcess.name);
        etTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(titleMaxLength)});

        // A supplied localItem wins for the icon only; the folder name further down always comes
        // from collectionProcess.item.
        BaseItem item = localItem == null ? collectionProcess.item : localItem;
        setFolderIcon(item);

        setDescription(collectionProcess.description);
        //如果有到期时间才显示时间，没有则不显示
        if (collectionProcess.expired <= 0L) {
            tvDeadline.setText(context.getString(R.string.none));
            ivDeadlineEdit.setVisibility(View.VISIBLE);
            ivClose.setVisibility(View.GONE);
        } else {
            tvDeadline.setText(TimeUtils.formatTime(collectionProcess.expired * 1000L));
            ivDeadlineEdit.setVisibility(View.GONE);
            ivClose.setVisibility(View.VISIBLE);
        }

        // Participation cannot be changed here because neither row reacts to taps.
        rlAnyone.setClickable(false);
        rlNotAnyone.setClickable(false);

        tvFolderName.setText(collectionProcess.item.name);
        tvConfirm.setText(context.getString(R.string.save));

        if (collectionProcess.is_anonymous) {
            rlAnyone.setVisibility(View.VISIBLE);
            ivAnyone.setVisibility(View.VISIBLE);
            rlNotAnyone.setVisibility(View.GONE);
            flDivider.setVisibility(View.GONE);
            llSelector.setVisibility(View.GONE);
        } else {
            rlAnyone.setVisibility(View.GONE);
            rlNotAnyone.setVisibility(View.VISIBLE);
            flDivider.setVisibility(View.VISIBLE);
            ivNotAnyone.setVisibility(View.VISIBLE);
            llSelector.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Prepares a blank form: the title gets only a hint, the deadline is reset to none, and both
     * participation rows stay clickable so the wrappers can switch the choice.
     */
    public void bindNewProcess(CollectionProcess fileCollectionProcess, BaseItem localItem) {
        etTitle.setEnabled(true);
        etTitle.setHint(context.getString(R.string.process_title_hint));
        etTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(titleMaxLength)});

        BaseItem item = localItem == null ? fileCollectionProcess.item : localItem;
        setFolderIcon(item);

        rlAnyone.setClickable(true);
        rlNotAnyone.setClickable(true);

        tvDeadline.setText(context.getString(R.string.none));
        tvFolderName.setText(fileCollectionProcess.item.name);
        tvConfirm.setText(context.getString(R.string.initiate_collection));
        setDescription(fileCollectionProcess.description);

        // Only the tick icons are toggled, using INVISIBLE rather than GONE so both rows keep
        // their layout; row and divider visibility are left as they already are.
        if (fileCollectionProcess.is_anonymous) {
            ivAnyone.setVisibility(View.VISIBLE);
            ivNotAnyone.setVisibility(View.INVISIBLE);
            llSelector.setVisibility(View.GONE);
        } else {
            ivAnyone.setVisibility(View.INVISIBLE);
            ivNotAnyone.setVisibility(View.VISIBLE);
            llSelector.setVisibility(View.VISIBLE);
        }
        ivDeadlineEdit.setVisibility(View.VISIBLE);
        ivClose.setVisibility(View.GONE);
    }

    /**
     * Same layout rules as bindProcess, but the deadline is always reset to none regardless of the
     * process and the confirm button gets its own label.
     */
    public void bindLaunchProcess(CollectionProcess collectionProcess, BaseItem localItem) {
        etTitle.setEnabled(true);
        etTitle.setText(collectionProcess.name);
        etTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(titleMaxLength)});

        BaseItem item = localItem == null ? collectionProcess.item : localItem;
        setFolderIcon(item);

        rlAnyone.setClickable(false);
        rlNotAnyone.setClickable(false);

        tvDeadline.setText(context.getString(R.string.none));
        tvFolderName.setText(collectionProcess.item.name);
        tvConfirm.setText(context.getString(R.string.lauch_collection));

        setDescription(collectionProcess.description);

        if (collectionProcess.is_anonymous) {
            rlAnyone.setVisibility(View.VISIBLE);
            ivAnyone.setVisibility(View.VISIBLE);
            rlNotAnyone.setVisibility(View.GONE);
            flDivider.setVisibility(View.GONE);
            llSelector.setVisibility(View.GONE);
        } else {
            rlAnyone.setVisibility(View.GONE);
            rlNotAnyone.setVisibility(View.VISIBLE);
            flDivider.setVisibility(View.VISIBLE);
            ivNotAnyone.setVisibility(View.VISIBLE);
            llSelector.setVisibility(View.VISIBLE);
        }
        ivDeadlineEdit.setVisibility(View.VISIBLE);
        ivClose.setVisibility(View.GONE);
    }

    /**
     * 根据条目设置文件夹图标
     */
    public void setFolderIcon(BaseItem item) {
        // The missing-permission flag is passed along so the thumbnail can reflect the current
        // user's access to the item.
        ItemHolderTools.setItemThumb(context, item, ivFolder, PermissionsManager.isPermissionMissing(item));
    }
}
