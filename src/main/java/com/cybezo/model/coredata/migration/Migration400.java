package com.cybezo.model.coredata.migration;

import android.content.ContentValues;

import com.zenverel.core.db.CoreDatabase;
import com.zenverel.core.db.migrate.DataSet;
import com.zenverel.core.db.migrate.Migration;
import com.cybezo.ext.AppDebug;

import java.util.Iterator;

/**
 * Gives existing FileItem rows the lock and sensitive-content columns: locking and unlocking not
 * offered, no detection status. FolderItem rows are left unchanged.
 */
public class Migration400 implements Migration {
    private static final String TAG = "Migration400";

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
                if (tableName.equals("FileItem")) {
                    values.put("lockEnable", false);
                    values.put("unlockPermit", false);
                }
                dataSet.saveTo(tableName);
            } catch (Exception e) {
                AppDebug.logError(TAG, tableName + " 表的数据升级失败：", e);
                // A row that fails to migrate is left out of the new table.
                iterator.remove();
            }
        }
    }
}
