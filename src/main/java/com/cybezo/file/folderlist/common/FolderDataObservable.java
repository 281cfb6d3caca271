package com.cybezo.file.folderlist.common;

import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;

import java.util.List;

import io.reactivex.Observable;

/**
 * The items of one folder list, from the local cache and from the server: subclasses say where
 * each comes from, load() emits what it finds (see FolderDataObservable$1 for the order).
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
        return Observable.create(new FolderDataObservable$1(this, fromCache, fromNetwork));
    }
}
