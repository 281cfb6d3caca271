/*
 * Sets version to 1 on each FileItem row during a data migration, with the same start version and
 * table list as Migration401 and empty onStart and onEnd.
 */
package com.cybezo.model.coredata.migration;

import android.content.ContentValues;

import com.zenverel.core.db.CoreDatabase;
import com.zenverel.core.db.migrate.DataSet;
import com.zenverel.core.db.migrate.Migration;
import com.cybezo.ext.AppDebug;

import java.util.Iterator;

public class Migration402 implements Migration {
    private static final String TAG = "Migration402";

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

        // FolderItem is listed in dataMigrationTables but has no branch, so its rows stay as they
        // are.
        if (tableName.equals("FileItem")) {
            Iterator<ContentValues> iterator = dataSet.iterator();
            while (iterator.hasNext()) {
                ContentValues values = iterator.next();
                try {
                    values.put("version", 1);
                    // As in Migration401, a row whose put or saveTo throws is logged and removed
                    // through the iterator.
                    dataSet.saveTo("FileItem");
                } catch (Exception e) {
                    AppDebug.logError(TAG, tableName + "FileItem 表的数据升级失败：", e);
                    iterator.remove();
                }
            }
        }
    }
}
