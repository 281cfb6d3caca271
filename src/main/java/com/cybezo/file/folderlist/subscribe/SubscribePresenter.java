package com.cybezo.file.folderlist.subscribe;

import android.support.annotation.NonNull;

import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.file.R;
import com.cybezo.file.folderlist.common.ItemOperatorHelper;
import com.cybezo.model.coredata.FileFolderService;
import com.cybezo.model.item.BaseItem;
import com.cybezo.net.scene.NetCallBack;

/**
 * Subscribes to (follows) the changes of a file or folder, or ends the subscription, from the
 * "subscribe"/"unsubscribe" entries of the item menu.
 */
public class SubscribePresenter extends BaseEventPresenter {

    /**
     * Told when the server has accepted a subscription change; item carries the new state.
     */
    public interface SubscribeUpdateSuc {
        void subscribeSuc(boolean isSubscribe, BaseItem item);
    }

    private SubscribeUpdateSuc subscribeUpdateListener;

    public SubscribePresenter(@NonNull BasePageInterface page) {
        super(page);
    }

    public void setSubscribeUpdateListener(SubscribeUpdateSuc listener) {
        this.subscribeUpdateListener = listener;
    }

    /**
     * Claims the subscribe entries of an item's menu.
     */
    public boolean handleMenuAction(BaseItem item, String key) {
        if (getStringRes(R.string.subscribe).equals(key)) {
            subscribe(item, true);
            return true;
        } else if (getStringRes(R.string.unSubscribe).equals(key)) {
            subscribe(item, false);
            return true;
        }
        return false;
    }

    /**
     * Asks the server to start (subscribe true) or end the subscription of item.
     */
    public void subscribe(final BaseItem item, final boolean subscribe) {
        NetCallBack<Boolean> callBack = new NetCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                if (success == null || !success) {
                    return;
                }
                item.is_follow = subscribe;
                FileFolderService.getInstance().replace(item);
                if (subscribeUpdateListener != null) {
                    subscribeUpdateListener.subscribeSuc(subscribe, item);
                }
            }

            @Override
            public void onError(Exception e) {
                handleError(e);
            }
        };
        ItemOperatorHelper helper = ItemOperatorHelper.getInstance(getContext());
        if (subscribe) {
            helper.followItem(item, callBack);
        } else {
            helper.unfollowItem(item, callBack);
        }
    }
}
