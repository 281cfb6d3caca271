/*
 * Sets up the app's single CoreData store and wipes its contents on request. init first checks
 * whether a "default" store already exists and returns if so. Otherwise it builds the store with
 * the database name, fifteen entity classes, a schema version and a chain of migrations, and turns
 * library logging on outside release builds. clean() and the service classes reach the store
 * through CoreData.getInstance(), which init prepares. clean() empties each of the fifteen
 * registered entity tables one DAO at a time, leaving the schema in place.
 */
package com.cybezo.model.coredata;

import android.app.Application;

import com.zenverel.core.CoreData;
import com.cybezo.common.logger.Logger;
import com.cybezo.ext.AppDebug;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.coredata.migration.Migration320;
import com.cybezo.model.coredata.migration.Migration360;
import com.cybezo.model.coredata.migration.Migration380;
import com.cybezo.model.coredata.migration.Migration390;
import com.cybezo.model.coredata.migration.Migration400;
import com.cybezo.model.coredata.migration.Migration401;
import com.cybezo.model.coredata.migration.Migration402;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.EncryptRepretation;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.HDSupport;
import com.cybezo.model.item.RecentItem;
import com.cybezo.model.item.RepresentationInfo;
import com.cybezo.model.message.Message;
import com.cybezo.model.transfer.CollectionUploadRecord;
import com.cybezo.model.transfer.NewOfflineItem;
import com.cybezo.model.transfer.NewOfflineRecord;
import com.cybezo.model.transfer.NewUploadRecord;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.UserDetail;

/**
 * 数据库框架管理器
 */
public class CoreDataManager {
    private static final String TAG = "CoreDataManager";

    public static void init(Application app) {
        Logger.log((Object) (TAG + ":init"));
        // Stays null unless the lookup below succeeds, which is what lets init tell a first call
        // from a repeated one.
        CoreData coreData = null;
        try {
            coreData = CoreData.getInstance("default");
        } catch (Exception e) {
            // A failed lookup is only logged; setup then goes ahead and builds the store.
            Logger.log((Object) (TAG + ":" + e.getMessage()));
        }
        if (coreData != null) {
            // A store already exists, so building it again is skipped; repeated init calls are
            // therefore harmless.
            return;
        }
        // The entity list here and the table list in clean() must be kept in step, since a class
        // registered here but missing there survives clean().
        CoreData.init(app, CoreData.Builder.create()
                .database(DB_NAME)
                .entities(
                        Department.class,
                        BookMarkItem.class,
                        FileItem.class,
                        FolderItem.class,
                        RecentItem.class,
                        Message.class,
                        Contact.class,
                        UserDetail.class,
                        HDSupport.class,
                        EncryptRepretation.class,
                        NewOfflineItem.class,
                        NewOfflineRecord.class,
                        RepresentationInfo.class,
                        NewUploadRecord.class,
                        CollectionUploadRecord.class
                )
                .version(DB_VERSION)
                .addMigration(new Migration320())
                .addMigration(new Migration360())
                .addMigration(new Migration380())
                .addMigration(new Migration390())
                .addMigration(new Migration400())
                .addMigration(new Migration401())
                .addMigration(new Migration402())
        );
        // Library logging follows the build type: on for debug builds, off for release.
        CoreData.setLogEnabled(!AppDebug.isRelease());

        try {
            // This second lookup only confirms the build worked, logging a marker line on success
            // or the exception message on failure.
            CoreData.getInstance("default");
            Logger.log((Object) (TAG + ":---------------------》》》》》》》》》》》》"));
        } catch (Exception e) {
            Logger.log((Object) (TAG + ":" + e.getMessage()));
        }
    }

    public static void clean() {
        // Uses the no-argument getInstance, so it works on whatever store init registered.
        CoreData coreData = CoreData.getInstance();
        coreData.getDao(Department.class).deleteAll();
        coreData.getDao(BookMarkItem.class).deleteAll();
        coreData.getDao(FileItem.class).deleteAll();
        coreData.getDao(FolderItem.class).deleteAll();
        coreData.getDao(RecentItem.class).deleteAll();
        coreData.getDao(Message.class).deleteAll();
        coreData.getDao(Contact.class).deleteAll();
        coreData.getDao(UserDetail.class).deleteAll();
        coreData.getDao(HDSupport.class).deleteAll();
        coreData.getDao(EncryptRepretation.class).deleteAll();
        coreData.getDao(NewOfflineItem.class).deleteAll();
        coreData.getDao(NewOfflineRecord.class).deleteAll();
        // The order differs from the registration list, but all fifteen entity tables are covered.
        coreData.getDao(NewUploadRecord.class).deleteAll();
        coreData.getDao(RepresentationInfo.class).deleteAll();
        coreData.getDao(CollectionUploadRecord.class).deleteAll();
    }

    /**
     * File name handed to the builder in init.
     */
    private static final String DB_NAME = "cybezo-db";
    /**
     * Schema version given to the builder together with the seven registered migrations.
     */
    private static final int DB_VERSION = 102;
}
