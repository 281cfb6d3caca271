/*
 * Reads the file list from the arguments in onCreate, then builds a RecyclerView whose adapter
 * takes that list and shows two kinds of rows: file rows and an expand/collapse element. Each
 * bound file row gets a new listener that forwards name edits to whatever rename listener is set
 * when the edit happens, so setOnFileBeenRenameListener may be called before or after the view
 * exists. getFiles reads from the adapter once it exists and from the argument list before that.
 */
package com.cybezo.file.upload.external.common;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.base.framework.BaseFragment;
import com.cybezo.difflist.DelegateViewBindFilter;
import com.cybezo.file.folderlist.adapters.element.ExpandElement;
import com.cybezo.file.folderlist.adapters.element.ExpandElementDelegate;
import com.cybezo.file.upload.external.adapter.ExternsionDelegateAdapter;
import com.cybezo.file.upload.external.adapter.ExternsionFileItemDelegate;
import com.cybezo.file.upload.external.adapter.ExtersionUploadItemHolder;
import com.cybezo.model.UploadFileBeen;

import java.util.ArrayList;

/**
 * The files about to be uploaded ("selectedFiles"), each with its name editable; a long list
 * starts collapsed to its first rows with an expand footer. Name edits go to the rename listener.
 */
public class SelectedFilesFragment extends BaseFragment {
    /**
     * Starts as an empty list so the adapter and getFiles still work when no "selectedFiles"
     * argument was given.
     */
    private ArrayList<UploadFileBeen> files = new ArrayList<>();
    private ExternsionDelegateAdapter adapter;
    private OnFileBeenRenameListener renameListener;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Missing arguments or a missing key keep the empty list; the cast expects the value to
        // have been stored as an ArrayList of UploadFileBeen.
        if (arguments != null && arguments.getSerializable("selectedFiles") != null) {
            files = (ArrayList<UploadFileBeen>) arguments.getSerializable("selectedFiles");
        }
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ExternsionDelegateAdapter(getContext(), files);
        ExternsionFileItemDelegate fileDelegate = new ExternsionFileItemDelegate(getContext());
        fileDelegate.setViewBindFilter(new DelegateViewBindFilter<UploadFileBeen>() {
            @Override
            public void onBindView(UploadFileBeen item, int position, RecyclerView.ViewHolder holder) {
                ((ExtersionUploadItemHolder) holder).setRenameListener(new OnFileBeenRenameListener() {
                    @Override
                    public void onFileRenamed(UploadFileBeen fileBeen) {
                        // Read when the edit happens, not when the row is bound, so a listener set
                        // later still gets edits; with none set, the edit is not passed on.
                        if (renameListener != null) {
                            renameListener.onFileRenamed(fileBeen);
                        }
                    }
                });
            }
        });
        adapter.addDelegate(fileDelegate);
        adapter.addDelegate(new ExpandElementDelegate(getContext()) {
            @Override
            public void onItemClick(View view, ExpandElement element, int position) {
                // The element's own expand flag chooses the action, so the same footer toggles
                // between the full list and the first rows.
                if (element.expand) {
                    adapter.collapse();
                } else {
                    adapter.expand();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Called after both delegates are added, so the first layout already shows the list
        // collapsed.
        adapter.collapse();
        return recyclerView;
    }

    /**
     * The files with the names as edited.
     */
    public ArrayList<UploadFileBeen> getFiles() {
        // Before createContentView runs there is no adapter, so the argument list is returned as
        // it came, without any edits.
        return adapter != null ? adapter.getFiles() : files;
    }

    public void setOnFileBeenRenameListener(OnFileBeenRenameListener listener) {
        this.renameListener = listener;
    }

    @Override
    protected String getPageTitle() {
        return SelectedFilesFragment.class.getSimpleName();
    }
}
