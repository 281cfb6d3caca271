/*
 * Settings screen that shows the cache size and clears the cache on tap. On creation it starts a
 * background CalCacheSize task to measure the cache. Tapping the clean row runs a task that
 * empties the cache directory, deletes every stored RepresentationInfo record and measures again.
 * Both tasks write the shared cacheSize field on the worker. Then, unless the activity is
 * finishing, they post a UI update that formats the size into cacheSizeView.
 */
package com.cybezo.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenverel.core.CoreData;
import com.cybezo.R;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.ext.utils.Utils;
import com.cybezo.model.filecache.CybezoFileCache;
import com.cybezo.model.item.RepresentationInfo;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

public class ClearCacheActivity extends BaseActionBarActivity {
    /**
     * This is the label that shows the formatted size. It is null-checked before each update.
     */
    TextView cacheSizeView;
    /**
     * Last measured size. It is written by the background tasks and read on the UI thread. It
     * keeps its previous value, 0 at first, when a measurement throws.
     */
    long cacheSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_cache_activity);
        cacheSizeView = (TextView) findViewById(R.id.userinfo_server_space);
        findViewById(R.id.lin_clean_cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // process does the work off the UI thread. onResult receives its
                // result afterwards.
                TaskBuilder.getInstance().execute(new BaseProcessable() {
                    @Override
                    protected Object process(ProcessParam processParam) {
                        // The disk cache and the database records are both cleared before the size
                        // is measured again.
                        CybezoFileCache.cleanCacheDir(false);
                        CoreData.getInstance().getDao(RepresentationInfo.class).deleteAll();
                        try {
                            // Measuring after clearing makes the displayed size show whatever
                            // remains rather than the old total.
                            cacheSize = CybezoFileCache.calcCacheSize(ClearCacheActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The result is fixed at true, and onResult ignores it.
                        return true;
                    }

                    @Override
                    protected void onResult(ProcessParam processParam, Object o) {
                        // Once the activity is finishing, both the toast and the label update are
                        // skipped.
                        if (!isFinishing()) {
                            // runOnUiThread keeps the view and toast work on the main thread,
                            // whichever thread delivers onResult.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MessageToast.showText(ClearCacheActivity.this, getString(R.string.cache_clear_finish));
                                    if (cacheSizeView != null)
                                        cacheSizeView.setText(Utils.formatSize(cacheSize, getString(R.string.no_limited)));
                                }
                            });
                        }
                    }
                });

            }
        });


        // The first measurement runs as soon as the screen opens, independent of any click.
        TaskBuilder.getInstance().execute(new CalCacheSize());
    }

    @Override
    public String getPageName() {
        // Class.toString gives "class " followed by the qualified name, so this page name includes
        // that prefix.
        return ClearCacheActivity.class.toString();
    }

    @Override
    public boolean initActionContent() {
        ActionLayoutManager.Params params = ActionLayoutManager.Params.builder().title(getString(R.string.cache_setting)).build();
        getActionLayoutManager().setParams(params);
        return false;
    }


    /**
     * Measurement only: it follows the same background-then-UI path as the clean task, without
     * clearing anything or showing a toast.
     */
    class CalCacheSize extends BaseProcessable {

        @Override
        protected Object process(ProcessParam processParam) {
            try {
                cacheSize = CybezoFileCache.calcCacheSize(ClearCacheActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;

        }

        @Override
        protected void onResult(ProcessParam processParam, Object o) {
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != cacheSizeView)
                            cacheSizeView.setText(Utils.formatSize(cacheSize, getString(R.string.no_limited)));

                    }
                });
            }
        }
    }
}
