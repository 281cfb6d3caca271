package com.cybezo.model.coredata.migration;

import android.content.ContentValues;

import com.zenverel.core.db.CoreDatabase;
import com.zenverel.core.db.migrate.DataSet;
import com.zenverel.core.db.migrate.Migration;
import com.cybezo.ext.AppDebug;

import java.util.Iterator;

/**
 * Gives existing item rows the share-management columns: management off, no forced limits
 * and no defaults, so old rows read as items whose links follow no space settings.
 */
public class Migration360 implements Migration {
    private static final String TAG = "Migration360";

    @Override
    public int getStartVersion() {
        return 100;
    }

    @Override
    public void onStart(CoreDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onEnd(CoreDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public String[] dataMigrationTables() {
        return new String[]{"FolderItem", "FileItem"};
    }

    @Override
    public void onDataMigrate(DataSet dataSet) {
        String tableName = dataSet.getTableName();
        if (!tableName.equals("FolderItem") && !tableName.equals("FileItem")) {
            return;
        }
        Iterator<ContentValues> iterator = dataSet.iterator();
        while (iterator.hasNext()) {
            ContentValues values = iterator.next();
            try {
                values.put("is_share_management", false);
                values.put("is_share_default_public_access_disabled", false);
                values.put("is_share_default_download_disabled", false);
                values.put("is_share_force_op_limit_switch", false);
                values.put("share_default_preview_limit", 0);
                values.put("share_default_download_limit", 0);
                values.put("share_max_preview_limit", 0);
                values.put("share_max_download_limit", 0);
                values.put("share_default_due_time", 0);
                dataSet.saveTo(tableName);
            } catch (Exception e) {
                AppDebug.logError(TAG, tableName + " 表的数据升级失败：", e);
                // A row that fails to migrate is left out of the new table.
                iterator.remove();
            }
        }
    }
}
