/*
 * Shows a colleague's detail fragment inside a plain container and puts a delete action in the
 * action bar. The action first asks for confirmation in a dialog, then sends a delete request for
 * the colleague's id. The page closes with a result only when the server reports success. On a
 * failed response it stays open with a toast, and on a request error it hands the exception to the
 * base activity's handler.
 */
package com.cybezo.contacts.admin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.cybezo.R;
import com.cybezo.api.UserApi;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.dialog.SimpleDialogBuilder;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.contacts.detail.user.ContactDetailFragmentV2;
import com.cybezo.model.ConstValues;
import com.cybezo.model.DataTypes;
import com.cybezo.model.user.Contact;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;

/**
 * An administrator's page for one colleague (intent extra "contact"): his details, and removing
 * him from the enterprise (user/delete). After a removal the page ends with RESULT_OK and the
 * removed contact under "deleted_contact", so the caller's list can drop him.
 */
public class ContactManagerDetail extends BaseActionBarActivity {
    /**
     * Read from the intent on every onCreate, including after recreation, because the title, the
     * enabled state of the delete action and the delete request all use it; it is null when the
     * extra is missing.
     */
    private Contact contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        contact = (Contact) getIntent().getSerializableExtra("contact");
        // Only on a fresh start: after recreation the fragment manager restores the detail
        // fragment itself, and adding it again would stack a second copy in the container.
        if (savedInstanceState == null) {
            ContactDetailFragmentV2 detail = new ContactDetailFragmentV2();
            Bundle args = new Bundle();
            // The detail fragment receives the contact under the same key the activity was given
            // it.
            args.putSerializable("contact", contact);
            detail.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, detail).commit();
        }
    }

    @Override
    public boolean initActionContent() {
        ActionLayoutManager manager = getActionLayoutManager();
        if (manager != null) {
            // With no contact the title is empty and the delete action is disabled; confirmDelete
            // and deleteContact read the contact without a null check of their own.
            manager.setParams(ActionLayoutManager.Params.builder()
                    .title(contact != null ? contact.getName() : "")
                    .showBack(true)
                    .rightText(getString(R.string.delete))
                    .rightEnabled(contact != null)
                    .rightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDelete();
                        }
                    })
                    .build());
        }
        return true;
    }

    private void confirmDelete() {
        SimpleDialogBuilder.builder()
                .message(getString(R.string.delete) + " " + contact.getName() + "?")
                .positiveText(getString(R.string.delete))
                .negativeText(getString(R.string.cancel))
                .clickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed for either button, and only the positive one
                        // goes on to the request.
                        dialog.dismiss();
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            deleteContact();
                        }
                    }
                })
                .build()
                .show(getSupportFragmentManager(), "delete_contact");
    }

    private void deleteContact() {
        // The API takes an array of ids; here it holds only this colleague's id.
        NetEngine.request(UserApi.deleteUsers(new long[]{contact.getId()})).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
            @Override
            public void onSuccess(DataTypes.SimpleResponse response) {
                // A null response or success false counts as a failure: no result is set and the
                // page stays open, so the user can try again.
                if (response != null && response.success) {
                    Intent data = new Intent();
                    data.putExtra(ConstValues.DELETED_CONTACT, contact);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    Toast.makeText(ContactManagerDetail.this, getString(R.string.failure), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e) {
                // Request or parse failures go to the base activity's common handler, and the page
                // keeps its state.
                handleException(e);
            }
        });
    }

    @Override
    public String getPageName() {
        return ContactManagerDetail.class.getSimpleName();
    }
}
