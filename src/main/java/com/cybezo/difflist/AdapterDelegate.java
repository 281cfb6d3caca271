package com.cybezo.difflist;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * One row type of a ListDelegationAdapter: it says which items it shows, creates their holders
 * and binds them.
 *
 * @param <T> the type of the items it shows
 */
public abstract class AdapterDelegate<T> {

    /**
     * Whether this delegate shows item. By default: item is an instance of getItemClass().
     */
    public boolean isForViewType(Object item) {
        Class<?> itemClass = getItemClass();
        return itemClass != null && itemClass.isInstance(item);
    }

    /**
     * The class of the items this delegate shows, for the default isForViewType: by default the
     * type argument that the delegate's class gives its nearest generic superclass.
     */
    protected Class getItemClass() {
        for (Class<?> c = getClass(); c != null && c != AdapterDelegate.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof ParameterizedType) {
                    arg = ((ParameterizedType) arg).getRawType();
                }
                return arg instanceof Class ? (Class) arg : null;
            }
        }
        return null;
    }

    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    protected abstract void onBindViewHolder(T item, int position, RecyclerView.ViewHolder holder, List<Object> payloads);

    /**
     * The holder that carries the row's content, for holders that wrap another one (swipe rows);
     * the divider decoration asks it. By default the holder itself.
     */
    public RecyclerView.ViewHolder unwrapHolder(RecyclerView.ViewHolder holder) {
        return holder;
    }

    public void onViewRecycled(RecyclerView.ViewHolder holder) {
    }

    /**
     * Called by the adapter: creates the holder.
     */
    public final RecyclerView.ViewHolder dispatchCreateViewHolder(ViewGroup parent) {
        RecyclerView.ViewHolder holder = onCreateViewHolder(parent);
        onViewHolderCreated(holder);
        return holder;
    }

    /**
     * Called by the adapter: binds item, which isForViewType accepted, to holder.
     */
    @SuppressWarnings("unchecked")
    public final void dispatchBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        T typed = (T) item;
        beforeBindViewHolder(typed, position, holder);
        onBindViewHolder(typed, position, holder, payloads);
        afterBindViewHolder(typed, position, holder);
    }

    /**
     * Hook after a holder was created.
     */
    protected void onViewHolderCreated(RecyclerView.ViewHolder holder) {
    }

    /**
     * Hook before onBindViewHolder.
     */
    protected void beforeBindViewHolder(T item, int position, RecyclerView.ViewHolder holder) {
    }

    /**
     * Hook after onBindViewHolder.
     */
    protected void afterBindViewHolder(T item, int position, RecyclerView.ViewHolder holder) {
    }
}
