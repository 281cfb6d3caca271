/*
 * Looks up whether a file is stored offline and shows or hides a row's download tag to match. The
 * task framework calls process to query NewOfflineItemService by the item id, then onResult with
 * the Boolean it returned. The view is changed only if its tag still equals this item, and the
 * change is always posted to the UI thread. The item, view and context are set once in the
 * constructor and shared by both steps.
 */
package com.cybezo.file.folderlist.holder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.cybezo.base.framework.BaseActivity;
import com.cybezo.ext.AppDebug;
import com.cybezo.model.coredata.NewOfflineItemService;
import com.cybezo.model.item.FileItem;

import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

public class OfflineRunnable extends BaseProcessable {
    FileItem item;
    ImageView view;
    Context context;

    @Override
    protected Object process(ProcessParam processParam) throws Exception {
        return queryOfflineStatus(processParam);
    }

    @Override
    protected void onResult(ProcessParam processParam, @NonNull Object result) {
        // The result is cast to Boolean because process always returns queryOfflineStatus's
        // Boolean.
        updateOfflineView(processParam, (Boolean) result);
    }

    public OfflineRunnable(FileItem item, ImageView view, Context context) {
        this.item = item;
        this.view = view;
        this.context = context;
    }

    protected Boolean queryOfflineStatus(ProcessParam processParam) {
        boolean result = NewOfflineItemService.instance().isItemOffline(item.id);
        AppDebug.debug("OFFLINE", "获取数据库结果" + result);
        return result;
    }

    protected void updateOfflineView(ProcessParam processParam, @NonNull final Boolean result) {
        // The tag check drops the result when the view has since been bound to a different item,
        // so a late lookup does not mark the wrong row.
        if (item.equals(view.getTag())) {
            // An activity context uses runOnUiThread; any other context posts through the view
            // itself. Both paths set visibility on the UI thread.
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(result ? View.VISIBLE : View.GONE);
                    }
                });
            } else {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(result ? View.VISIBLE : View.GONE);
                    }
                });
            }

        }
    }
}
