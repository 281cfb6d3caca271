/*
 * Puts default values into rows of the FolderItem and FileItem tables during a data migration;
 * dataMigrationTables names those two tables, and onDataMigrate picks the column set by the
 * DataSet's table name. For each row the values are put into its ContentValues and saveTo is
 * called with the table name. A row whose put or save throws is logged and removed through the
 * iterator, and the loop goes on with the remaining rows. onStart and onEnd do nothing.
 */
package com.cybezo.model.coredata.migration;

import android.content.ContentValues;

import com.zenverel.core.db.CoreDatabase;
import com.zenverel.core.db.migrate.DataSet;
import com.zenverel.core.db.migrate.Migration;
import com.cybezo.ext.AppDebug;

import java.util.Iterator;

public class Migration401 implements Migration {
    private static final String TAG = "Migration401";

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
        // Any other table name matches neither branch and leaves the data set unchanged.
        if (tableName.equals("FolderItem")) {
            Iterator<ContentValues> iterator = dataSet.iterator();
            while (iterator.hasNext()) {
                ContentValues values = iterator.next();
                try {
                    // Six columns get false or 0 here; FileItem rows below get the same six.
                    values.put("is_open_share_enable", false);
                    values.put("open_share_default_due_time", 0);
                    values.put("open_share_max_due_time", 0);
                    values.put("is_open_share_force_watermark_protected", false);
                    values.put("is_open_share_force_download_disabled", false);
                    values.put("is_open_share_default_download_disabled", false);
                    // saveTo sits inside the try, so a failed save also lands in the catch and
                    // drops the current row.
                    dataSet.saveTo("FolderItem");
                } catch (Exception e) {
                    AppDebug.logError(TAG, tableName + "FolderItem 表的数据升级失败：", e);
                    // Removing through the iterator takes the failed row out of the data set while
                    // the loop continues.
                    iterator.remove();
                }
            }
        } else if (tableName.equals("FileItem")) {
            Iterator<ContentValues> iterator = dataSet.iterator();
            while (iterator.hasNext()) {
                ContentValues values = iterator.next();
                try {
                    // FileItem rows also get the collaborative-edit flag, seven columns in all.
                    values.put("is_online_collab_edit_enable", false);
                    values.put("is_open_share_enable", false);
                    values.put("open_share_default_due_time", 0);
                    values.put("open_share_max_due_time", 0);
                    values.put("is_open_share_force_watermark_protected", false);
                    values.put("is_open_share_force_download_disabled", false);
                    values.put("is_open_share_default_download_disabled", false);
                    dataSet.saveTo("FileItem");
                } catch (Exception e) {
                    AppDebug.logError(TAG, tableName + "FileItem 表的数据升级失败：", e);
                    iterator.remove();
                }
            }
        }
    }
}
