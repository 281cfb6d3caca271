/*
 * Screen shown after external files were chosen, where the user picks where they go. It reads the
 * CAN_BACK flag and the selected items from its arguments, and closes the activity when there are
 * no items. setupTabs builds the target tabs from the file count and puts the files in a child
 * SelectedFilesFragment. Once that child exists, renames made in it are what getSelectedFiles
 * returns. The upload methods pass those files to ExternalUploadProsenter, which is built with
 * this fragment as its view. onLocationSuccess and onLocationError then close the screen or drop a
 * failed recent location.
 */
package com.cybezo.file.upload.external;

import android.arch.lifecycle.Lifecycle;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ViewSwitcher;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.dialog.toast.ToastType;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.exception.ExpectedExceptionHandler;
import com.cybezo.base.item.BaseItemHolder;
import com.cybezo.base.tab.TabLayoutManager;
import com.cybezo.base.tab.TabManageInterface;
import com.cybezo.file.R;
import com.cybezo.file.upload.FileUploadPresenter;
import com.cybezo.file.upload.external.common.OnFileBeenRenameListener;
import com.cybezo.file.upload.external.common.RecentLocationFragment;
import com.cybezo.file.upload.external.common.SelectedFilesFragment;
import com.cybezo.file.upload.external.common.UploadNewVersioFragment;
import com.cybezo.file.upload.external.common.UploadToFolderFragment;
import com.cybezo.file.upload.external.processor.ExternalUploadProsenter;
import com.cybezo.file.upload.external.processor.IExternalUploadView;
import com.cybezo.file.upload.listener.SimpleFileUploadHandleInterface;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.space.SpaceLocation;
import com.cybezo.net.NetworkException;
import com.cybezo.widget.tablayout.CustomTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件被选中后进入进行上传
 */
public class SelectAndUploadFragment extends BaseFragment implements TabManageInterface, ExternalUploadManager, IExternalUploadView {

    /**
     * Built in setupTabs; onTabSelected and the upload button's click handler both read it.
     */
    TabLayoutManager tabLayoutManager;
    private CustomTabLayout tabLayout;
    private ExternalUploadProsenter uploadProcessor;
    Button uploadButton;
    private ViewSwitcher switcher;
    private SelectedFilesFragment selectedFilesFragment;

    /**
     * Raw List because the interface is satisfied by delegating to the typed getSelectedFiles.
     */
    @Override
    public List getUploadFiles() {
        return getSelectedFiles();
    }

    /**
     * The constant names are the tab tags, so onTabSelected can map a tab back with valueOf.
     */
    enum Tab {
        upload_target,
        upload_newversion
    }

    /**
     * Chooses the action bar's left label: "last step" when true, "cancel" otherwise; it stays
     * false without arguments.
     */
    private boolean canBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null)
            canBack = bundle.getBoolean("CAN_BACK");
        presenter = new FileUploadPresenter(this, new SimpleFileUploadHandleInterface(SelectAndUploadFragment.this));
        // With null arguments or no selected items, the activity is finished early and
        // uploadProcessor is never created.
        boolean ready = bundle != null && FileUploadPresenter.hasSelectedItems(bundle);
        if (!ready) {
            MessageToast.showText(getContext(), getString(R.string.exception_data_source_get_fail));
            getActivity().finish();
            return;
        }

        uploadProcessor = new ExternalUploadProsenter(this, this);
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_externsion_upload, null);
        tabLayout = (CustomTabLayout) rootView.findViewById(R.id.tab_layout);
        switcher = (ViewSwitcher) rootView.findViewById(R.id.switcher);
        uploadButton = (Button) rootView.findViewById(R.id.btn_upload);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is a string resource id that setupTabs sets before the view is returned,
                // so it is present by the first click. "Next" ends this step with a transition,
                // "cancel" closes the activity, and any other value reselects the current tab.
                int tag = (int) v.getTag();
                if (tag == R.string.next) {
                    getBaseActivity().supportFinishAfterTransition();
                    return;
                } else if (tag == R.string.cancel) {
                    getActivity().finish();
                    return;
                }
                tabLayoutManager.selectTab(tabLayoutManager.getSelectedTabInfo().tag);
            }
        });
        setupTabs();
        return rootView;
    }

    private void setupTabs() {

        ArrayList<UploadFileBeen> files = getSelectedFiles();
        Bundle bundle = getArguments();
        tabLayoutManager = new TabLayoutManager(getActivity(), tabLayout, R.id.tab_container);
        // More than one file shows switcher child 1 and only the new-file tab. One file shows
        // child 0 and adds the new-version tab, so with 3 files there is one tab and with 1 file
        // there are two.
        if (files.size() > 1) {
            switcher.setDisplayedChild(1);
            tabLayoutManager.addTab(Tab.upload_target.name(), getString(R.string.update_new_file), UploadToFolderFragment.class, bundle);
        } else {
            switcher.setDisplayedChild(0);
            tabLayoutManager.addTab(Tab.upload_target.name(), getString(R.string.update_new_file), UploadToFolderFragment.class, bundle);
            tabLayoutManager.addTab(Tab.upload_newversion.name(), getString(R.string.update_new_version), UploadNewVersioFragment.class, bundle);
        }

        tabLayoutManager.selectTab(Tab.upload_target.name());
        // Matches the initially selected upload_target tab; onTabSelected keeps the tag in step
        // afterwards.
        uploadButton.setTag(R.string.next);
        tabLayoutManager.setupWith(getSupportFragmentManager());
        tabLayoutManager.addOnTabSelectedListener(new CustomTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(CustomTabLayout.Tab tab) {
                // valueOf would throw on an unknown name, but every tab added above uses an enum
                // name as its tag.
                Tab type = Tab.valueOf((String) tab.getTag());
                switch (type) {
                    case upload_target:
                        uploadButton.setTag(R.string.next);
                        break;
                    default:
                        uploadButton.setTag(R.string.cancel);
                        break;
                }
            }

            @Override
            public void onTabUnselected(CustomTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(CustomTabLayout.Tab tab) {

            }
        });

        // The child gets the files under "selectedFiles". The field is set before the transaction
        // runs, and commit is asynchronous, so getSelectedFiles reads from the child from here on.
        Bundle selectedBundle = new Bundle();
        selectedBundle.putSerializable("selectedFiles", files);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        selectedFilesFragment = new SelectedFilesFragment();
        ft.replace(R.id.selected_files, selectedFilesFragment.withArguments(selectedBundle));
        ft.commit();

        // After every rename the upload button is enabled only while each file has a non-empty
        // name.
        selectedFilesFragment.setOnFileBeenRenameListener(new OnFileBeenRenameListener() {

            @Override
            public void onFileRenamed(UploadFileBeen fileBeen) {
                BaseItemHolder.setViewEnabled(allFilesNamed(), uploadButton);
            }
        });

    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so one unnamed file returns false; an empty list
     * returns true.
     */
    final boolean allFilesNamed() {
        for (UploadFileBeen selectedFile : getSelectedFiles()) {
            if (TextUtils.isEmpty(selectedFile.getName()))
                return false;
        }
        return true;
    }

    public ArrayList<UploadFileBeen> getSelectedFiles() {
        // Before setupTabs creates the child fragment, the list comes straight from the arguments;
        // after that it comes from the child, so renamed names are included.
        return selectedFilesFragment == null ? FileUploadPresenter.getSelectedItems(getArguments()) : selectedFilesFragment.getFiles();
    }

    @Override
    public TabLayoutManager getTabLayoutManager() {
        return tabLayoutManager;
    }


    @Override
    public void uploadToLocation(SpaceLocation spaceLocation) {
        // Every selected file goes to the location.
        uploadProcessor.upload(spaceLocation, getSelectedFiles());
    }

    FileUploadPresenter presenter = null;

    @Override
    public void uploadToFolder(FileItem folderItem) {
        // A null or empty list does nothing; otherwise only the first file is sent to the folder
        // item.
        ArrayList<UploadFileBeen> files = getSelectedFiles();
        if (files == null || files.isEmpty())
            return;
        uploadProcessor.upload(folderItem, files.get(0));
    }

    @Override
    public void onLocationSuccess(SpaceLocation folder) {
        // A null folder leaves the screen open; any other result closes it with a transition.
        if (folder != null) {
            getBaseActivity().supportFinishAfterTransition();
        }
    }

    @Override
    public void onLocationError(SpaceLocation spaceLocation, Exception exception) {
        BaseActivity ctx = getBaseActivity();
        // Callbacks arriving once the fragment is below CREATED are ignored so no views or toasts
        // are touched.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED))
            return;
        // The failed location is removed from the recent list. Missing, invalid or access-denied
        // targets show a "choose again" toast, a permission error shows its own toast, and
        // anything else goes to handleException. Without the recent fragment nothing is shown.
        RecentLocationFragment fragment = (RecentLocationFragment) getSupportFragmentManager().findFragmentById(R.id.recentLocation);
        if (fragment != null) {
            fragment.removeLocation(spaceLocation);
            NetworkException.NetExcep expected = ExpectedExceptionHandler.getExceptionType(exception);
            if (expected == NetworkException.NetExcep.action_validation_error || expected == NetworkException.NetExcep.resource_not_found
                    || expected == NetworkException.NetExcep.resource_access_denied) {
                ctx.showToast(getString(R.string.file_not_exist_and_rechoose), ToastType.info);
            } else if (expected == NetworkException.NetExcep.action_permission_denied) {
                ctx.showToast(getString(R.string.no_permission_and_rechoose), ToastType.info);
            } else
                handleException(exception);
        }
    }

    @Override
    public void onActionBarReady(ActionLayoutManager manager) {
        super.onActionBarReady(manager);
        if (manager != null)
            manager.setParams(ActionLayoutManager.Params.builder().leftText(getString(canBack ? R.string.last_step : R.string.cancel)).leftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getBaseActivity().supportFinishAfterTransition();
                }
            }).title(getString(R.string.upload_to_cybezo)).build());
    }


    @Override
    protected String getPageTitle() {
        return SelectAndUploadFragment.class.getSimpleName();
    }

    /**
     * Always true, whatever the fragment's state.
     */
    @Override
    public boolean isPageAlive() {
        return true;
    }
}
