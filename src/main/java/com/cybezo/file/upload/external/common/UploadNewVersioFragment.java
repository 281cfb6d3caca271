/*
 * Shows one tappable row that opens the file picker with this fragment as the starting page. The
 * picker's result comes back through onActivityResult to the FileUploadPresenter made in onCreate,
 * and its handler passes the first picked file to the upload manager. The manager is whichever of
 * the parent fragment or the activity implements ExternalUploadManager, looked up when a file
 * arrives, not when the fragment is created.
 */
package com.cybezo.file.upload.external.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.base.framework.BaseFragment;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.file.R;
import com.cybezo.file.upload.FileUploadPresenter;
import com.cybezo.file.upload.external.ExternalUploadManager;
import com.cybezo.file.upload.listener.SimpleFileUploadHandleInterface;
import com.cybezo.model.item.FileItem;

import java.util.ArrayList;

/**
 * Tab "upload as a new version": the user picks one file of the cloud drive (FileSelectActivity),
 * and the selected file is uploaded as its new version by the host (ExternalUploadManager).
 */
public class UploadNewVersioFragment extends BaseFragment {
    private FileUploadPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made in onCreate, before any view exists, so it is there whenever onActivityResult is
        // called on this fragment.
        presenter = new FileUploadPresenter(this, new SimpleFileUploadHandleInterface(this) {
            @Override
            public void onFileItemsSelected(ArrayList<FileItem> fileItems) {
                ExternalUploadManager manager = findUploadManager();
                // Only the first item is used; a null or empty list, or no manager found, does
                // nothing, so no upload is started.
                if (manager != null && fileItems != null && !fileItems.isEmpty()) {
                    manager.uploadToFolder(fileItems.get(0));
                }
            }
        });
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        int padding = SystemHelper.dpToPx(getContext(), 16f);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView select = new TextView(getContext());
        select.setText(R.string.select_file);
        select.setTextSize(15);
        select.setGravity(Gravity.CENTER_VERTICAL);
        select.setPadding(padding, padding, padding, padding);
        select.setTextColor(ContextCompat.getColor(getContext(), R.color.application_theme_color));
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This fragment is passed as the page that starts the picker, which is why
                // onActivityResult below has to forward the result.
                FileUploadPresenter.openFileSelect(UploadNewVersioFragment.this, null, null, false);
            }
        });
        layout.addView(select, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /**
     * The parent fragment is checked first, so a tab inside a host fragment reports to it even
     * when the activity also implements ExternalUploadManager; null when neither does.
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
        // Forwarded for every request code; without this the presenter does not see the picker's
        // result.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected String getPageTitle() {
        return UploadNewVersioFragment.class.getSimpleName();
    }
}
