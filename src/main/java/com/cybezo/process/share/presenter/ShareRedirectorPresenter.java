/*
 * Starts the share screens: sending, permission settings, owner info, text input, saving items and
 * the share manager. Each method packs its arguments into an Intent and starts the target for a
 * result. Send and both permission screens use request code 11, owner info 47, input 43, save 28
 * and the manager 39. The screen that started it must check these codes in onActivityResult. Extra
 * keys differ in case between methods, for example "process" and "channel" against "SharedLink"
 * and "CHANNEL", so receivers must read the exact key used here.
 */
package com.cybezo.process.share.presenter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.mvp.Presenter;
import com.cybezo.file.folderlist.common.ItemOperatorHelper;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.process.share.OwnerShareInfoActivity;
import com.cybezo.process.share.SaveItemActivity;
import com.cybezo.process.share.ShareInputActivity;
import com.cybezo.process.share.ShareManagerActivity;
import com.cybezo.process.share.SharePermissionActivity;
import com.cybezo.process.share.ShareSendActivity;
import com.cybezo.process.share.ShareV1PermissionActivity;

import java.util.ArrayList;
import java.util.List;

public class ShareRedirectorPresenter extends Presenter {

    public void startShareSend(Activity activity, ShareProcess process, String channel) {
        // Sending without preselected actors is the same as passing a null actor list.
        startShareSendWithActors(activity, process, null, channel);
    }

    public void startShareSendWithActors(Activity activity, ShareProcess process, List<ProcessActor> actors, String channel) {
        Intent intent = new Intent(activity, ShareSendActivity.class);
        intent.putExtra("process", process);
        intent.putExtra("channel", channel);
        // Only a non-empty list adds "selected_list"; each element is the actor field of a
        // ProcessActor, not the ProcessActor itself.
        if (actors != null && actors.size() > 0) {
            ArrayList selectedUsers = new ArrayList<>();
            for (ProcessActor sa : actors) {
                selectedUsers.add(sa.actor);
            }
            intent.putExtra("selected_list", selectedUsers);
        }
        activity.startActivityForResult(intent, 11);
        // The bottom-in transition is applied right after starting, so it animates this launch.
        CybezoAnimationUtils.transitionBottomIn(activity);
    }

    public void startSharePermission(Fragment fragment, DataTypes.SharedLink item, String channel) {
        Intent intent = new Intent(fragment.getActivity(), SharePermissionActivity.class);
        intent.putExtra("SharedLink", item);
        intent.putExtra("CHANNEL", channel);
        // Started from the fragment, so the result is delivered to that fragment's
        // onActivityResult rather than only to its activity.
        fragment.startActivityForResult(intent, 11);
    }

    public void startShareV1Permission(Fragment fragment, DataTypes.SharedLink item, String channel) {
        Intent intent = new Intent(fragment.getActivity(), ShareV1PermissionActivity.class);
        intent.putExtra("SharedLink", item);
        intent.putExtra("CHANNEL", channel);
        fragment.startActivityForResult(intent, 11);
    }

    public void startOwnerShareInfo(Activity activity, ShareProcess process) {
        Intent intent = new Intent(activity, OwnerShareInfoActivity.class);
        intent.putExtra("process", process);
        activity.startActivityForResult(intent, 47);
    }

    public void startShareInput(Activity activity, ShareProcess process, int input_type, String channel, String autoPassword) {
        Intent intent = new Intent(activity, ShareInputActivity.class);
        // The input type goes under "max", the channel under "action" and the automatic password
        // under "hint".
        intent.putExtra("max", input_type);
        intent.putExtra("process", process);
        intent.putExtra("action", channel);
        intent.putExtra("hint", autoPassword);
        activity.startActivityForResult(intent, 43);
    }

    public void startShareInputFromFragment(Fragment fragment, ShareProcess process, int input_type, String channel, String autoPassword) {
        Intent intent = new Intent(fragment.getActivity(), ShareInputActivity.class);
        intent.putExtra("max", input_type);
        intent.putExtra("process", process);
        intent.putExtra("action", channel);
        intent.putExtra("hint", autoPassword);
        // Same extras and request code as startShareInput, but the result is delivered to the
        // fragment.
        fragment.startActivityForResult(intent, 43);
    }

    public static void startSaveItem(BasePageInterface pageInterface, BaseItem item) {
        // A single item is wrapped in a one-element list, so both entry points reach the save
        // screen the same way.
        ArrayList<BaseItem> list = new ArrayList<>();
        list.add(item);
        ShareRedirectorPresenter.startSaveItems(pageInterface, list);
    }

    public static void startSaveItems(BasePageInterface pageInterface, ArrayList<BaseItem> items) {
        Intent intent = new Intent(pageInterface.getContext(), SaveItemActivity.class);
        // Only the ids built from the items are passed, not the item objects.
        intent.putExtra("item_type_id_list", ItemOperatorHelper.buildItemIds(items));
        pageInterface.startActivityForResult(intent, 28);
        CybezoAnimationUtils.transitionBottomIn(pageInterface.getBaseActivity());
    }

    public void startShareManager(Activity activity, BaseItem selectedItem) {
        Intent intent = new Intent(activity, ShareManagerActivity.class);
        intent.putExtra("item", selectedItem);
        // The selected item is passed under "item", and the manager slides in from the bottom like
        // the send screen.
        activity.startActivityForResult(intent, 39);
        CybezoAnimationUtils.transitionBottomIn(activity);
    }
}
