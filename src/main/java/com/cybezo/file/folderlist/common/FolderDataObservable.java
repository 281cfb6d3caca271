package com.cybezo.file.folderlist.common;

import com.cybezo.ext.utils.CollectionUtils;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * The items of one folder list, from the local cache and from the server: subclasses say where
 * each comes from, load() emits what it finds (see CacheThenNetworkOnSubscribe for the order).
 */
public abstract class FolderDataObservable {

    /**
     * The cached items of the list; empty or null when nothing is cached. Runs off the main
     * thread.
     */
    public abstract List<? extends BaseItem> loadCache();

    /**
     * One page of the list from the server (pageNumber counts from 1). Runs off the main thread.
     */
    public abstract DataTypes.BaseItems loadFromNet(int pageNumber, int pageSize) throws Exception;

    /**
     * @param fromCache   emit the cached items first
     * @param fromNetwork then the server's
     */
    public Observable<List<? extends BaseItem>> load(boolean fromCache, boolean fromNetwork) {
        return Observable.create(new CacheThenNetworkOnSubscribe(this, fromCache, fromNetwork));
    }

    /**
     * Emits up to three lists. With cache: the cached list, then one fetch of up to 2000 items.
     * Without cache: a first page of 50, then the 2000-item fetch only if the server reports more than
     * one page.
     */
    static class CacheThenNetworkOnSubscribe implements ObservableOnSubscribe<List<? extends BaseItem>> {
        final FolderDataObservable observable;
        final boolean fromCache;
        final boolean fromNetwork;

        CacheThenNetworkOnSubscribe(FolderDataObservable observable, boolean fromCache, boolean fromNetwork) {
            this.observable = observable;
            this.fromCache = fromCache;
            this.fromNetwork = fromNetwork;
        }

        @Override
        public void subscribe(ObservableEmitter<List<? extends BaseItem>> emitter)
                throws Exception {
            // Without cached items, a small first page is fetched before the full list
            boolean loadAll;
            if (this.fromCache) {
                loadAll = false;
                List cachedList = this.observable.loadCache();
                if (!CollectionUtils.isCollectionEmpty(cachedList)) {
                    emitter.onNext(cachedList);
                    loadAll = true;
                }
            } else {
                loadAll = true;
            }
            if (this.fromNetwork) {
                if (!loadAll) {
                    DataTypes.BaseItems firstPage = this.observable.loadFromNet(1, 50);
                    // A null first page ends the network part; the full fetch is skipped.
                    if (firstPage != null) {
                        if (firstPage.page_count > 1) {
                            loadAll = true;
                        }
                        emitter.onNext(firstPage.getItems());
                    }
                }
                if (loadAll) {
                    DataTypes.BaseItems allItems = this.observable.loadFromNet(1, 2000);
                    if (allItems != null) {
                        emitter.onNext(allItems.getItems());
                    }
                }
            }
        }
    }
}
