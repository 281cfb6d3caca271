/*
 * Runs the contact page's network calls and reports each result through the
 * IContactDetailManagerView given at construction. Every request is enqueued on NetEngine, so
 * callbacks arrive later and possibly off the UI thread, which is why the view implementation
 * posts its updates. On failure, errors go to the base class handleError before any view callback
 * runs.
 */
package com.cybezo.contacts.detail.user;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.cybezo.api.Bookmark_UserApi;
import com.cybezo.api.UserApi;
import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.model.DataTypes;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.UserDetail;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;

public class ContactDetailPresenter extends BaseEventPresenter {
    IContactDetailManagerView view;

    public ContactDetailPresenter(@NonNull BasePageInterface basePageInterface, IContactDetailManagerView view) {
        super(basePageInterface);
        this.view = view;
    }

    /**
     * On success reports the contact as marked; on failure, after handleError, reports the earlier
     * unmarked state.
     */
    public void markUser(final long userId) {
        NetEngine.request(Bookmark_UserApi.addUserBookmark(userId))
                .enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
                    @Override
                    public void onSuccess(DataTypes.SimpleResponse response) {
                        view.onMarkChanged(userId, true);
                    }
                    @Override
                    public void onError(Exception e) {
                        handleError(e);
                        view.onMarkChanged(userId, false);
                    }
                });
    }

    /**
     * Mirror of markUser: success reports unmarked, and failure reports marked again after
     * handleError.
     */
    public void unmarkUser(final long userId) {
        NetEngine.request(Bookmark_UserApi.deleteUserBookmark(userId))
                .enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
                    @Override
                    public void onSuccess(DataTypes.SimpleResponse response) {
                        view.onMarkChanged(userId, false);
                    }
                    @Override
                    public void onError(Exception e) {
                        handleError(e);
                        view.onMarkChanged(userId, true);
                    }
                });
    }

    /**
     * Fetches the bookmarked user list and passes its users to onMarkedListLoaded.
     */
    public void loadMarkedUsers() {
        NetEngine.request(Bookmark_UserApi.getUserBookmarkList()).enqueue(new NetCallBack<DataTypes.UserMarkedListResponse>() {
            @Override
            public void onSuccess(DataTypes.UserMarkedListResponse userList) {
                view.onMarkedListLoaded(userList.users);
            }
            @Override
            public void onError(Exception e) {
                handleError(e);
            }
        });
    }

    /**
     * Passes the fetched bundle's user to onContactLoaded; folderId is sent as given, -1 when the
     * page had none.
     */
    public void loadUser(long userId, long folderId) {
        NetEngine.request(UserApi.getUserDetail(userId, folderId)).enqueue(new NetCallBack<DataTypes.UserDetailBundle>() {
            @Override
            public void onSuccess(DataTypes.UserDetailBundle bundle) {
                view.onContactLoaded(bundle.user);
            }
            @Override
            public void onError(Exception e) {
                handleError(e);
            }
        });
    }

    /**
     * Requests the contact's avatar at 80 dp square, converted to pixels for this context, through
     * the shared image loader.
     */
    public void loadAvatar(Contact contact) {
        ImageLoaderHelper.getInstance(getContext()).loadUserAvatar(contact.getProfile_pic_key(), contact.getId(),
                SystemHelper.dpToPx(getContext(), 80.0F), SystemHelper.dpToPx(getContext(), 80.0F), new ImageLoaderHelper.BitmapCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
            }
            @Override
            public void onFail() {
            }
        });
    }
}
