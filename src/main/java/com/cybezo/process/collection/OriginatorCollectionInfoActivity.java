/*
 * Loads the page in three chained requests: the collection info, then its actors split into
 * finished and unfinished, then the items of the finished actors one page of ids at a time. All of
 * this data is held by the adapter. Pull to refresh, a saved edit and a successful close restart
 * the chain from the collection info. A request counter discards item replies that a newer item
 * load has overtaken, and a flag blocks extra next-page loads while one is running. The tabs
 * switch the adapter between finished actors with their items and unfinished actors, and the menus
 * edit, close or remove an actor through ProcessApi.
 */
package com.cybezo.process.collection;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.file.folderlist.adapters.element.VerticalEmptyDelegate;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.CollectionProcess;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.process.collection.adapter.OriginatorCollectionInfoAdapter;
import com.cybezo.process.collection.delegate.CollectionFinishedUserDelegate;
import com.cybezo.process.collection.delegate.CollectionInfoItemDelegate;
import com.cybezo.process.collection.delegate.CollectionItemDelegate;
import com.cybezo.process.collection.delegate.CollectionUnfinishedUserDelegate;
import com.cybezo.process.collection.delegate.TabLayoutDelegate;
import com.cybezo.widget.view.CustomRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The page of a file collection for the one who started it: the collection, then who has handed
 * in files (with their files, a few people at a time as the list is scrolled) and who has not.
 * "More" edits or closes the collection. Opened with "collection" (and the folder, "item") or
 * with the "message" that told of it.
 */
@Route(path = "/collection/activity/OriginatorCollectionInfoActivity")
public class OriginatorCollectionInfoActivity extends BaseActionBarActivity {
    /**
     * Request code for the edit page. Only a RESULT_OK answer reloads.
     */
    private static final int REQUEST_EDIT = 47;

    /**
     * Read from the "collection" extra or from the "message" extra, and -1 when neither names one,
     * in which case loadCollection loads nothing.
     */
    private long processId;
    private BaseItem item;
    private OriginatorCollectionInfoAdapter adapter;
    private CustomRefreshLayout refreshLayout;
    /**
     * Set while an item page is being fetched. It blocks only later pages: a page 1 request always
     * goes out.
     */
    private boolean loadingItems;
    /**
     * Counts item requests. Each reply compares its own number with this value, so only the newest
     * request's reply is applied.
     */
    private int itemsRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_recyclerview_loading_layout_v2);
        processId = CollectionInfoSupport.processId(getIntent());
        item = (BaseItem) getIntent().getSerializableExtra("item");
        refreshLayout = (CustomRefreshLayout) findViewById(R.id.refresh_layout);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);

        adapter = new OriginatorCollectionInfoAdapter(this);
        adapter.addDelegate(new CollectionInfoItemDelegate(this));
        TabLayoutDelegate tabDelegate = new TabLayoutDelegate(this);
        tabDelegate.setTabVisible(true);
        tabDelegate.setOnTabClickListener(new TabLayoutDelegate.OnTabClickListener() {
            @Override
            public void onTabClick(View view, TabLayoutDelegate.Element.Tab tab, int position) {
                // tab 0: who handed in, with their files; tab 1: who has not yet
                if (position == 0) {
                    adapter.rebuildWithItems();
                } else {
                    adapter.rebuildWithActors();
                }
            }
        });
        adapter.addDelegate(tabDelegate);
        ItemClickListener<ProcessActor> actorMenu = new ItemClickListener<ProcessActor>() {
            @Override
            public void onItemClick(View view, ProcessActor actor, int position) {
                showActorMenu(actor);
            }
        };
        CollectionFinishedUserDelegate finishedDelegate = new CollectionFinishedUserDelegate(this);
        finishedDelegate.setMoreClickListener(actorMenu);
        adapter.addDelegate(finishedDelegate);
        adapter.addDelegate(new CollectionItemDelegate(this, true));
        CollectionUnfinishedUserDelegate unfinishedDelegate = new CollectionUnfinishedUserDelegate(this);
        unfinishedDelegate.setItemClickListener(actorMenu);
        adapter.addDelegate(unfinishedDelegate);
        adapter.addDelegate(new VerticalEmptyDelegate(this));

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListDividerItemDecoration(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // The next page is the adapter's last recorded page plus one. loadItems stops when
                // the adapter has no ids for that page.
                if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadItems(adapter.getPage() + 1);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCollection();
            }
        });
        loadCollection();
    }

    private void loadCollection() {
        // Without a process id nothing is requested, and only the refresh spinner is stopped.
        if (processId <= 0) {
            refreshLayout.finishRefresh();
            return;
        }
        NetEngine.request(ProcessApi.getCollectionInfo(processId)).enqueue(new NetCallBack<DataTypes.CollectionInfoResponse>() {
            @Override
            public void onSuccess(DataTypes.CollectionInfoResponse response) {
                // A reply without a process keeps the current rows.
                if (response.process == null) {
                    refreshLayout.finishRefresh();
                    return;
                }
                adapter.clearItems();
                adapter.replaceCollectionProcess(response.process);
                adapter.removeSummaryElement();
                adapter.addProgressSummary();
                // initActionContent reads the process from the adapter, so it has to run after
                // replaceCollectionProcess to show the new title and to decide whether More is
                // offered.
                initActionContent();
                loadActors();
            }

            @Override
            public void onError(Exception e) {
                refreshLayout.finishRefresh();
                handleException(e);
            }
        });
    }

    private void loadActors() {
        NetEngine.request(ProcessApi.getProcessActors(processId)).enqueue(new NetCallBack<DataTypes.ProcessActorsResponse>() {
            @Override
            public void onSuccess(DataTypes.ProcessActorsResponse response) {
                // Each actor lands in exactly one list according to hasFinished. A missing process
                // or users list gives two empty lists.
                List<ProcessActor> finished = new ArrayList<>();
                List<ProcessActor> unfinished = new ArrayList<>();
                if (response.process != null && response.process.users != null) {
                    for (ProcessActor actor : response.process.users) {
                        (actor.hasFinished ? finished : unfinished).add(actor);
                    }
                }
                adapter.setFinishedActors(finished);
                adapter.setUnfinishedActors(unfinished);
                // Resetting to page 0 and then loading page 1 makes the items start over from the
                // first page of ids.
                adapter.setPage(0);
                loadItems(1);
            }

            @Override
            public void onError(Exception e) {
                refreshLayout.finishRefresh();
                handleException(e);
            }
        });
    }

    /**
     * Loads the files of the next few people who handed in.
     */
    private void loadItems(final int page) {
        // getPageIds supplies the finished actors' ids for this page. A null or empty result means
        // none are left, and only the empty state is updated.
        final long[] actorIds = adapter.getPageIds(page);
        // Example: while page 2 is loading, a scroll that asks for page 3 returns here. A refresh
        // that asks for page 1 still goes out, and because it raises itemsRequest, page 2's reply
        // is dropped.
        if ((loadingItems && page > 1) || actorIds == null || actorIds.length == 0) {
            refreshLayout.finishRefresh();
            adapter.updateEmptyState();
            return;
        }
        loadingItems = true;
        final int request = ++itemsRequest;
        NetEngine.request(ProcessApi.getActorsWithItems(processId, actorIds)).enqueue(new NetCallBack<DataTypes.CollectionActorsWithItems>() {
            @Override
            public void onSuccess(DataTypes.CollectionActorsWithItems response) {
                // A stale reply leaves loadingItems and the spinner to the newer request, which
                // clears them itself.
                if (request != itemsRequest) {
                    return;
                }
                loadingItems = false;
                refreshLayout.finishRefresh();
                // Page 1 replaces the actor groups and later pages append to them. The page is
                // recorded only on success, so a failed page is requested again on the next
                // scroll.
                if (page <= 1) {
                    adapter.replaceActorGroups(response.items);
                } else {
                    adapter.addActorGroups(response.items);
                }
                adapter.setPage(page);
            }

            @Override
            public void onError(Exception e) {
                if (request != itemsRequest) {
                    return;
                }
                loadingItems = false;
                refreshLayout.finishRefresh();
                handleException(e);
            }
        });
    }

    private void showMenu() {
        final CollectionProcess process = adapter.getCollectionProcess();
        if (process == null) {
            return;
        }
        // The label order fixes the meaning of which: 0 edits the collection and any other index
        // closes it.
        String[] labels = {getString(R.string.editor), getString(R.string.close)};
        new AlertDialog.Builder(this).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    Intent intent = new Intent(OriginatorCollectionInfoActivity.this, CollectionSettingActivity.class);
                    intent.putExtra("collection", process);
                    // Falls back to the process's own folder when no folder was passed to this
                    // page.
                    intent.putExtra("item", item != null ? item : process.item);
                    intent.putExtra("mode", CollectionSettingActivity.MODE_EDIT);
                    startActivityForResult(intent, REQUEST_EDIT);
                } else {
                    closeCollection(process);
                }
            }
        }).show();
    }

    /**
     * A participant's menu: removing him from the collection.
     */
    private void showActorMenu(final ProcessActor actor) {
        new AlertDialog.Builder(this).setItems(new String[]{getString(R.string.remove_user)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                NetEngine.request(ProcessApi.deleteActors(processId, new long[]{actor.id})).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
                    @Override
                    public void onSuccess(DataTypes.SimpleResponse response) {
                        // The actor leaves the list only when the server reports success, and
                        // RESULT_OK tells the caller that the collection changed.
                        if (response.success) {
                            adapter.removeActor(actor);
                            setResult(RESULT_OK);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        handleException(e);
                    }
                });
            }
        }).show();
    }

    private void closeCollection(final CollectionProcess process) {
        NetEngine.request(ProcessApi.closeProcess(process)).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
            @Override
            public void onSuccess(DataTypes.SimpleResponse response) {
                // After a successful close, the whole page reloads. This also rebuilds the action
                // bar, and a closed collection no longer offers More.
                if (response.success) {
                    setResult(RESULT_OK);
                    loadCollection();
                }
            }

            @Override
            public void onError(Exception e) {
                handleException(e);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a saved edit reloads and reports a change. A cancelled edit leaves everything as it
        // was.
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            loadCollection();
        }
    }

    @Override
    public boolean initActionContent() {
        ActionLayoutManager manager = getActionLayoutManager();
        if (manager == null) {
            return false;
        }
        // adapter is null until onCreate creates it, so an earlier call gets the generic title and
        // no More button.
        CollectionProcess process = adapter != null ? adapter.getCollectionProcess() : null;
        ActionLayoutManager.Params.Builder builder = ActionLayoutManager.Params.builder()
                .title(process != null ? process.name : getString(R.string.menu_collection_message))
                .showBack(true);
        // More is offered only for a collection that is valid and not yet closed.
        if (process != null && process.is_valid && !process.is_closed) {
            builder.rightText(getString(R.string.more)).rightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu();
                }
            });
        }
        manager.setParams(builder.build());
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        CybezoAnimationUtils.transitionLeftIn(this);
    }

    @Override
    public String getPageName() {
        return OriginatorCollectionInfoActivity.class.getSimpleName();
    }
}
