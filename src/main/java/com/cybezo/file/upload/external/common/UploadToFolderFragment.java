/*
 * Builds a vertical layout: a weighted container for the recent locations, a row that opens the
 * folder selector, and an upload button. The recent-locations fragment is added through the host's
 * fragment manager, not this fragment's own, so the host can find it by R.id.recentLocation. The
 * upload button takes the location picked there and falls back to the folder selector when there
 * is none. A folder picked in the selector returns through onActivityResult to the presenter's
 * handler; both paths end in uploadToLocation on the parent fragment or activity that implements
 * ExternalUploadManager.
 */
package com.cybezo.file.upload.external.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.file.R;
import com.cybezo.file.upload.FileUploadPresenter;
import com.cybezo.file.upload.external.ExternalUploadManager;
import com.cybezo.file.upload.listener.SimpleFileUploadHandleInterface;
import com.cybezo.model.space.SpaceLocation;

/**
 * Tab "upload as new files": the recently used locations (RecentLocationFragment, under
 * R.id.recentLocation in the host page's fragment manager, where the host looks for it) with an
 * upload button for the picked one, and a row opening the folder selector to upload somewhere
 * else. The upload itself is the host's (ExternalUploadManager).
 */
public class UploadToFolderFragment extends BaseFragment {
    private FileUploadPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handler for the folder selector's result; when no manager is found, the picked folder is
        // dropped.
        presenter = new FileUploadPresenter(this, new SimpleFileUploadHandleInterface(this) {
            @Override
            public void onFolderSelected(SpaceLocation location) {
                ExternalUploadManager manager = findUploadManager();
                if (manager != null) {
                    manager.uploadToLocation(location);
                }
            }
        });
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        int padding = SystemHelper.dpToPx(getContext(), 16f);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        FrameLayout recent = new FrameLayout(getContext());
        recent.setId(R.id.recentLocation);
        // Height 0 with weight 1 lets the recent list take whatever space the row and button
        // leave.
        layout.addView(recent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        TextView other = new TextView(getContext());
        other.setText(R.string.select_location);
        other.setTextSize(15);
        other.setGravity(Gravity.CENTER_VERTICAL);
        other.setPadding(padding, padding, padding, padding);
        other.setTextColor(ContextCompat.getColor(getContext(), R.color.application_theme_color));
        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened with this fragment as the starting page, so the result comes back to
                // onActivityResult here.
                FileUploadPresenter.openFolderSelect(UploadToFolderFragment.this, false);
            }
        });
        layout.addView(other, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button upload = new Button(getContext());
        upload.setText(R.string.upload);
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadToRecentLocation();
            }
        });
        LinearLayout.LayoutParams uploadParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        uploadParams.setMargins(padding, 0, padding, padding);
        layout.addView(upload, uploadParams);
        return layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Checked so a recreated view, or a host that already holds one, does not get a second
        // RecentLocationFragment; passing false lists only places a file can be saved in, leaving
        // out department roots.
        if (hostFragmentManager().findFragmentById(R.id.recentLocation) == null) {
            hostFragmentManager().beginTransaction()
                    .replace(R.id.recentLocation, RecentLocationFragment.newInstance(false))
                    .commit();
        }
    }

    /**
     * The fragment manager of the page hosting this tab, which finds the recent locations by id.
     */
    private android.support.v4.app.FragmentManager hostFragmentManager() {
        // Inside a parent fragment the container is looked up through the parent's child manager;
        // otherwise through the manager that holds this fragment.
        Fragment parent = getParentFragment();
        return parent != null ? parent.getChildFragmentManager() : getFragmentManager();
    }

    private void uploadToRecentLocation() {
        // Anything other than a RecentLocationFragment under that id, or nothing at all, counts as
        // no location picked.
        Fragment fragment = hostFragmentManager().findFragmentById(R.id.recentLocation);
        SpaceLocation location = fragment instanceof RecentLocationFragment ? ((RecentLocationFragment) fragment).getSelectedLocation() : null;
        if (location == null) {
            // No recent location: the user picks one.
            MessageToast.showText(getContext(), getString(R.string.select_location));
            FileUploadPresenter.openFolderSelect(this, false);
            return;
        }
        ExternalUploadManager manager = findUploadManager();
        // With no manager in the parent or the activity, the tap does nothing.
        if (manager != null) {
            manager.uploadToLocation(location);
        }
    }

    /**
     * Parent fragment first, then the activity, the same order the new-version tab uses; null when
     * neither implements ExternalUploadManager.
     */
    private ExternalUploadManager findUploadManager() {
        if (getParentFragment() instanceof ExternalUploadManager) {
            return (ExternalUploadManager) getParentFragment();
        }
        return getActivity() instanceof ExternalUploadManager ? (ExternalUploadManager) getActivity() : null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded for every request code so the presenter gets the folder selector's result and
        // can call onFolderSelected.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected String getPageTitle() {
        return UploadToFolderFragment.class.getSimpleName();
    }
}
