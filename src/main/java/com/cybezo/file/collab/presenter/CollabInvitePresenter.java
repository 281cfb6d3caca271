package com.cybezo.file.collab.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.cybezo.CybezoRedirector;
import com.cybezo.api.CollabApi;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.file.R;
import com.cybezo.file.collab.model.CountryCode;
import com.cybezo.model.DataTypes;
import com.cybezo.model.ExternalCollaberInviteResponse;
import com.cybezo.model.collabrole.CollaberRole;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.user.Collaber;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;

/**
 * Invites someone outside the enterprise, by email or phone, to collaborate on a folder with a
 * role: the invitation goes to collab/invite_external_user, then the invited collaborators get the
 * role through collab/edit. On success the page's activity closes with RESULT_OK; a failure goes
 * to the view (ICollabInviteView.handleException). The sending dialog is the page's.
 */
public class CollabInvitePresenter extends BaseEventPresenter {
    private static final String CHINA_CODE = "86";

    private final BaseItem item;
    private final Collaber currentCollaber;
    private ICollabInviteView view;

    public CollabInvitePresenter(@NonNull BasePageInterface page, BaseItem item, Collaber currentCollaber) {
        super(page);
        this.item = item;
        this.currentCollaber = currentCollaber;
    }

    public void attachView(ICollabInviteView view) {
        this.view = view;
    }

    /**
     * The send action: the view checks its input and calls inviteByEmail or inviteByPhone.
     */
    public void send() {
        if (view != null) {
            view.submit();
        }
    }

    /**
     * Opens the role picker showing current; the picked role comes back to fragment with request
     * code 16 under "collaber_roles".
     */
    public void selectCollaberRole(Fragment fragment, CollaberRole current) {
        CybezoRedirector.openCollaberRolesInfoFromFragment(fragment, current, currentCollaber, true);
    }

    /**
     * @param role       a CollaberRole name
     * @param verifyCode the picture captcha, empty when none is asked for
     */
    public void inviteByEmail(String email, String role, String message, String verifyCode) {
        int at = email.indexOf('@');
        invite(email, at > 0 ? email.substring(0, at) : email, role, message, verifyCode);
    }

    /**
     * A phone outside China goes out with its calling code, as "+852 91234567".
     */
    public void inviteByPhone(String phone, CountryCode countryCode, String role, String message, String verifyCode) {
        String account = countryCode == null || CHINA_CODE.equals(countryCode.code) ? phone : "+" + countryCode.code + " " + phone;
        invite(account, phone, role, message, verifyCode);
    }

    private void invite(String account, String name, final String role, String message, String verifyCode) {
        NetEngine.request(CollabApi.inviteExternalUser(item.id, account, name, message, verifyCode))
                .enqueue(new NetCallBack<ExternalCollaberInviteResponse>() {
                    @Override
                    public void onSuccess(ExternalCollaberInviteResponse response) {
                        if (response != null && response.collabs != null && !response.collabs.isEmpty()) {
                            assignRole(response, role);
                        } else {
                            onInvited();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        onFailed(e);
                    }
                });
    }

    private void assignRole(ExternalCollaberInviteResponse response, String role) {
        Collaber[] collabers = response.collabs.toArray(new Collaber[0]);
        for (Collaber collaber : collabers) {
            collaber.final_role = role;
            collaber.direct_role = true;
        }
        NetEngine.request(CollabApi.editCollabers(item.id, collabers)).enqueue(new NetCallBack<DataTypes.CollabEditResponse>() {
            @Override
            public void onSuccess(DataTypes.CollabEditResponse response) {
                onInvited();
            }

            @Override
            public void onError(Exception e) {
                // The invitation is out; only the role could not be set.
                onFailed(e);
            }
        });
    }

    private void onInvited() {
        LoadingBuilder.builder().message(getStringRes(R.string.send_success)).type(LoadingBuilder.Type.success)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Activity activity = page.getBaseActivity();
                        if (activity != null && !activity.isFinishing()) {
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                    }
                }).build().show(page.getBaseActivity().getSupportFragmentManager());
        if (view != null) {
            view.onInviteSuccess();
        }
    }

    private void onFailed(Exception e) {
        LoadingBuilder.dismiss(page.getBaseActivity().getSupportFragmentManager());
        if (view == null || !view.handleException(e)) {
            handleError(e);
        }
    }
}
