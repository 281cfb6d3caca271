/*
 * Edits a CollectionProcess in place through a view holder and sends it to ProcessApi on confirm.
 * Each listener writes straight into the process (title, description, deadline, whether anyone may
 * hand in) or replaces the chosen members, and most of them then recompute whether confirm is
 * enabled. Confirm splits the members into user ids and group ids, then updates the collection in
 * edit mode or creates one in the other modes. The result goes back through setResult. The
 * description and the members come back through onActivityResult from the input page and the
 * colleague picker.
 */
package com.cybezo.process.collection;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.api.ProcessApi;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.dialog.toast.ToastType;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.contacts.addcontact.BaseColleagueSelectActivityV2;
import com.cybezo.contacts.addcontact.ColleagueSelectActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.CollectionProcess;
import com.cybezo.model.user.Group;
import com.cybezo.model.user.User;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.process.collection.view.CollectionSettingViewHolder;
import com.cybezo.process.review.ReviewInputActivity;
import com.cybezo.process.share.view.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Sets up a file collection on a folder: its title, a description, an optional last day, and
 * whether anyone with the link or only chosen colleagues and groups may hand in files. Intent
 * extras: "collection" (the CollectionProcess), "item" (the folder) and "mode": MODE_NEW starts a
 * new collection, MODE_EDIT saves changes to one, MODE_LAUNCH starts a copy of an earlier one.
 * Ends with RESULT_OK; a new collection opens its page.
 */
public class CollectionSettingActivity extends BaseActionBarActivity {
    public static final int MODE_EDIT = 1;
    public static final int MODE_NEW = 2;
    public static final int MODE_LAUNCH = 3;

    /**
     * Request codes that onActivityResult uses to route results back to the description and the
     * members.
     */
    private static final int REQUEST_DESCRIPTION = 43;
    private static final int REQUEST_MEMBERS = 44;

    private CollectionProcess process;
    private BaseItem item;
    private int mode;
    private CollectionSettingViewHolder viewHolder;
    /**
     * The chosen colleagues and groups. The picker's result replaces this list as a whole, never
     * merging into it. Nothing in this class fills it from the collection, so it starts empty in
     * every mode.
     */
    private ArrayList<User> members = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_setting);
        process = (CollectionProcess) getIntent().getSerializableExtra("collection");
        item = (BaseItem) getIntent().getSerializableExtra("item");
        // Without a mode extra, the page behaves as MODE_NEW.
        mode = getIntent().getIntExtra("mode", MODE_NEW);
        // A missing collection extra starts a blank process for the folder, so process is never
        // null after this point.
        if (process == null) {
            process = new CollectionProcess(item);
        }
        viewHolder = new CollectionSettingViewHolder(this, findViewById(R.id.root));
        if (mode == MODE_EDIT) {
            viewHolder.bindProcess(process, item);
        } else if (mode == MODE_LAUNCH) {
            viewHolder.bindLaunchProcess(process, item);
        } else {
            viewHolder.bindNewProcess(process, item);
        }
        viewHolder.addTitleWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The title is stored trimmed, so a title of only spaces counts as no title in
                // canConfirm.
                process.name = s.toString().trim();
                viewHolder.setConfirmEnabled(canConfirm());
            }
        });
        viewHolder.setDescriptionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null description is passed to the input page as an empty string, and the text
                // it returns arrives under REQUEST_DESCRIPTION.
                startActivityForResult(ReviewInputActivity.Companion.createIntent(CollectionSettingActivity.this, 500,
                        process.description == null ? "" : process.description, getString(R.string.please_input_remarks)), REQUEST_DESCRIPTION);
            }
        });
        viewHolder.setDeadlineClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDeadline();
            }
        });
        viewHolder.setDeadlineClearListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value of 0 means no deadline. The next time the picker opens, it proposes a
                // date a week from today again.
                process.expired = 0;
            }
        });
        viewHolder.setAnyoneClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                process.is_anonymous = true;
                viewHolder.setConfirmEnabled(canConfirm());
            }
        });
        viewHolder.setNotAnyoneClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                process.is_anonymous = false;
                viewHolder.setConfirmEnabled(canConfirm());
            }
        });
        findViewById(R.id.ll_contact_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current members are passed to the picker, and its result replaces them in
                // onActivityResult.
                startActivityForResult(ColleagueSelectActivity.newIntent(CollectionSettingActivity.this, members), REQUEST_MEMBERS);
            }
        });
        viewHolder.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        // Sets the button's first state after binding, before any edit has happened.
        viewHolder.setConfirmEnabled(canConfirm());
    }

    /**
     * A title is needed, and a collection that is not open to anyone needs its people, unless it
     * is being edited (its people stay).
     */
    private boolean canConfirm() {
        // Example: the title "Report", not anonymous, no members and MODE_NEW give false. The same
        // values in MODE_EDIT give true, and so does an anonymous collection in any mode.
        return !TextUtils.isEmpty(process.name) && (process.is_anonymous || mode == MODE_EDIT || !members.isEmpty());
    }

    private void pickDeadline() {
        Calendar calendar = Calendar.getInstance();
        // expired holds seconds since the epoch, so it is scaled by 1000 to milliseconds. When no
        // deadline is set, the picker opens at seven days from now.
        if (process.expired > 0) {
            calendar.setTimeInMillis(process.expired * 1000L);
        } else {
            calendar.add(Calendar.DAY_OF_MONTH, 7);
        }
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar end = Calendar.getInstance();
                // The chosen day is stored at 23:59:59 local time so that the whole day counts.
                // The milliseconds are divided by 1000 to keep expired in seconds, while the view
                // gets milliseconds.
                end.set(year, month, dayOfMonth, 23, 59, 59);
                process.expired = end.getTimeInMillis() / 1000L;
                viewHolder.setDeadline(end.getTimeInMillis());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Only today or a later day can be chosen.
        dialog.getDatePicker().setMinDate(System.currentTimeMillis());
        dialog.show();
    }

    private void confirm() {
        if (!canConfirm()) {
            // The toast names the first thing missing: the title when it is empty, otherwise the
            // members.
            showToast(getString(TextUtils.isEmpty(process.name) ? R.string.process_title_hint : R.string.select_member), ToastType.info);
            return;
        }
        List<Long> userIds = new ArrayList<>();
        List<Long> groupIds = new ArrayList<>();
        for (User member : members) {
            // A member counts as a group either by its type or by its is_group flag. Every other
            // member is sent as a user id.
            if (member instanceof Group || member.is_group()) {
                groupIds.add(member.getId());
            } else {
                userIds.add(member.getId());
            }
        }
        if (mode == MODE_EDIT) {
            NetEngine.request(ProcessApi.updateCollection(process, toArray(groupIds), toArray(userIds), null)).enqueue(new NetCallBack<DataTypes.EditCollectionResponse>() {
                @Override
                public void onSuccess(DataTypes.EditCollectionResponse response) {
                    showToast(getString(R.string.permission_has_updated), ToastType.info);
                    Intent data = new Intent();
                    // The reply's process is returned under "collection", or the locally edited
                    // one when the reply carries none.
                    data.putExtra("collection", response.process != null ? response.process : process);
                    setResult(RESULT_OK, data);
                    finish();
                }

                @Override
                public void onError(Exception e) {
                    handleException(e);
                }
            });
        } else {
            // An open-to-anyone collection is created with null user and group arrays rather than
            // empty ones. Otherwise the chosen ids are sent.
            long[] users = process.is_anonymous ? null : toArray(userIds);
            long[] groups = process.is_anonymous ? null : toArray(groupIds);
            NetEngine.request(ProcessApi.createCollection(process, users, groups)).enqueue(new NetCallBack<DataTypes.InitiateCollectionResponse>() {
                @Override
                public void onSuccess(DataTypes.InitiateCollectionResponse response) {
                    setResult(RESULT_OK);
                    // The new collection's page opens only when the reply carries the process, but
                    // RESULT_OK is set either way.
                    if (response.process != null) {
                        CybezoRedirector.openOriginatorCollectionInfoForItem(CollectionSettingActivity.this, response.process, item);
                    }
                    finish();
                }

                @Override
                public void onError(Exception e) {
                    handleException(e);
                }
            });
        }
    }

    /**
     * Unboxes the ids into a primitive array of the same length and order. An empty list gives an
     * empty array.
     */
    private static long[] toArray(List<Long> ids) {
        long[] result = new long[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled page or an empty result leaves the current values untouched.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_DESCRIPTION) {
            process.description = data.getStringExtra("string");
            viewHolder.setDescription(process.description);
        } else if (requestCode == REQUEST_MEMBERS) {
            ArrayList<User> picked = (ArrayList<User>) data.getSerializableExtra(BaseColleagueSelectActivityV2.EXTRA_MEMBERS);
            // A result without members clears the list rather than keeping the old selection.
            members = picked != null ? picked : new ArrayList<User>();
            viewHolder.setConfirmEnabled(canConfirm());
        }
    }

    @Override
    public boolean initActionContent() {
        ActionLayoutManager manager = getActionLayoutManager();
        if (manager != null) {
            manager.setParams(ActionLayoutManager.Params.builder()
                    .title(getString(mode == MODE_EDIT ? R.string.manage_collections : R.string.initiate_collection))
                    .leftText(getString(R.string.cancel))
                    .leftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    })
                    .build());
        }
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        CybezoAnimationUtils.transitionBottomOut(this);
    }

    @Override
    public String getPageName() {
        return CollectionSettingActivity.class.getSimpleName();
    }
}
