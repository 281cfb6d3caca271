/*
 * Shows one collection to a participant and keeps it current from two sources: the server and the
 * in-app upload queue. onCreate wires the list, registers uploadListener with
 * CollectionUploadHelper under the page name, and calls loadCollection. loadCollection fetches the
 * collection, reads the local upload records for processId, then chains into loadMyItems, so a
 * successful pull-to-refresh ends only when that second request returns. Picker results come back
 * through uploadPresenter.onActivityResult into the FileUploadHandleInterface callbacks below,
 * which either queue phone files or submit drive file ids. A finished upload for this collection,
 * or a successful drive submit, triggers a full reload.
 */
package com.cybezo.process.collection;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cybezo.R;
import com.cybezo.api.ProcessApi;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.file.folderlist.adapters.element.VerticalEmptyDelegate;
import com.cybezo.file.upload.FileUploadPresenter;
import com.cybezo.file.upload.UploadType;
import com.cybezo.file.upload.listener.FileUploadHandleInterface;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.process.CollectionItem;
import com.cybezo.model.process.CollectionProcess;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.model.space.SpaceLocation;
import com.cybezo.model.transfer.CollectionUploadRecord;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.process.collection.adapter.ParticipantCollectionInfoAdapter;
import com.cybezo.process.collection.delegate.CollectionInfoItemDelegate;
import com.cybezo.process.collection.delegate.CollectionItemDelegate;
import com.cybezo.process.collection.delegate.CollectionUploadItemDelegate;
import com.cybezo.process.collection.delegate.UploadTextDelegate;
import com.cybezo.process.collection.upload.CollectionUploadHelper;
import com.cybezo.process.collection.upload.CollectionUploadListener;
import com.cybezo.widget.view.CustomRefreshLayout;

import java.util.ArrayList;

/**
 * The page of a file collection for someone asked to hand in files: the collection, the files he
 * has handed in and those still uploading. "Upload" hands in files from the phone (uploaded in the
 * background) or from the drive (copied into the collection). Opened with "collection" or with
 * the "message" that told of it.
 */
@Route(path = "/collection/activity/ParticipantCollectionInfoActivity")
public class ParticipantCollectionInfoActivity extends BaseActionBarActivity implements FileUploadHandleInterface {

    /**
     * Read from the intent once in onCreate; a value of 0 or less makes loadCollection do nothing
     * but stop the refresh.
     */
    private long processId;
    private ParticipantCollectionInfoAdapter adapter;
    private CustomRefreshLayout refreshLayout;
    private FileUploadPresenter uploadPresenter;

    /**
     * Only onFinish compares the record's processId with this page's; the other events go straight
     * to the adapter, which receives records of any collection the helper reports.
     */
    private final CollectionUploadListener uploadListener = new CollectionUploadListener() {
        @Override
        public void onStart(CollectionUploadRecord record) {
            adapter.updateUploadRecord(record);
        }

        @Override
        public void onError(CollectionUploadRecord record, Exception e) {
            adapter.updateUploadRecord(record);
        }

        @Override
        public void onWaiting(CollectionUploadRecord record) {
            adapter.updateUploadRecord(record);
        }

        @Override
        public void onProgress(CollectionUploadRecord record) {
            adapter.updateUploadRecord(record);
        }

        @Override
        public void onFinish(CollectionUploadRecord record) {
            if (record.processId == processId) {
                // the handed-in file takes the upload's place, and the counts follow
                loadCollection();
            }
        }

        // A cancelled upload's row is removed from the list rather than updated.
        @Override
        public void onCancel(CollectionUploadRecord record) {
            adapter.removeUploadRecord(record);
        }

        @Override
        public void onPause(CollectionUploadRecord record) {
            adapter.updateUploadRecord(record);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_recyclerview_loading_layout_v2);
        // Must be set before loadCollection below, which returns early while processId is 0 or
        // less.
        processId = CollectionInfoSupport.processId(getIntent());
        uploadPresenter = new FileUploadPresenter(this, this);
        refreshLayout = (CustomRefreshLayout) findViewById(R.id.refresh_layout);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);

        // Each delegate draws one kind of row; UploadTextDelegate draws the count heading over the
        // handed-in files.
        adapter = new ParticipantCollectionInfoAdapter(this);
        adapter.addDelegate(new CollectionInfoItemDelegate(this));
        adapter.addDelegate(new UploadTextDelegate(this));
        adapter.addDelegate(new CollectionItemDelegate(this, false));
        adapter.addDelegate(new CollectionUploadItemDelegate(this));
        adapter.addDelegate(new VerticalEmptyDelegate(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ListDividerItemDecoration(this));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCollection();
            }
        });
        // Registered before the first load so that upload events arriving during it still reach
        // the adapter; the key must match the one removed in onDestroy.
        CollectionUploadHelper.INSTANCE.addListener(getPageName(), uploadListener);
        loadCollection();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters under the same page name used in onCreate.
        CollectionUploadHelper.INSTANCE.removeListener(getPageName());
    }

    private void loadCollection() {
        // No valid collection id: stop the spinner so a pull-to-refresh does not hang, and skip
        // the request.
        if (processId <= 0) {
            refreshLayout.finishRefresh();
            return;
        }
        NetEngine.request(ProcessApi.getCollectionInfo(processId)).enqueue(new NetCallBack<DataTypes.CollectionInfoResponse>() {
            @Override
            public void onSuccess(DataTypes.CollectionInfoResponse response) {
                // A missing process leaves the previous one in the adapter; the action bar is
                // rebuilt only when a process arrives, because the Upload button depends on its
                // state.
                if (response.process != null) {
                    adapter.setCollectionProcess(response.process);
                    initActionContent();
                }
                // Pending uploads are read locally from CollectionUploadHelper on each load, then
                // the handed-in files are fetched in a second request; the refresh spinner keeps
                // running until that one ends.
                adapter.setUploadRecords(CollectionUploadHelper.INSTANCE.getRecordsByProcess(processId), true);
                loadMyItems();
            }

            @Override
            public void onError(Exception e) {
                refreshLayout.finishRefresh();
                handleException(e);
            }
        });
    }

    /**
     * Loads the files the user has handed in: those of his own participant entry.
     */
    private void loadMyItems() {
        // The second argument is null here; the response is narrowed to the signed-in user
        // locally, by id.
        NetEngine.request(ProcessApi.getActorsWithItems(processId, null)).enqueue(new NetCallBack<DataTypes.CollectionActorsWithItems>() {
            @Override
            public void onSuccess(DataTypes.CollectionActorsWithItems response) {
                refreshLayout.finishRefresh();
                // Example: three actor groups where only the second has an actor id equal to me
                // and two items gives mine of size 2. A group whose actor, its user or its item
                // list is null is skipped; with no match the adapter gets an empty list.
                ArrayList<CollectionItem> mine = new ArrayList<>();
                long me = AppDataCache.getUserInfo().getId();
                if (response.items != null) {
                    for (DataTypes.ActorWithItems group : response.items) {
                        ProcessActor actor = group.getCollectionActor();
                        if (actor != null && actor.actor != null && actor.actor.getId() == me && group.process_items != null) {
                            mine.addAll(group.process_items);
                        }
                    }
                }
                adapter.setCollectionItems(mine);
            }

            @Override
            public void onError(Exception e) {
                refreshLayout.finishRefresh();
                handleException(e);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // uploadPresenter was built with this activity as its handler, so what the user picked
        // arrives in the callbacks below.
        uploadPresenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Files from the phone upload into the collection in the background.
     */
    @Override
    public void onFilesPicked(ArrayList<UploadFileBeen> files) {
        if (files == null) {
            return;
        }
        // Each file becomes its own upload record; the list is then refreshed from the helper so
        // the new rows appear before any progress event.
        for (UploadFileBeen file : files) {
            CollectionUploadHelper.INSTANCE.enqueue(processId, file);
        }
        adapter.setUploadRecords(CollectionUploadHelper.INSTANCE.getRecordsByProcess(processId), true);
    }

    /**
     * Files from the drive are copied into the collection.
     */
    @Override
    public void onFileItemsSelected(ArrayList<FileItem> fileItems) {
        if (fileItems == null || fileItems.isEmpty()) {
            return;
        }
        // Only the ids are sent; e.g. two selected items with ids 7 and 9 become {7, 9}.
        long[] ids = new long[fileItems.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = fileItems.get(i).id;
        }
        // The server does the copy, so nothing is queued in CollectionUploadHelper; on success the
        // page reloads to show the new handed-in files.
        NetEngine.request(ProcessApi.submitCollection(processId, ids, true)).enqueue(new NetCallBack<DataTypes.CollectionUploadResponse>() {
            @Override
            public void onSuccess(DataTypes.CollectionUploadResponse response) {
                MessageToast.showResText(ParticipantCollectionInfoActivity.this, R.string.collection_upload_completed);
                loadCollection();
            }

            @Override
            public void onError(Exception e) {
                handleException(e);
            }
        });
    }

    @Override
    public void onPhotoTaken(String path) {
        if (path == null) {
            return;
        }
        // A taken photo is sent down the same path as a single picked phone file.
        ArrayList<UploadFileBeen> files = new ArrayList<>();
        files.add(new UploadFileBeen(path));
        onFilesPicked(files);
    }

    @Override
    public void onFolderSelected(SpaceLocation spaceLocation) {
    }

    @Override
    public boolean initActionContent() {
        // Also called from loadCollection once the process arrives, so it can run both before and
        // after the process is known.
        ActionLayoutManager manager = getActionLayoutManager();
        if (manager == null) {
            return false;
        }
        // The adapter null check lets this run before onCreate creates the adapter; with no
        // process the title is the generic string and no Upload button is shown.
        CollectionProcess process = adapter != null ? adapter.getCollectionProcess() : null;
        ActionLayoutManager.Params.Builder builder = ActionLayoutManager.Params.builder()
                .title(process != null ? process.name : getString(R.string.menu_collection_message))
                .showBack(true);
        // Upload is offered only while the collection is valid, open and not expired; e.g. a
        // closed collection gets only the title and back button.
        if (process != null && process.is_valid && !process.is_closed && !process.is_expired) {
            builder.rightText(getString(R.string.upload)).rightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileUploadPresenter.openPicker(ParticipantCollectionInfoActivity.this, R.string.upload, UploadType.collection_upload);
                }
            });
        }
        manager.setParams(builder.build());
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() to play the slide-down exit.
        CybezoAnimationUtils.transitionBottomOut(this);
    }

    @Override
    public String getPageName() {
        return ParticipantCollectionInfoActivity.class.getSimpleName();
    }
}
