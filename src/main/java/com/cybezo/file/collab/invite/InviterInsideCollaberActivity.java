/*
 * Lets the user pick people inside the enterprise and add them as collaborators on the item passed
 * as "ItemInfo". The root department loads first. The search box then lists that department's
 * matching contacts as check boxes. Checked contacts collect in one map that outlives each new
 * search, and the action bar's send button is enabled only while that map is non-empty. Send posts
 * every picked contact with the chosen role in a single edit request. The role row opens the role
 * picker, whose answer comes back through onActivityResult.
 */
package com.cybezo.file.collab.invite;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.api.CollabApi;
import com.cybezo.api.DepartmentApi;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.baseutils.FileIconUtils;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.file.R;
import com.cybezo.model.DataTypes;
import com.cybezo.model.collabrole.CollaberRole;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.user.Collaber;
import com.cybezo.model.user.Contact;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.service.contacts.ContactOperatorHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Invites colleagues to collaborate on the folder "ItemInfo": the user searches the enterprise's
 * members, ticks the ones to invite, picks their role (CollaberRolesInfoActivity, editor to begin
 * with) and sends; they are added through collab/edit. Closes with RESULT_OK once sent.
 */
public class InviterInsideCollaberActivity extends BaseActionBarActivity {
    /**
     * Only results carrying this request code are read as a picked role in onActivityResult.
     */
    private static final int REQUEST_ROLE = 16;

    private BaseItem item;
    private Collaber currentCollaber;
    /**
     * The role given to every invitee on send; it stays editor until the picker returns a known
     * role.
     */
    private CollaberRole role = CollaberRole.editor;
    /**
     * -1 means the root department has not loaded yet, and search does nothing until then; 0
     * stands in when the lookup yields no department.
     */
    private long rootDepartmentId = -1;
    /**
     * Keyed by contact id, so a contact ticked in two different searches is stored once; the
     * linked map keeps the order in which people were ticked.
     */
    private final Map<Long, Contact> picked = new LinkedHashMap<>();

    private EditText searchView;
    private LinearLayout resultList;
    private TextView roleView;
    private EditText messageView;
    /**
     * Kept so onDestroy can cancel the root-department lookup and its callback never touches a
     * destroyed page.
     */
    private Disposable rootRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = (BaseItem) getIntent().getSerializableExtra("ItemInfo");
        currentCollaber = (Collaber) getIntent().getSerializableExtra("collaber_current");
        // Without an item there is nothing to invite to, so the page closes before any view or
        // request exists; rootRequest then stays null, which onDestroy allows for.
        if (item == null) {
            finish();
            return;
        }
        setContentView(buildContent());
        rootRequest = ContactOperatorHelper.observeRootDepartments(getApplicationContext())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Department>() {
                    @Override
                    public void accept(Department department) {
                        // Runs the search again with whatever was typed while the department was
                        // loading, because those earlier searches returned early.
                        rootDepartmentId = department == null ? 0 : department.getId();
                        search(searchView.getText().toString().trim());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        handleException(e);
                    }
                });
    }

    /**
     * Builds the page in code as a vertical stack: search box, a scrolling result list that takes
     * the leftover height (height 0, weight 1), the role row, and the message box.
     */
    private View buildContent() {
        int padding = SystemHelper.dpToPx(this, 16f);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);

        searchView = new EditText(this);
        searchView.setHint(R.string.search_colleagues);
        searchView.setSingleLine(true);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
        LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        searchParams.setMargins(padding, padding / 2, padding, 0);
        content.addView(searchView, searchParams);

        ScrollView scrollView = new ScrollView(this);
        resultList = new LinearLayout(this);
        resultList.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(resultList);
        content.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        roleView = new TextView(this);
        roleView.setTextSize(15);
        roleView.setPadding(padding, padding, padding, padding);
        roleView.setTextColor(ContextCompat.getColor(this, R.color.item_title_default));
        roleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CybezoRedirector.openCollaberRolesInfoForRoleWithScope(InviterInsideCollaberActivity.this, role, currentCollaber, false);
            }
        });
        content.addView(roleView);
        // Must come after roleView is created, because showRole writes into it.
        showRole();

        messageView = new EditText(this);
        messageView.setHint(R.string.invite_message_hint);
        messageView.setMaxLines(3);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParams.setMargins(padding, 0, padding, padding);
        content.addView(messageView, messageParams);
        return content;
    }

    private void showRole() {
        roleView.setText(getString(R.string.collab_role) + "    " + FileIconUtils.getRoleName(this, role));
    }

    /**
     * Lists the members of the enterprise matching query (the first page of them); picked members
     * stay picked while the query changes.
     */
    private void search(final String query) {
        // Queries typed before the root department is known are dropped here; the subscriber in
        // onCreate repeats the latest one.
        if (rootDepartmentId < 0) {
            return;
        }
        // Asks for page 1 only, so a long match list is cut to that first page.
        NetEngine.request(DepartmentApi.getDepartmentContacts(rootDepartmentId, query, false, 1))
                .enqueue(new NetCallBack<DataTypes.DepartmentContactsBundle>() {
                    @Override
                    public void onSuccess(DataTypes.DepartmentContactsBundle response) {
                        // A slower answer to an older query is dropped.
                        if (isFinishing() || !query.equals(searchView.getText().toString().trim())) {
                            return;
                        }
                        // A missing body or user list shows as an empty list instead of failing.
                        showContacts(response == null || response.users == null ? new ArrayList<Contact>() : response.users);
                    }

                    @Override
                    public void onError(Exception e) {
                        handleException(e);
                    }
                });
    }

    private void showContacts(List<Contact> contacts) {
        // Every search rebuilds all rows; a row's tick comes from the picked map, not from the old
        // views.
        resultList.removeAllViews();
        int padding = SystemHelper.dpToPx(this, 16f);
        for (final Contact contact : contacts) {
            CheckBox row = new CheckBox(this);
            row.setText(contact.getName());
            row.setTextSize(15);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding / 2, padding / 2, padding, padding / 2);
            // Set before the listener is attached, so restoring a tick does not fire
            // onCheckedChanged or touch the map.
            row.setChecked(picked.containsKey(contact.getId()));
            row.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        picked.put(contact.getId(), contact);
                    } else {
                        picked.remove(contact.getId());
                    }
                    refreshSendState();
                }
            });
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rowParams.leftMargin = padding;
            resultList.addView(row, rowParams);
        }
    }

    private void refreshSendState() {
        ActionLayoutManager manager = getActionLayoutManager();
        if (manager != null) {
            // Keeps the send button in step with the selection; it starts disabled in
            // initActionContent.
            manager.setRightEnabled(!picked.isEmpty());
        }
    }

    private void send() {
        // The visible loading dialog also guards against a second tap while a send is running.
        if (picked.isEmpty() || LoadingBuilder.isShown(getSupportFragmentManager())) {
            return;
        }
        LoadingBuilder.builder().message(getString(R.string.sending)).cancelable(false).build().show(getSupportFragmentManager());
        List<Collaber> invites = new ArrayList<>();
        for (Contact contact : picked.values()) {
            Collaber invite = new Collaber();
            invite.user = contact;
            invite.final_role = role.name();
            // Every invitee gets the same role; direct_role is false here, whereas
            // CollabInvitePresenter sets true for outside invitees.
            invite.direct_role = false;
            invites.add(invite);
        }
        NetEngine.request(CollabApi.editCollabers(item.id, invites.toArray(new Collaber[0])))
                .enqueue(new NetCallBack<DataTypes.CollabEditResponse>() {
                    @Override
                    public void onSuccess(DataTypes.CollabEditResponse response) {
                        LoadingBuilder.builder().message(getString(R.string.send_success)).type(LoadingBuilder.Type.success)
                                .dismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // The result and the close wait until the success dialog
                                        // is dismissed, so the user sees the confirmation first.
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                    }
                                }).build().show(getSupportFragmentManager());
                    }

                    @Override
                    public void onError(Exception e) {
                        // Removes the sending dialog so the error can show and the user can send
                        // again.
                        LoadingBuilder.dismiss(getSupportFragmentManager());
                        handleException(e);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ROLE && resultCode == Activity.RESULT_OK && data != null) {
            CollaberRole picked = CollaberRole.string2Role(data.getStringExtra("collaber_roles"));
            // An unknown role string leaves the current role and its label unchanged.
            if (picked != CollaberRole.unknow) {
                role = picked;
                showRole();
            }
        }
    }

    @Override
    public boolean initActionContent() {
        ActionLayoutManager manager = getActionLayoutManager();
        if (manager != null) {
            manager.setParams(ActionLayoutManager.Params.builder()
                    .title(getString(R.string.invite))
                    .leftText(getString(R.string.cancel))
                    .leftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    })
                    .rightText(getString(R.string.send))
                    .rightEnabled(false)
                    .rightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            send();
                        }
                    })
                    .build());
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        if (rootRequest != null) {
            rootRequest.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the slide-down exit after the activity is marked finishing, for the Cancel button,
        // a sent invite and a missing item alike.
        CybezoAnimationUtils.transitionBottomOut(this);
    }

    @Override
    public String getPageName() {
        return InviterInsideCollaberActivity.class.getSimpleName();
    }
}
