/*
 * Maps items to FileType from folder flags or file extensions, loads asset icons scaled to a set
 * pixel size, turns collaborator roles into localized names and back, and picks picture items out
 * of item lists. getFileType(BaseItem), getFileTypeBasic and getFileType(String) share
 * getFileExtension for files; role names and parsing depend on the current locale's strings.
 */
package com.cybezo.base.baseutils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cybezo.base.R;
import com.cybezo.ext.utils.AssetUtils;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.FileType;
import com.cybezo.model.collabrole.CollaberRole;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.filecache.CybezoFileCache;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FileIconUtils {

    public static Bitmap loadAssetBitmap(Context context, int pxWidth, int pxHeight, String name) {
        AssetManager assetManager = context.getAssets();
        InputStream input = null;
        Bitmap bitmap;
        try {
            // The asset path is resolved under "filetype/" for the current locale.
            input = assetManager.open(AssetUtils.resolveAssetPath(context, "filetype/" + name, SettingProvider.localeToString(AppDataCache.getLocale())));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.outWidth = pxWidth;
            options.outHeight = pxHeight;
            options.inDither = true;
            bitmap = BitmapFactory.decodeStream(input, null, options);
            if (bitmap != null) {
                // The decoded bitmap is scaled to exactly pxWidth by pxHeight with filtering; an
                // undecodable stream gives null, as does an IOException, and the stream is closed
                // in either case.
                bitmap = Bitmap.createScaledBitmap(bitmap, pxWidth, pxHeight, true);
            }
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            SystemHelper.closeQuietly(input);
        }
        return null;
    }

    public static FileType getFileType(BaseItem baseItem) {
        FileType fileType = FileType.unknown;
        if (baseItem.isFolder()) {
            fileType = FileType.folder;
            if (baseItem instanceof FolderItem) {
                FolderItem folderItem = (FolderItem) baseItem;
                // Order matters: an item flagged both department and collaboration is typed as
                // department_folder. A folder that is not a FolderItem stays plain folder.
                if (folderItem.isDepartmentFolder()) {
                    fileType = FileType.department_folder;
                } else if (folderItem.isExternalCollabFolder()) {
                    fileType = FileType.external_collab_folder;
                } else if (folderItem.isCollaberFolder()) {
                    fileType = FileType.collab_folder;
                } else {
                    fileType = FileType.persional_folder;
                }
            }

        } else if (baseItem.name != null) {
            fileType = getFileType(baseItem.name);
        }
        return fileType;
    }

    public static boolean shouldShowThumbnail(Context ctx, BaseItem baseItem) {
        // Video items need video preview enabled in settings; otherwise the item qualifies if it
        // is a FileItem with a generated small thumbnail, or if it is a picture item.
        if (CybezoFileCache.isVideoItem(baseItem)) {
            if (!SettingProvider.getContact(ctx).isVideoPreviewEnable()) {
                return false;
            }
        }
        return (baseItem instanceof FileItem && ((FileItem) baseItem).isSmall_thumbnail_generated()) || CybezoFileCache.isPictureItem(baseItem);
    }

    /**
     * Like getFileType but without folder subtypes.
     */
    public static FileType getFileTypeBasic(BaseItem baseItem) {
        FileType fileType = FileType.unknown;
        if (baseItem.isFolder()) {
            fileType = FileType.folder;
        } else if (baseItem.name != null) {
            fileType = getFileType(baseItem.name);
        }
        return fileType;
    }

    public static FileType getFileType(String fileName) {
        String fileExtension = getFileExtension(fileName);
        if (fileExtension != null) {
            return FileType.getFileType(fileExtension);
        } else {
            return FileType.unknown;
        }
    }

    public static String getFileExtension(String fileName) {
        if (fileName != null) {
            // Takes the text after the last dot, trimmed: "a.tar.gz" gives "gz", ".bashrc" gives
            // "bashrc", "name." gives "", and no dot gives null.
            int pos = fileName.lastIndexOf(".");
            if (pos >= 0) {
                return fileName.substring(pos + 1).trim();
            }
        }
        return null;
    }

    public static String getRoleName(Context ctx, CollaberRole role) {
        switch (role) {
            case viewer:
                return ctx.getString(R.string.viewer);
            case previewer:
                return ctx.getString(R.string.previewer);
            case uploader:
                return ctx.getString(R.string.uploader);
            case previewer_uploader:
                return ctx.getString(R.string.previewer_uploader);
            case viewer_uploader:
                return ctx.getString(R.string.viewer_uploader);
            case coowner:
                return ctx.getString(R.string.coowner);
            case owner:
                return ctx.getString(R.string.owner);
            default:
                // editor and any role not listed share the editor string.
                return ctx.getString(R.string.editor);
        }
    }

    /**
     * The inverse of getRoleName, compared against the current locale's strings; roleName must be
     * non-null, and anything unmatched becomes editor.
     */
    public static CollaberRole parseRole(Context ctx, String roleName) {
        if (roleName.equals(ctx.getString(R.string.viewer))) {
            return CollaberRole.viewer;
        } else if (roleName.equals(ctx.getString(R.string.previewer))) {
            return CollaberRole.previewer;
        } else if (roleName.equals(ctx.getString(R.string.uploader))) {
            return CollaberRole.uploader;
        } else if (roleName.equals(ctx.getString(R.string.previewer_uploader))) {
            return CollaberRole.previewer_uploader;
        } else if (roleName.equals(ctx.getString(R.string.coowner))) {
            return CollaberRole.coowner;
        } else if (roleName.equals(ctx.getString(R.string.viewer_uploader))) {
            return CollaberRole.viewer_uploader;
        } else if (roleName.equals(ctx.getString(R.string.owner))) {
            return CollaberRole.owner;
        } else {
            return CollaberRole.editor;
        }
    }

    public static ArrayList<FileItem> filterPictureItems(List<? extends BaseItem> allFiles) {
        // A null list gives null, not an empty list; only FileItems whose preview category counts
        // as a picture are kept.
        if (allFiles != null) {
            ArrayList<FileItem> pictures = new ArrayList<>();
            for (BaseItem item : allFiles) {
                if (item instanceof FileItem) {
                    FileItem fileItem = (FileItem) item;
                    if (CybezoFileCache.isPictureItem(fileItem.getPreview_category())) {
                        pictures.add(fileItem);
                    }
                }
            }
            return pictures;
        }
        return null;
    }

    public static ArrayList<FileItem> filterActivePictureItems(List<? extends BaseItem> allFiles) {
        if (allFiles != null) {
            ArrayList<FileItem> pictures = new ArrayList<>();
            for (BaseItem item : allFiles) {
                if (item instanceof FileItem) {
                    FileItem fileItem = (FileItem) item;
                    // Same as filterPictureItems but deleted items are skipped.
                    if (!fileItem.is_deleted() && CybezoFileCache.isPictureItem(fileItem.getPreview_category())) {
                        pictures.add(fileItem);
                    }
                }
            }
            return pictures;
        }
        return null;
    }
}
