package com.cybezo.file.folderlist.browser;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.common.Blankpage;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.file.R;
import com.cybezo.model.item.FolderItem;

/**
 * A folder ("ItemInfo") the user may not open: its name over a notice saying so. "review_id" is
 * the review it was met in, if any.
 */
public class NoPermissionFolderFragment extends BaseFragment {
    private FolderItem folder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            folder = (FolderItem) arguments.getSerializable("ItemInfo");
        }
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        return Blankpage.create(getContext(), R.drawable.vector_type_file_no_permission, getString(R.string.yout_have_no_permission_to_access_this_folder));
    }

    @Override
    public void onActionBarReady(ActionLayoutManager manager) {
        super.onActionBarReady(manager);
        if (manager != null) {
            manager.setParams(ActionLayoutManager.Params.builder()
                    .title(folder != null ? folder.getName() : "")
                    .showBack(true)
                    .leftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!popFragment(NoPermissionFolderFragment.this) && getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    })
                    .build());
        }
    }

    @Override
    public boolean isPageAlive() {
        return true;
    }

    @Override
    protected String getPageTitle() {
        return NoPermissionFolderFragment.class.getSimpleName() + "_" + (folder != null ? folder.id : 0);
    }
}
