package com.cybezo.file.folderlist.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.cybezo.base.framework.BaseMixedListDataFragment;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.file.R;
import com.cybezo.file.folderlist.adapters.element.CommonElement;
import com.cybezo.file.folderlist.adapters.element.CommonElementDelegate;
import com.cybezo.file.upload.FileUploadPresenter;
import com.cybezo.file.upload.UploadType;
import com.cybezo.file.upload.listener.SimpleFileUploadHandleInterface;
import com.cybezo.model.UploadFileBeen;

import java.util.ArrayList;
import java.util.List;

/**
 * The upload entries of the home page: pictures from the album, a photo taken now, files from the
 * phone, a scanned document. The target folder is picked after the files (UploadBusinessActivity).
 */
public class HomeUploadFragment extends BaseMixedListDataFragment {
    private final List<CommonElement> entries = new ArrayList<>();
    private FileUploadPresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new FileUploadPresenter(this, new SimpleFileUploadHandleInterface(this) {
            @Override
            public void onPhotoTaken(String path) {
                FileUploadPresenter.startUploadForItem(HomeUploadFragment.this, null, new UploadFileBeen(path), UploadType.photo);
            }
        });
        entries.add(new CommonElement(getString(R.string.photo), 0, true, true));
        entries.add(new CommonElement(getString(R.string.take_camera), 0, true, true));
        entries.add(new CommonElement(getString(R.string.select_file), 0, true, true));
        entries.add(new CommonElement(getString(R.string.scan), 0, false, true));
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    protected void registerDelegates(@NonNull List<ListAdapterDelegate> delegates) {
        CommonElementDelegate delegate = new CommonElementDelegate(getContext());
        delegate.setOnItemClickListener(new ItemClickListener<CommonElement>() {
            @Override
            public void onItemClick(View view, CommonElement element, int position) {
                // position counts the rows of the whole mixed list; the entry's own place is its index here
                onEntryClick(entries.indexOf(element));
            }
        });
        delegates.add(delegate);
    }

    private void onEntryClick(int position) {
        switch (position) {
            case 0:
                FileUploadPresenter.startUploadActivity(this, null, null, UploadType.home_image);
                break;
            case 1:
                presenter.takePhotoWithPermission(this);
                break;
            case 2:
                FileUploadPresenter.startUploadActivity(this, null, null, UploadType.allfiles);
                break;
            default:
                FileUploadPresenter.startScanUpload(this, null);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected String getPageTitle() {
        return HomeUploadFragment.class.getSimpleName();
    }
}
