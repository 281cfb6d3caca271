/*
 * Caches file and folder rows in two tables and answers the list screens from them. Writes go
 * through store, which picks the row's cache part and keeps the local state of a row already
 * cached. Whole lists are swapped by replacePartition or, for one folder, by replaceFolderCache
 * inside a transaction. Reads filter on parent_folder_id, spaceType, in_trash or isNewInsert, and
 * every read that joins both tables puts folders before files. Each public method builds a join
 * point from its static part, passes it with its @Safe annotation to SafeAspect, and lets the
 * matching static _aroundBody do the work.
 */
package com.cybezo.model.coredata;

import com.zenverel.core.CoreDao;
import com.zenverel.core.CoreData;
import com.cybezo.model.SpaceType;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.garvonix.aop.annotation.Safe;
import com.garvonix.aop.aspects.SafeAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The local cache of files and folders (the FileItem and FolderItem tables), by which the lists
 * show at once before the server answers.
 * <p>
 * Each row records in spaceType the part of the cache it was stored for: the SpaceType.getDbType()
 * of its space, or one of the lists that are not a folder's content (COLLAB, QIYU). A folder's
 * content is found by parent_folder_id; the top levels of the spaces all have parent 0 and are
 * told apart by spaceType. A row is kept once, so an item stored again moves to the new part.
 * <p>
 * Every public method is @Safe: SafeAspect runs it and turns a failure into a logged null (false
 * for the booleans). The weaving is written out here: each method hands its arguments to
 * SafeAspect through its FileFolderService$AjcClosure, which runs the matching _aroundBody.
 */
public class FileFolderService {
    /**
     * Part names for the personal space and the collaboration list are taken once at class load
     * from SpaceType. They therefore equal what getDbType gives when rows of these spaces are
     * stored from their full_space.
     */
    static final String PERSONAL = new SpaceType(SpaceType.Type.personal_space).getDbType();
    static final String COLLAB = new SpaceType(SpaceType.Type.collab_space).getDbType();
    /**
     * A fixed part name not derived from any SpaceType. updateQiyuCache writes it and
     * queryQiyuItem reads it.
     */
    static final String QIYU = "qiyu";

    /**
     * Created by the first getInstance call. The service holds no other state; it fetches its DAOs
     * on every call.
     */
    private static FileFolderService instance;

    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static JoinPoint.StaticPart ajc$tjp_8;
    private static JoinPoint.StaticPart ajc$tjp_9;
    private static JoinPoint.StaticPart ajc$tjp_10;
    private static JoinPoint.StaticPart ajc$tjp_11;
    private static JoinPoint.StaticPart ajc$tjp_12;
    private static JoinPoint.StaticPart ajc$tjp_13;
    private static JoinPoint.StaticPart ajc$tjp_14;
    private static JoinPoint.StaticPart ajc$tjp_15;
    private static JoinPoint.StaticPart ajc$tjp_16;
    private static JoinPoint.StaticPart ajc$tjp_17;
    private static JoinPoint.StaticPart ajc$tjp_18;
    private static JoinPoint.StaticPart ajc$tjp_19;
    private static JoinPoint.StaticPart ajc$tjp_20;
    private static JoinPoint.StaticPart ajc$tjp_21;
    private static JoinPoint.StaticPart ajc$tjp_22;
    private static JoinPoint.StaticPart ajc$tjp_23;
    private static JoinPoint.StaticPart ajc$tjp_24;
    private static JoinPoint.StaticPart ajc$tjp_25;
    private static JoinPoint.StaticPart ajc$tjp_26;
    private static JoinPoint.StaticPart ajc$tjp_27;
    private static JoinPoint.StaticPart ajc$tjp_28;
    private static JoinPoint.StaticPart ajc$tjp_29;
    private static JoinPoint.StaticPart ajc$tjp_30;
    private static JoinPoint.StaticPart ajc$tjp_31;
    private static JoinPoint.StaticPart ajc$tjp_32;
    private static JoinPoint.StaticPart ajc$tjp_33;
    private static JoinPoint.StaticPart ajc$tjp_34;
    private static JoinPoint.StaticPart ajc$tjp_35;
    private static JoinPoint.StaticPart ajc$tjp_36;
    private static JoinPoint.StaticPart ajc$tjp_37;
    private static final Safe[] safeAnnotations = new Safe[38];

    static {
        // Runs after the static fields above are initialised, in textual order, so every static
        // part exists before any wrapper builds a join point.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        // Each static part records the method's name, declaring class, parameter types and names,
        // and return type. Array parameters use the JVM form, such as "[Ljava.lang.Long;". These
        // strings must match the method they describe.
        Factory factory = new Factory("FileFolderService.java", FileFolderService.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteFolder", "com.cybezo.model.coredata.FileFolderService", "long", "folderId", "", "boolean"), 0);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteFile", "com.cybezo.model.coredata.FileFolderService", "long", "fileId", "", "boolean"), 0);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "replace", "com.cybezo.model.coredata.FileFolderService", "java.util.List,java.util.List", "files,folders", "", "void"), 0);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "replace", "com.cybezo.model.coredata.FileFolderService", "com.cybezo.model.item.BaseItem", "item", "", "void"), 0);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "replaceBaseItemList", "com.cybezo.model.coredata.FileFolderService", "java.util.List", "items", "", "void"), 0);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "replaceFolder", "com.cybezo.model.coredata.FileFolderService", "com.cybezo.model.item.FolderItem", "folder", "", "void"), 0);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "queryByItemTypeIds", "com.cybezo.model.coredata.FileFolderService", "[Ljava.lang.String;", "typedIds", "", "java.util.List"), 0);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "queryByFolderid", "com.cybezo.model.coredata.FileFolderService", "java.lang.Long", "folderId", "", "com.cybezo.model.item.FolderItem"), 0);
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "queryByFileid", "com.cybezo.model.coredata.FileFolderService", "java.lang.Long", "fileId", "", "com.cybezo.model.item.FileItem"), 0);
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "queryByFileids", "com.cybezo.model.coredata.FileFolderService", "[Ljava.lang.Long;", "fileIds", "", "java.util.List"), 0);
        ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "queryByFolderIds", "com.cybezo.model.coredata.FileFolderService", "[Ljava.lang.Long;", "folderIds", "", "java.util.List"), 0);
        ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "queryAllItems", "com.cybezo.model.coredata.FileFolderService", "long", "parentId", "", "java.util.List"), 0);
        ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "queryAllFile", "com.cybezo.model.coredata.FileFolderService", "long", "parentId", "", "java.util.List"), 0);
        ajc$tjp_13 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "queryAllFolder", "com.cybezo.model.coredata.FileFolderService", "long", "parentId", "", "java.util.List"), 0);
        ajc$tjp_14 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "queryInTrash", "com.cybezo.model.coredata.FileFolderService", "", "", "", "java.util.List"), 0);
        ajc$tjp_15 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "queryPersonalItems", "com.cybezo.model.coredata.FileFolderService", "", "", "", "java.util.List"), 0);
        ajc$tjp_16 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "queryPersonalFolder", "com.cybezo.model.coredata.FileFolderService", "", "", "", "java.util.List"), 0);
        ajc$tjp_17 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "queryPersonalFile", "com.cybezo.model.coredata.FileFolderService", "", "", "", "java.util.List"), 0);
        ajc$tjp_18 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "queryDepartmentFolder", "com.cybezo.model.coredata.FileFolderService", "com.cybezo.model.department.Department", "department", "", "java.util.List"), 0);
        ajc$tjp_19 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCollaberInternalFolder", "com.cybezo.model.coredata.FileFolderService", "", "", "", "java.util.List"), 0);
        ajc$tjp_20 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCollabExternalFolder", "com.cybezo.model.coredata.FileFolderService", "com.cybezo.model.SpaceType", "spaceType", "", "java.util.List"), 0);
        ajc$tjp_21 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateFileSubscribe", "com.cybezo.model.coredata.FileFolderService", "long,boolean", "fileId,isFollow", "", "void"), 0);
        ajc$tjp_22 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateFolderSubscribe", "com.cybezo.model.coredata.FileFolderService", "long,boolean", "folderId,isFollow", "", "void"), 0);
        ajc$tjp_23 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateFileComments", "com.cybezo.model.coredata.FileFolderService", "long,int", "fileId,commentsCount", "", "void"), 0);
        ajc$tjp_24 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "queryQiyuItem", "com.cybezo.model.coredata.FileFolderService", "", "", "", "java.util.List"), 0);
        ajc$tjp_25 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateQiyuCache", "com.cybezo.model.coredata.FileFolderService", "java.util.List", "items", "", "void"), 0);
        ajc$tjp_26 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateDepartmentCache", "com.cybezo.model.coredata.FileFolderService", "com.cybezo.model.department.Department,java.util.List", "department,items", "", "void"), 0);
        ajc$tjp_27 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateCollabInternalCache", "com.cybezo.model.coredata.FileFolderService", "java.util.List", "items", "", "void"), 0);
        ajc$tjp_28 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updatePersonalCache", "com.cybezo.model.coredata.FileFolderService", "java.util.List", "items", "", "void"), 0);
        ajc$tjp_29 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateExternalCollabCache", "com.cybezo.model.coredata.FileFolderService", "java.util.List,com.cybezo.model.SpaceType", "items,spaceType", "", "void"), 0);
        ajc$tjp_30 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateAllFolderCache", "com.cybezo.model.coredata.FileFolderService", "long,java.util.List", "folderId,items", "", "void"), 0);
        ajc$tjp_31 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllNewInsert", "com.cybezo.model.coredata.FileFolderService", "boolean,boolean", "includeFiles,includeFolders", "", "java.util.List"), 0);
        ajc$tjp_32 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "resetAllNewInsert", "com.cybezo.model.coredata.FileFolderService", "", "", "", "void"), 0);
        ajc$tjp_33 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCacheItems", "com.cybezo.model.coredata.FileFolderService", "long,java.lang.String", "folderId,dbType", "", "java.util.List"), 0);
        ajc$tjp_34 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCacheItem", "com.cybezo.model.coredata.FileFolderService", "long", "fileId", "", "com.cybezo.model.item.FileItem"), 0);
        ajc$tjp_35 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "insertItem", "com.cybezo.model.coredata.FileFolderService", "com.cybezo.model.item.BaseItem,boolean", "item,isNewInsert", "", "void"), 0);
        ajc$tjp_36 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "insertFile", "com.cybezo.model.coredata.FileFolderService", "com.cybezo.model.item.FileItem", "file", "", "void"), 0);
        ajc$tjp_37 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "insertFolder", "com.cybezo.model.coredata.FileFolderService", "com.cybezo.model.item.FolderItem", "folder", "", "void"), 0);
    }

    protected FileFolderService() {
    }

    /**
     * Synchronized on the class, so concurrent first calls still create just one instance.
     */
    public synchronized static FileFolderService getInstance() {
        if (instance == null) {
            instance = new FileFolderService();
        }
        return instance;
    }

    /**
     * Removes a folder and the cached content directly inside it.
     */
    @Safe
    public boolean deleteFolder(long folderId) {
        try {
            // The wrapper pattern, repeated by every public method: the join point carries this
            // and the boxed argument. The state array holds this, the arguments and the join point
            // in the order of deleteFolder_aroundBody0's parameters.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, new Object[]{Conversions.longObject(folderId)});
            Object[] state = {this, Conversions.longObject(folderId), joinPoint};
            // The annotation index 0 matches ajc$tjp_0. The Object the aspect returns is unboxed
            // back to boolean.
            return Conversions.booleanValue(SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure1(state).linkClosureAndJoinPoint(69648), safeOf(0, "deleteFolder", long.class)));
        } catch (Throwable thrown) {
            // Anything the aspect lets through, and a NoSuchMethodException from safeOf, leaves
            // through rethrow as an unchecked exception or an Error.
            throw rethrow(thrown);
        }
    }

    /**
     * Child folders are removed first, then child files, then the folder row. The result is that
     * of the last delete only, so true means the folder row itself was removed. Rows two or more
     * levels down keep their old parent ids.
     */
    static final boolean deleteFolder_aroundBody0(FileFolderService ajc$this, long folderId, JoinPoint joinPoint) {
        ajc$this.folders().delete().where("parent_folder_id").equalTo(folderId).execute();
        ajc$this.files().delete().where("parent_folder_id").equalTo(folderId).execute();
        return ajc$this.folders().deleteByKey(folderId);
    }

    @Safe
    public boolean deleteFile(long fileId) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, new Object[]{Conversions.longObject(fileId)});
            Object[] state = {this, Conversions.longObject(fileId), joinPoint};
            // Same wrapping as deleteFolder, with static part and annotation index 1.
            return Conversions.booleanValue(SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure3(state).linkClosureAndJoinPoint(69648), safeOf(1, "deleteFile", long.class)));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static final boolean deleteFile_aroundBody2(FileFolderService ajc$this, long fileId, JoinPoint joinPoint) {
        // Only the file's own row is removed, and the DAO's result for the key is returned.
        return ajc$this.files().deleteByKey(fileId);
    }

    @Safe
    public void replace(List<FileItem> files, List<FolderItem> folders) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, new Object[]{files, folders});
            Object[] state = {this, files, folders, joinPoint};
            // For void methods the value the aspect returns is dropped.
            SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure5(state).linkClosureAndJoinPoint(69648), safeOf(2, "replace", List.class, List.class));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Each item goes to store with no part, so a cached row stays in the part it already has. A
     * null list is skipped, and files are written before folders.
     */
    static final void replace_aroundBody4(FileFolderService ajc$this, List<FileItem> files, List<FolderItem> folders, JoinPoint joinPoint) {
        if (files != null) {
            for (FileItem file : files) {
                ajc$this.store(file, null);
            }
        }
        if (folders != null) {
            for (FolderItem folder : folders) {
                ajc$this.store(folder, null);
            }
        }
    }

    /**
     * Stores a fresher copy of an item, in the cache it already belongs to.
     */
    @Safe
    public void replace(BaseItem item) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this, new Object[]{item});
            Object[] state = {this, item, joinPoint};
            SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure7(state).linkClosureAndJoinPoint(69648), safeOf(3, "replace", BaseItem.class));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static final void replace_aroundBody6(FileFolderService ajc$this, BaseItem item, JoinPoint joinPoint) {
        // With no part given, a cached row keeps its part, and an uncached one takes its own
        // spaceType or its full_space's.
        ajc$this.store(item, null);
    }

    @Safe
    public void replaceBaseItemList(List<BaseItem> items) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this, new Object[]{items});
            Object[] state = {this, items, joinPoint};
            SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure11(state).linkClosureAndJoinPoint(69648), safeOf(4, "replaceBaseItemList", List.class));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * A mixed list: store chooses the table from each item's class and ignores null elements.
     */
    static final void replaceBaseItemList_aroundBody10(FileFolderService ajc$this, List<BaseItem> items, JoinPoint joinPoint) {
        if (items != null) {
            for (BaseItem item : items) {
                ajc$this.store(item, null);
            }
        }
    }

    @Safe
    public void replaceFolder(FolderItem folder) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_5, this, this, new Object[]{folder});
            Object[] state = {this, folder, joinPoint};
            SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure13(state).linkClosureAndJoinPoint(69648), safeOf(5, "replaceFolder", FolderItem.class));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static final void replaceFolder_aroundBody12(FileFolderService ajc$this, FolderItem folder, JoinPoint joinPoint) {
        // A folder already cached keeps its part, its new-insert mark and the later recent_time.
        ajc$this.store(folder, null);
    }

    /**
     * The cached items for typed ids ("file_12", "folder_3"); ids not in the cache are left out.
     */
    @Safe
    public List<BaseItem> queryByItemTypeIds(String[] typedIds) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_6, this, this, new Object[]{typedIds});
            Object[] state = {this, typedIds, joinPoint};
            // The aspect's result is cast back to the list type; a null result passes through the
            // cast unchanged.
            return (List<BaseItem>) SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure15(state).linkClosureAndJoinPoint(69648), safeOf(6, "queryByItemTypeIds", String[].class));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static final List<BaseItem> queryByItemTypeIds_aroundBody14(FileFolderService ajc$this, String[] typedIds, JoinPoint joinPoint) {
        // The result follows the order of typedIds. A null array gives an empty list.
        List<BaseItem> list = new ArrayList<>();
        if (typedIds == null) {
            return list;
        }
        for (String typedId : typedIds) {
            // Example: "folder_3" gives 3, while "file_x" gives -1 and is skipped, as is any
            // negative id.
            long id = idOf(typedId);
            if (id < 0) {
                continue;
            }
            // When isTypeIdFolder is false, the id is looked up among files. An id with no cached
            // row adds nothing.
            BaseItem item = BaseItem.ItemType.isTypeIdFolder(typedId) ? ajc$this.folders().queryByKey(id) : ajc$this.files().queryByKey(id);
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    @Safe
    public FolderItem queryByFolderid(Long folderId) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_7, this, this, new Object[]{folderId});
            Object[] state = {this, folderId, joinPoint};
            // The id stays boxed and is handed to the DAO as given.
            return (FolderItem) SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure17(state).linkClosureAndJoinPoint(69648), safeOf(7, "queryByFolderid", Long.class));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static final FolderItem queryByFolderid_aroundBody16(FileFolderService ajc$this, Long folderId, JoinPoint joinPoint) {
        return ajc$this.folders().queryByKey(folderId);
    }

    @Safe
    public FileItem queryByFileid(Long fileId) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_8, this, this, new Object[]{fileId});
            Object[] state = {this, fileId, joinPoint};
            // Same as queryByFolderid but in the file table.
            return (FileItem) SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure19(state).linkClosureAndJoinPoint(69648), safeOf(8, "queryByFileid", Long.class));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static final FileItem queryByFileid_aroundBody18(FileFolderService ajc$this, Long fileId, JoinPoint joinPoint) {
        return ajc$this.files().queryByKey(fileId);
    }

    @Safe
    public List<FileItem> queryByFileids(Long[] fileIds) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_9, this, this, new Object[]{fileIds});
            Object[] state = {this, fileIds, joinPoint};
            return (List<FileItem>) SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure21(state).linkClosureAndJoinPoint(69648), safeOf(9, "queryByFileids", Long[].class));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static final List<FileItem> queryByFileids_aroundBody20(FileFolderService ajc$this, Long[] fileIds, JoinPoint joinPoint) {
        // The cast hands the Long array to queryByKeys as its varargs array, so each id is one
        // key. A null result becomes an empty list.
        return nonNull(ajc$this.files().queryByKeys((Object[]) fileIds));
    }

    @Safe
    public List<FolderItem> queryByFolderIds(Long[] folderIds) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_10, this, this, new Object[]{folderIds});
            Object[] state = {this, folderIds, joinPoint};
            return (List<FolderItem>) SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure23(state).linkClosureAndJoinPoint(69648), safeOf(10, "queryByFolderIds", Long[].class));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static final List<FolderItem> queryByFolderIds_aroundBody22(FileFolderService ajc$this, Long[] folderIds, JoinPoint joinPoint) {
        // Same as queryByFileids, in the folder table.
        return nonNull(ajc$this.folders().queryByKeys((Object[]) folderIds));
    }

    /**
     * The cached content of a folder, folders first.
     */
    @Safe
    public List<BaseItem> queryAllItems(long parentId) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_11, this, this, new Object[]{Conversions.longObject(parentId)});
            Object[] state = {this, Conversions.longObject(parentId), joinPoint};
            return (List<BaseItem>) SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure25(state).linkClosureAndJoinPoint(69648), safeOf(11, "queryAllItems", long.class));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static final List<BaseItem> queryAllItems_aroundBody24(FileFolderService ajc$this, long parentId, JoinPoint joinPoint) {
        // Only rows whose parent_folder_id is this folder are returned, from any cache part and
        // one level deep. Folders are added before files.
        List<BaseItem> list = new ArrayList<>();
        list.addAll(nonNull(ajc$this.folders().query().where("parent_folder_id").equalTo(parentId).list()));
        list.addAll(nonNull(ajc$this.files().query().where("parent_folder_id").equalTo(parentId).list()));
        return list;
    }

    @Safe
    public List<FileItem> queryAllFile(long parentId) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_12, this, this, new Object[]{Conversions.longObject(parentId)});
            Object[] state = {this, Conversions.longObject(parentId), joinPoint};
            return (List<FileItem>) SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure27(state).linkClosureAndJoinPoint(69648), safeOf(12, "queryAllFile", long.class));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static final List<FileItem> queryAllFile_aroundBody26(FileFolderService ajc$this, long parentId, JoinPoint joinPoint) {
        // Direct child files only, from any cache part.
        return nonNull(ajc$this.files().query().where("parent_folder_id").equalTo(parentId).list());
    }

    @Safe
    public List<FolderItem> queryAllFolder(long parentId) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_13, this, this, new Object[]{Conversions.longObject(parentId)});
            Object[] state = {this, Conversions.longObject(parentId), joinPoint};
            return (List<FolderItem>) SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure29(state).linkClosureAndJoinPoint(69648), safeOf(13, "queryAllFolder", long.class));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static final List<FolderItem> queryAllFolder_aroundBody28(FileFolderService ajc$this, long parentId, JoinPoint joinPoint) {
        // Direct child folders only, from any cache part.
        return nonNull(ajc$this.folders().query().where("parent_folder_id").equalTo(parentId).list());
    }

    @Safe
    public List<BaseItem> queryInTrash() {
        try {
            // With no arguments, the join point is made without an argument array and the state
            // holds only this and the join point.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_14, this, this);
            Object[] state = {this, joinPoint};
            return (List<BaseItem>) SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure31(state).linkClosureAndJoinPoint(69648), safeOf(14, "queryInTrash"));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static final List<BaseItem> queryInTrash_aroundBody30(FileFolderService ajc$this, JoinPoint joinPoint) {
        // Trashed rows from every cache part and depth, with folders first.
        List<BaseItem> list = new ArrayList<>();
        list.addAll(nonNull(ajc$this.folders().query().where("in_trash").equalTo(true).list()));
        list.addAll(nonNull(ajc$this.files().query().where("in_trash").equalTo(true).list()));
        return list;
    }

    /**
     * The cached top level of the personal space.
     */
    @Safe
    public List<BaseItem> queryPersonalItems() {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_15, this, this);
            Object[] state = {this, joinPoint};
            return (List<BaseItem>) SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure33(state).linkClosureAndJoinPoint(69648), safeOf(15, "queryPersonalItems"));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static final List<BaseItem> queryPersonalItems_aroundBody32(FileFolderService ajc$this, JoinPoint joinPoint) {
        // Only the top level (parent 0) of the PERSONAL part, folders then files. Items cached
        // inside personal folders are not included.
        return ajc$this.queryRoot(PERSONAL, true, true);
    }

    @Safe
    public List<FolderItem> queryPersonalFolder() {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_16, this, this);
            Object[] state = {this, joinPoint};
            return (List<FolderItem>) SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure35(state).linkClosureAndJoinPoint(69648), safeOf(16, "queryPersonalFolder"));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static final List<FolderItem> queryPersonalFolder_aroundBody34(FileFolderService ajc$this, JoinPoint joinPoint) {
        // Files are turned off, so only rows from the folder table reach typed and its unchecked
        // cast holds.
        return ajc$this.<FolderItem>typed(ajc$this.queryRoot(PERSONAL, true, false));
    }

    @Safe
    public List<FileItem> queryPersonalFile() {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_17, this, this);
            Object[] state = {this, joinPoint};
            return (List<FileItem>) SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure37(state).linkClosureAndJoinPoint(69648), safeOf(17, "queryPersonalFile"));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static final List<FileItem> queryPersonalFile_aroundBody36(FileFolderService ajc$this, JoinPoint joinPoint) {
        // Folders are turned off, so every row reaching typed comes from the file table.
        return ajc$this.<FileItem>typed(ajc$this.queryRoot(PERSONAL, false, true));
    }

    /**
     * The cached folders of a department space.
     */
    @Safe
    public List<FolderItem> queryDepartmentFolder(Department department) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_18, this, this, new Object[]{department});
            Object[] state = {this, department, joinPoint};
            return (List<FolderItem>) SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure39(state).linkClosureAndJoinPoint(69648), safeOf(18, "queryDepartmentFolder", Department.class));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static final List<FolderItem> queryDepartmentFolder_aroundBody38(FileFolderService ajc$this, Department department, JoinPoint joinPoint) {
        // The part is rebuilt from the department on every call. It equals the part
        // updateDepartmentCache writes because both use the same SpaceType(department)
        // construction.
        return ajc$this.<FolderItem>typed(ajc$this.queryRoot(new SpaceType(department).getDbType(), true, false));
    }

    /**
     * The cached collaboration space: the folders others share with the user.
     */
    @Safe
    public List<BaseItem> getCollaberInternalFolder() {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_19, this, this);
            Object[] state = {this, joinPoint};
            return (List<BaseItem>) SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure41(state).linkClosureAndJoinPoint(69648), safeOf(19, "getCollaberInternalFolder"));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static final List<BaseItem> getCollaberInternalFolder_aroundBody40(FileFolderService ajc$this, JoinPoint joinPoint) {
        // The COLLAB top level, folders then files.
        return ajc$this.queryPartition(COLLAB);
    }

    /**
     * The cached folders shared by one external enterprise or user.
     */
    @Safe
    public List<BaseItem> getCollabExternalFolder(SpaceType spaceType) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_20, this, this, new Object[]{spaceType});
            Object[] state = {this, spaceType, joinPoint};
            return (List<BaseItem>) SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure43(state).linkClosureAndJoinPoint(69648), safeOf(20, "getCollabExternalFolder", SpaceType.class));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static final List<BaseItem> getCollabExternalFolder_aroundBody42(FileFolderService ajc$this, SpaceType spaceType, JoinPoint joinPoint) {
        // spaceType must not be null, since getDbType is called on it. Each external enterprise or
        // user has its own part.
        return ajc$this.queryPartition(spaceType.getDbType());
    }

    @Safe
    public void updateFileSubscribe(long fileId, boolean isFollow) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_21, this, this, new Object[]{Conversions.longObject(fileId), Conversions.booleanObject(isFollow)});
            Object[] state = {this, Conversions.longObject(fileId), Conversions.booleanObject(isFollow), joinPoint};
            SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure45(state).linkClosureAndJoinPoint(69648), safeOf(21, "updateFileSubscribe", long.class, boolean.class));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static final void updateFileSubscribe_aroundBody44(FileFolderService ajc$this, long fileId, boolean isFollow, JoinPoint joinPoint) {
        // Only an already cached row changes. No row is added when the file is not cached.
        ajc$this.files().update().set("is_follow", isFollow).where("id").equalTo(fileId).execute();
    }

    @Safe
    public void updateFolderSubscribe(long folderId, boolean isFollow) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_22, this, this, new Object[]{Conversions.longObject(folderId), Conversions.booleanObject(isFollow)});
            Object[] state = {this, Conversions.longObject(folderId), Conversions.booleanObject(isFollow), joinPoint};
            SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure47(state).linkClosureAndJoinPoint(69648), safeOf(22, "updateFolderSubscribe", long.class, boolean.class));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static final void updateFolderSubscribe_aroundBody46(FileFolderService ajc$this, long folderId, boolean isFollow, JoinPoint joinPoint) {
        // Same as updateFileSubscribe, in the folder table.
        ajc$this.folders().update().set("is_follow", isFollow).where("id").equalTo(folderId).execute();
    }

    @Safe
    public void updateFileComments(long fileId, int commentsCount) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_23, this, this, new Object[]{Conversions.longObject(fileId), Conversions.intObject(commentsCount)});
            Object[] state = {this, Conversions.longObject(fileId), Conversions.intObject(commentsCount), joinPoint};
            SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure49(state).linkClosureAndJoinPoint(69648), safeOf(23, "updateFileComments", long.class, int.class));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static final void updateFileComments_aroundBody48(FileFolderService ajc$this, long fileId, int commentsCount, JoinPoint joinPoint) {
        // Sets the stored count to the given value, not an increment. An uncached file is left
        // alone.
        ajc$this.files().update().set("comments_count", commentsCount).where("id").equalTo(fileId).execute();
    }

    /**
     * The cached folders of the enterprise's shared area (Qiyu).
     */
    @Safe
    public List<BaseItem> queryQiyuItem() {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_24, this, this);
            Object[] state = {this, joinPoint};
            return (List<BaseItem>) SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure51(state).linkClosureAndJoinPoint(69648), safeOf(24, "queryQiyuItem"));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static final List<BaseItem> queryQiyuItem_aroundBody50(FileFolderService ajc$this, JoinPoint joinPoint) {
        // The QIYU top level, folders then files.
        return ajc$this.queryPartition(QIYU);
    }

    @Safe
    public void updateQiyuCache(List<BaseItem> items) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_25, this, this, new Object[]{items});
            Object[] state = {this, items, joinPoint};
            SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure53(state).linkClosureAndJoinPoint(69648), safeOf(25, "updateQiyuCache", List.class));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static final void updateQiyuCache_aroundBody52(FileFolderService ajc$this, List<BaseItem> items, JoinPoint joinPoint) {
        // replacePartition empties the part first, so folders missing from items drop out of the
        // cache.
        ajc$this.replacePartition(QIYU, items);
    }

    @Safe
    public void updateDepartmentCache(Department department, List<BaseItem> items) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_26, this, this, new Object[]{department, items});
            Object[] state = {this, department, items, joinPoint};
            SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure55(state).linkClosureAndJoinPoint(69648), safeOf(26, "updateDepartmentCache", Department.class, List.class));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static final void updateDepartmentCache_aroundBody54(FileFolderService ajc$this, Department department, List<BaseItem> items, JoinPoint joinPoint) {
        // Writes the same part that queryDepartmentFolder reads.
        ajc$this.replacePartition(new SpaceType(department).getDbType(), items);
    }

    @Safe
    public void updateCollabInternalCache(List<? extends BaseItem> items) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_27, this, this, new Object[]{items});
            Object[] state = {this, items, joinPoint};
            SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure57(state).linkClosureAndJoinPoint(69648), safeOf(27, "updateCollabInternalCache", List.class));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static final void updateCollabInternalCache_aroundBody56(FileFolderService ajc$this, List<? extends BaseItem> items, JoinPoint joinPoint) {
        // The wildcard parameter lets callers pass a List<FolderItem> without copying it.
        ajc$this.replacePartition(COLLAB, items);
    }

    @Safe
    public void updatePersonalCache(List<BaseItem> items) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_28, this, this, new Object[]{items});
            Object[] state = {this, items, joinPoint};
            SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure59(state).linkClosureAndJoinPoint(69648), safeOf(28, "updatePersonalCache", List.class));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static final void updatePersonalCache_aroundBody58(FileFolderService ajc$this, List<BaseItem> items, JoinPoint joinPoint) {
        // A null list only empties the PERSONAL part.
        ajc$this.replacePartition(PERSONAL, items);
    }

    @Safe
    public void updateExternalCollabCache(List<BaseItem> items, SpaceType spaceType) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_29, this, this, new Object[]{items, spaceType});
            Object[] state = {this, items, spaceType, joinPoint};
            SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure61(state).linkClosureAndJoinPoint(69648), safeOf(29, "updateExternalCollabCache", List.class, SpaceType.class));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static final void updateExternalCollabCache_aroundBody60(FileFolderService ajc$this, List<BaseItem> items, SpaceType spaceType, JoinPoint joinPoint) {
        // Replaces only the part of this one enterprise or user; other external parts stay.
        ajc$this.replacePartition(spaceType.getDbType(), items);
    }

    /**
     * Replaces the cached content of a folder with the given page. For a space's top level (folder 0)
     * the space comes from the items' full_space.
     */
    @Safe
    public void updateAllFolderCache(long folderId, List<BaseItem> items) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_30, this, this, new Object[]{Conversions.longObject(folderId), items});
            Object[] state = {this, Conversions.longObject(folderId), items, joinPoint};
            SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure63(state).linkClosureAndJoinPoint(69648), safeOf(30, "updateAllFolderCache", long.class, List.class));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static final void updateAllFolderCache_aroundBody62(FileFolderService ajc$this, long folderId, List<BaseItem> items, JoinPoint joinPoint) {
        // One transaction, so a list reading the cache meanwhile sees the folder before or after, never half of it.
        CoreData.getInstance().getDatabase().beginTransaction();
        try {
            replaceFolderCache(ajc$this, folderId, items);
            // If replaceFolderCache throws, this line is skipped, so endTransaction in the finally
            // block does not commit the deletes and the old content remains.
            CoreData.getInstance().getDatabase().setTransactionSuccessful();
        } finally {
            CoreData.getInstance().getDatabase().endTransaction();
        }
    }

    private static void replaceFolderCache(FileFolderService ajc$this, long folderId, List<BaseItem> items) {
        // Any nonzero id clears only the rows directly under that folder, from every part.
        if (folderId != 0) {
            ajc$this.folders().delete().where("parent_folder_id").equalTo(folderId).execute();
            ajc$this.files().delete().where("parent_folder_id").equalTo(folderId).execute();
        } else if (items != null) {
            // The top levels of all spaces have parent 0; only the spaces of these items are replaced.
            Set<String> partitions = new HashSet<>();
            // Example: a page of three personal items and one item without full_space clears only
            // the PERSONAL top level, and the fourth item is still stored afterwards.
            for (BaseItem item : items) {
                if (item != null && item.full_space != null) {
                    partitions.add(item.full_space.getDbType());
                }
            }
            // An empty page, or one whose items all lack full_space, collects no part, so with
            // folderId 0 nothing is cleared.
            for (String partition : partitions) {
                ajc$this.folders().delete().where("parent_folder_id").equalTo(0).and("spaceType").equalTo(partition).execute();
                ajc$this.files().delete().where("parent_folder_id").equalTo(0).and("spaceType").equalTo(partition).execute();
            }
        }
        // store no longer finds the rows just deleted, so their new-insert mark and recent_time
        // come only from the new items. Items moved in from elsewhere keep theirs. An item without
        // full_space keeps its current part.
        if (items != null) {
            for (BaseItem item : items) {
                ajc$this.store(item, item.full_space != null ? item.full_space.getDbType() : null);
            }
        }
    }

    /**
     * The items the user has just created or uploaded.
     */
    @Safe
    public List<BaseItem> getAllNewInsert(boolean includeFiles, boolean includeFolders) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_31, this, this, new Object[]{Conversions.booleanObject(includeFiles), Conversions.booleanObject(includeFolders)});
            Object[] state = {this, Conversions.booleanObject(includeFiles), Conversions.booleanObject(includeFolders), joinPoint};
            return (List<BaseItem>) SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure65(state).linkClosureAndJoinPoint(69648), safeOf(31, "getAllNewInsert", boolean.class, boolean.class));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static final List<BaseItem> getAllNewInsert_aroundBody64(FileFolderService ajc$this, boolean includeFiles, boolean includeFolders, JoinPoint joinPoint) {
        // Rows from all parts and depths. Folders come first when both flags are set, and with
        // both flags false the list is empty.
        List<BaseItem> list = new ArrayList<>();
        if (includeFolders) {
            list.addAll(nonNull(ajc$this.folders().query().where("isNewInsert").equalTo(true).list()));
        }
        if (includeFiles) {
            list.addAll(nonNull(ajc$this.files().query().where("isNewInsert").equalTo(true).list()));
        }
        return list;
    }

    @Safe
    public void resetAllNewInsert() {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_32, this, this);
            Object[] state = {this, joinPoint};
            SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure67(state).linkClosureAndJoinPoint(69648), safeOf(32, "resetAllNewInsert"));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static final void resetAllNewInsert_aroundBody66(FileFolderService ajc$this, JoinPoint joinPoint) {
        // Clears the mark in both tables, touching only the rows that carry it.
        ajc$this.folders().update().set("isNewInsert", false).where("isNewInsert").equalTo(true).execute();
        ajc$this.files().update().set("isNewInsert", false).where("isNewInsert").equalTo(true).execute();
    }

    /**
     * The cached content of a folder; the top level of a space (folder 0) is told apart by the
     * space's SpaceType.getDbType().
     */
    @Safe
    public List<BaseItem> getCacheItems(long folderId, String dbType) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_33, this, this, new Object[]{Conversions.longObject(folderId), dbType});
            Object[] state = {this, Conversions.longObject(folderId), dbType, joinPoint};
            return (List<BaseItem>) SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure69(state).linkClosureAndJoinPoint(69648), safeOf(33, "getCacheItems", long.class, String.class));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static final List<BaseItem> getCacheItems_aroundBody68(FileFolderService ajc$this, long folderId, String dbType, JoinPoint joinPoint) {
        // A nonzero id calls queryAllItems_aroundBody24 directly, so SafeAspect runs once, with
        // this call's join point. dbType is then ignored.
        if (folderId != 0) {
            return queryAllItems_aroundBody24(ajc$this, folderId, joinPoint);
        }
        List<BaseItem> list = new ArrayList<>();
        // The same filter as queryRoot(dbType, true, true): parent 0 within the given part.
        list.addAll(nonNull(ajc$this.folders().query().where("parent_folder_id").equalTo(0).and("spaceType").equalTo(dbType).list()));
        list.addAll(nonNull(ajc$this.files().query().where("parent_folder_id").equalTo(0).and("spaceType").equalTo(dbType).list()));
        return list;
    }

    @Safe
    public FileItem getCacheItem(long fileId) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_34, this, this, new Object[]{Conversions.longObject(fileId)});
            Object[] state = {this, Conversions.longObject(fileId), joinPoint};
            return (FileItem) SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure71(state).linkClosureAndJoinPoint(69648), safeOf(34, "getCacheItem", long.class));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static final FileItem getCacheItem_aroundBody70(FileFolderService ajc$this, long fileId, JoinPoint joinPoint) {
        // The same lookup as queryByFileid, with a primitive id.
        return ajc$this.files().queryByKey(fileId);
    }

    /**
     * Adds an item the user has just created; isNewInsert keeps it at the top of its list.
     */
    @Safe
    public void insertItem(BaseItem item, boolean isNewInsert) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_35, this, this, new Object[]{item, Conversions.booleanObject(isNewInsert)});
            Object[] state = {this, item, Conversions.booleanObject(isNewInsert), joinPoint};
            SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure73(state).linkClosureAndJoinPoint(69648), safeOf(35, "insertItem", BaseItem.class, boolean.class));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static final void insertItem_aroundBody72(FileFolderService ajc$this, BaseItem item, boolean isNewInsert, JoinPoint joinPoint) {
        // A null item is ignored.
        if (item == null) {
            return;
        }
        // Passing false does not clear an existing mark, because store ORs this flag with the flag
        // of an already cached row.
        item.setNewInsert(isNewInsert);
        // Without full_space, the item stays in its current part or takes its own spaceType.
        ajc$this.store(item, item.full_space != null ? item.full_space.getDbType() : null);
    }

    @Safe
    public void insertFile(FileItem file) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_36, this, this, new Object[]{file});
            Object[] state = {this, file, joinPoint};
            SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure75(state).linkClosureAndJoinPoint(69648), safeOf(36, "insertFile", FileItem.class));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static final void insertFile_aroundBody74(FileFolderService ajc$this, FileItem file, JoinPoint joinPoint) {
        // Unlike insertItem, file must not be null and its new-insert flag is left as set on the
        // object; store still ORs it with the cached row's flag.
        ajc$this.store(file, file.full_space != null ? file.full_space.getDbType() : null);
    }

    @Safe
    public void insertFolder(FolderItem folder) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_37, this, this, new Object[]{folder});
            Object[] state = {this, folder, joinPoint};
            SafeAspect.aspectOf().aroundJoinPoint(new FileFolderService$AjcClosure77(state).linkClosureAndJoinPoint(69648), safeOf(37, "insertFolder", FolderItem.class));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static final void insertFolder_aroundBody76(FileFolderService ajc$this, FolderItem folder, JoinPoint joinPoint) {
        // Same as insertFile, for a folder.
        ajc$this.store(folder, folder.full_space != null ? folder.full_space.getDbType() : null);
    }

    CoreDao<FileItem> files() {
        // Fetched from CoreData on every call; no DAO is kept in a field.
        return CoreData.getInstance().getDao(FileItem.class);
    }

    CoreDao<FolderItem> folders() {
        return CoreData.getInstance().getDao(FolderItem.class);
    }

    /**
     * Writes an item into the cache part given, or, with none, the part it is already in (else
     * its space's). The local state of an already cached row (new-insert mark, last opened) is
     * kept.
     */
    void store(BaseItem item, String partition) {
        // A null item writes nothing, which also covers null elements in the lists passed to the
        // batch writers.
        if (item == null) {
            return;
        }
        // The table is chosen by isFolder(), and the item's id is the key.
        BaseItem existing = item.isFolder() ? folders().queryByKey(item.id) : files().queryByKey(item.id);
        // The order of sources is the cached row's part, then the item's spaceType, then its
        // full_space. Example: an item cached under COLLAB, refreshed by replace(item) with a
        // personal full_space, stays under COLLAB.
        if (partition == null) {
            if (existing != null && existing.getSpaceType() != null) {
                partition = existing.getSpaceType();
            } else if (item.getSpaceType() != null) {
                partition = item.getSpaceType();
            } else if (item.full_space != null) {
                partition = item.full_space.getDbType();
            }
        }
        // The chosen part is written into the caller's item object too. It stays null when no
        // source named a part.
        item.setSpaceType(partition);
        // The space comes from full_space.type when present, else from the cached row. With
        // neither, the item's own value is left unchanged.
        if (item.full_space != null) {
            item.setSpace(item.full_space.type);
        } else if (existing != null) {
            item.setSpace(existing.getSpace());
        }
        if (existing != null) {
            // Example: a server copy with the mark false and recent_time 0, written over a cached
            // row with the mark set and recent_time 500, is stored with the mark true and
            // recent_time 500.
            item.setNewInsert(item.isNewInsert() || existing.isNewInsert());
            item.recent_time = Math.max(item.recent_time, existing.recent_time);
        }
        // The write follows the runtime class, so a BaseItem that is neither a FolderItem nor a
        // FileItem is not written.
        if (item instanceof FolderItem) {
            folders().replace((FolderItem) item);
        } else if (item instanceof FileItem) {
            files().replace((FileItem) item);
        }
    }

    /**
     * Makes the given items the whole content of a cache part.
     */
    void replacePartition(String partition, List<? extends BaseItem> items) {
        // Clears every row of the part at any depth, including content cached under its folders,
        // not only the top level.
        folders().delete().where("spaceType").equalTo(partition).execute();
        files().delete().where("spaceType").equalTo(partition).execute();
        if (items != null) {
            for (BaseItem item : items) {
                // The part is forced on each item, so a row cached in another part moves here and
                // keeps its local state. Rows just deleted are not found as existing.
                store(item, partition);
            }
        }
    }

    /**
     * The top level of a cache part; items cached inside its folders carry the part too.
     */
    List<BaseItem> queryPartition(String partition) {
        // Folders then files, at parent 0 only.
        return queryRoot(partition, true, true);
    }

    /**
     * The flags choose the tables: (true, false) gives folders only, and (false, false) gives an
     * empty list.
     */
    List<BaseItem> queryRoot(String partition, boolean withFolders, boolean withFiles) {
        List<BaseItem> list = new ArrayList<>();
        if (withFolders) {
            list.addAll(nonNull(folders().query().where("parent_folder_id").equalTo(0).and("spaceType").equalTo(partition).list()));
        }
        if (withFiles) {
            list.addAll(nonNull(files().query().where("parent_folder_id").equalTo(0).and("spaceType").equalTo(partition).list()));
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    <T extends BaseItem> List<T> typed(List<BaseItem> items) {
        List<T> list = new ArrayList<>();
        for (BaseItem item : items) {
            list.add((T) item);
        }
        return list;
    }

    static <T> List<T> nonNull(List<T> list) {
        // A non-null list is returned as is, not copied.
        return list != null ? list : new ArrayList<T>();
    }

    /**
     * The id in a typed id ("folder_12" gives 12), -1 when there is none.
     */
    static long idOf(String typedId) {
        // Example: "folder_12" gives 12. "12" has no underscore, so lastIndexOf gives -1, the
        // substring starts at 0 and parses to 12. "file_" and "file_x" give -1, and "file_-2"
        // parses to -2.
        if (typedId == null) {
            return -1;
        }
        try {
            return Long.parseLong(typedId.substring(typedId.lastIndexOf('_') + 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Safe safeOf(int index, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        // The name and parameter types must match the public method exactly, or getDeclaredMethod
        // throws NoSuchMethodException, which the wrapper passes to rethrow.
        Safe annotation = safeAnnotations[index];
        // Unsynchronized: two first calls may both use reflection and each store the annotation
        // they found.
        if (annotation == null) {
            annotation = FileFolderService.class.getDeclaredMethod(name, parameterTypes).getAnnotation(Safe.class);
            safeAnnotations[index] = annotation;
        }
        return annotation;
    }

    private static RuntimeException rethrow(Throwable thrown) {
        // Returned rather than thrown, so callers can write throw rethrow(...) and the compiler
        // sees the method end. Errors are thrown from here unchanged, and checked throwables are
        // wrapped.
        if (thrown instanceof RuntimeException) {
            return (RuntimeException) thrown;
        }
        if (thrown instanceof Error) {
            throw (Error) thrown;
        }
        return new RuntimeException(thrown);
    }
}
