package com.cybezo.file.folderlist.folderpage;

import com.cybezo.model.AppDataCache;
import com.cybezo.model.user.UserInfo;

/**
 * The space of an enterprise share client ("Qiyu"): the user's own space titled with the
 * enterprise's name.
 */
public class QiyuFolderFragment extends PersonalFolderFragment {

    @Override
    protected String getSpaceTitle() {
        UserInfo user = AppDataCache.getUserInfo();
        if (user != null && user.getEnterprise() != null && user.getEnterprise().getName() != null) {
            return user.getEnterprise().getName();
        }
        return super.getSpaceTitle();
    }
}
