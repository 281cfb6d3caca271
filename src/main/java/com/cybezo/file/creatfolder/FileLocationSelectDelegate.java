/*
 * A list delegate that draws each SpaceLocation row with RecentLocationItemHolder and marks as
 * selected the row equal to the location given to setLocation.
 */
package com.cybezo.file.creatfolder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.file.R;
import com.cybezo.model.space.SpaceLocation;

import java.util.List;

public class FileLocationSelectDelegate extends ListAdapterDelegate<SpaceLocation> {
    /**
     * The currently selected location. When null, no row is marked.
     */
    private SpaceLocation location;
    private Context context;

    public void setLocation(SpaceLocation location) {
        this.location = location;

    }

    public SpaceLocation getLocation() {
        return location;
    }

    public FileLocationSelectDelegate(Context context) {
        this.context = context;
    }

    /**
     * Compares with SpaceLocation.equals, so a different instance with equal fields also counts as
     * selected.
     */
    private boolean isSelected(SpaceLocation location) {
        return this.location != null ? this.location.equals(location) : false;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflating with a null parent means the row root's layout_ attributes are not applied by
        // the inflater.
        View itemView = LayoutInflater.from(context).inflate(R.layout.extersion_select_path_with_line, null);
        return new RecentLocationItemHolder(context,itemView);
    }

    @Override
    protected void onBindViewHolder(@NonNull SpaceLocation item, int i, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> list) {
        RecentLocationItemHolder recentLocationItemHolder=(RecentLocationItemHolder) holder;
        recentLocationItemHolder.bind(item);
        // The selected state is set on every bind because holders are recycled and may still carry
        // a previous row's state.
        recentLocationItemHolder.setItemSelected(isSelected(item));
    }
}
