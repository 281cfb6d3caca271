package com.cybezo.file.folderlist.foldergoto;

import android.support.v4.app.FragmentManager;

import com.cybezo.base.framework.BaseActivity;
import com.cybezo.file.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The go-to drop-down for picking a location: the same places, under a "select location" title.
 */
public class GoToPageSelectOptionDialog extends GoToPageOptionDialog {

    public GoToPageSelectOptionDialog(BaseActivity activity, FragmentManager fragmentManager, int totalCount, ArrayList<Serializable> list, boolean selectMode) {
        super(activity, fragmentManager, totalCount, list, selectMode);
    }

    @Override
    protected String getTitle() {
        return getResString(R.string.select_location);
    }
}
