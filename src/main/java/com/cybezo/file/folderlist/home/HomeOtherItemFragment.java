/*
 * Builds a fixed two-row list of plain text labels and turns a tap on a row into a navigation
 * call. The base list fragment asks getItemCount and getItem for the rows. The single delegate
 * registered in registerDelegates inflates and binds each row, then reports taps back to this
 * fragment through onItemClick. Taps are matched by label text, not by position; each matched tap
 * gets the file router service through ARouter, navigates, and logs a click event.
 */
package com.cybezo.file.folderlist.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.base.analysis.AnalysisManager;
import com.cybezo.base.analysis.EventType;
import com.cybezo.base.framework.BaseMixedListDataFragment;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.file.R;
import com.cybezo.service.file.IFileRouterService;

import java.util.List;

public class HomeOtherItemFragment extends BaseMixedListDataFragment
        implements ItemClickListener<String> {

    /**
     * Position 0 yields the downloaded-files label and every other position yields the trash
     * label; with getItemCount fixed at 2, only position 1 reaches the second branch.
     */
    @Override
    public Object getItem(int position) {
        return position == 0 ?
                getString(R.string.menu_downloaded_files) : getString(R.string.menu_trash);
    }

    @Override
    public int getItemCount() {
        return 2;
    }

    @Override
    protected void registerDelegates(@NonNull List<ListAdapterDelegate> delegates) {
        NormalItemDelegate itemDelegate = new NormalItemDelegate(getContext());
        // The fragment itself receives row clicks, so onItemClick gets the bound label string as
        // its data argument.
        itemDelegate.setOnItemClickListener(this);
        delegates.add(itemDelegate);
    }

    /**
     * The label is compared with freshly resolved string resources, so the match follows the
     * current locale; a label matching neither string does nothing.
     */
    @Override
    public void onItemClick(View v, String data, int position) {
        if (getString(R.string.menu_downloaded_files).equals(data)) {
            // The service is looked up by its route path on every tap rather than kept in a field.
            IFileRouterService fileRouter =
                    (IFileRouterService) ARouter.getInstance().build("/file/service/FileRouterService").navigation();
            fileRouter.gotoTrash(this, true);
            AnalysisManager.trackEvent(getContext(), EventType.Click_FolderMain_OfflineFolder);
        } else if (getString(R.string.menu_trash).equals(data)) {
            IFileRouterService fileRouter =
                    (IFileRouterService) ARouter.getInstance().build("/file/service/FileRouterService").navigation();
            fileRouter.gotoRecents(this, true);
            AnalysisManager.trackEvent(getContext(), EventType.Click_FolderMain_TrashFolder);
        }
    }


    /**
     * Keeps a context only for the layout inflater; every row uses the same layout and shows its
     * string item as the name.
     */
    private static class NormalItemDelegate extends ListAdapterDelegate<String> {

        private Context context;

        private NormalItemDelegate(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.folder_home_other_item, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        protected void onBindViewHolder(@NonNull String o, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            myViewHolder.setName(o);
        }

        private static class MyViewHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface{
            TextView nameView;

            private Drawable divider;

            public MyViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);

                // Each holder loads its own divider drawable once, and the list's divider
                // decoration reads it back through getDividerDrawable.
                divider = ContextCompat.getDrawable(itemView.getContext(), R.drawable.item_divider_default_v2);
            }


            public void setName(String name) {
                nameView.setText(name);
            }

            @Override
            public Drawable getDividerDrawable(int itemCount) {
                return divider;
            }
        }
    }
}
