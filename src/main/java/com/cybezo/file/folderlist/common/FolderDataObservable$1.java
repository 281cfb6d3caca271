package com.cybezo.file.folderlist.common;

import com.cybezo.ext.utils.CollectionUtils;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

/**
 * Emits up to three lists. With cache: the cached list, then one fetch of up to 2000 items.
 * Without cache: a first page of 50, then the 2000-item fetch only if the server reports more than
 * one page.
 */
class FolderDataObservable$1 implements ObservableOnSubscribe<List<? extends BaseItem>> {
    final FolderDataObservable observable;
    final boolean fromCache;
    final boolean fromNetwork;

    FolderDataObservable$1(FolderDataObservable observable, boolean fromCache, boolean fromNetwork) {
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
