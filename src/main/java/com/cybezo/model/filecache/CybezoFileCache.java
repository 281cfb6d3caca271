package com.cybezo.model.filecache;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.cybezo.model.FileType;
import com.cybezo.model.config.CybezoConfiguration;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.storage.StorageProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where the app keeps its files, and what kind of file an item is.
 * <p>
 * All directories lie under CybezoConfiguration.CYBEZO_CACHE_ROOT, in the enterprise's own
 * sub-directories that SettingProvider sets up; each getter creates its directory. The cache that
 * "clear cache" empties is the preview cache, the temporary files and the voice comments; kept
 * offline copies, exported downloads and logs are not part of it.
 * <p>
 * The kind checks on a String take a preview category name (PreviewType.Category); those on an
 * item use the file's preview category, and its name's suffix when it has none.
 */
public class CybezoFileCache {
    private static final String OFFLINE_DIR = "offline";
    private static final String SCAN_DIR = "scan";
    /**
     * Storage of the names under which exported files were saved, by file id and version key.
     */
    public static final String DOWNLOAD_NAMES = "cybezo_download_names";

    private CybezoFileCache() {
    }

    /**
     * The app's files go to its external files directory, or to its internal one when there is
     * no external storage.
     */
    public static String initCybezoCacheRoot(Context context) {
        File dir = null;
        try {
            dir = context.getExternalFilesDir(null);
        } catch (Exception ignored) {
        }
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getCybezoDownloadPath() {
        return dir(CybezoConfiguration.CYBEZO_DOWNLOAD);
    }

    public static String getCybezoLogPath() {
        return dir(CybezoConfiguration.CYBEZO_LOG);
    }

    public static String getCybezoTemp() {
        return dir(CybezoConfiguration.CYBEZO_TEMP);
    }

    public static String getCybezoDownloadTemp() {
        return dir(CybezoConfiguration.CYBEZO_DOWNLOAD_TEMP);
    }

    public static String getPreviewCache() {
        return dir(CybezoConfiguration.VIEWER_CACHE_DIR);
    }

    public static String getOfflineCacheDir() {
        return dir(CybezoConfiguration.DEFAULT_CACHE_DIR + File.separator + OFFLINE_DIR);
    }

    public static String getDocumentScanCache() {
        return dir(CybezoConfiguration.CYBEZO_TEMP + File.separator + SCAN_DIR);
    }

    public static String getVoiceCommentDir() {
        return dir(CybezoConfiguration.COMMENT_VOICE_DIR);
    }

    /**
     * The local name of a voice comment, taken from its storage path on the server
     * ("voice/2019/ab12.ogg" gives "ab12.ogg"); the same comment always gets the same name.
     */
    public static String getVoiceFileName(String storagePath) {
        if (storagePath == null || storagePath.isEmpty()) {
            return "voice.ogg";
        }
        String name = storagePath.substring(storagePath.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        if (name.isEmpty()) {
            name = Integer.toHexString(storagePath.hashCode());
        }
        return name.contains(".") ? name : name + ".ogg";
    }

    /**
     * Marks a cached file as just used.
     */
    public static void updateModified(String path) {
        if (path != null) {
            new File(path).setLastModified(System.currentTimeMillis());
        }
    }

    /**
     * The name an exported file was saved under, or null when the file with this key (id and
     * version key) was not exported.
     */
    public static String getCybezoDownloadNameByKey(String key) {
        return StorageProvider.get(DOWNLOAD_NAMES).getString(key);
    }

    /**
     * Copies a picture into the photo directory and makes it known to the gallery.
     */
    public static void savePictureToPhoto(Context context, String localPath, String name) throws IOException {
        File source = new File(localPath);
        if (!source.isFile()) {
            throw new IOException("no such file: " + localPath);
        }
        String fileName = name != null && !name.isEmpty() ? name : source.getName();
        File target = new File(dir(CybezoConfiguration.CYBEZO_PHOTO), fileName);
        copy(source, target);
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{target.getAbsolutePath()}, null, null);
    }

    /**
     * Bytes held by the cache that cleanCacheDir empties.
     */
    public static long calcCacheSize(Context context) {
        long size = 0;
        size += sizeOf(new File(getPreviewCache()));
        size += sizeOf(new File(getCybezoTemp()));
        size += sizeOf(new File(getCybezoDownloadTemp()));
        size += sizeOf(new File(getVoiceCommentDir()));
        File defaultCache = new File(dir(CybezoConfiguration.DEFAULT_CACHE_DIR));
        File[] children = defaultCache.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!OFFLINE_DIR.equals(child.getName())) {
                    size += sizeOf(child);
                }
            }
        }
        return size;
    }

    /**
     * Empties the cache; the offline copies go too when includeOffline is set.
     */
    public static void cleanCacheDir(boolean includeOffline) {
        clear(new File(getPreviewCache()));
        clear(new File(getCybezoTemp()));
        clear(new File(getCybezoDownloadTemp()));
        clear(new File(getVoiceCommentDir()));
        File defaultCache = new File(dir(CybezoConfiguration.DEFAULT_CACHE_DIR));
        File[] children = defaultCache.listFiles();
        if (children != null) {
            for (File child : children) {
                if (includeOffline || !OFFLINE_DIR.equals(child.getName())) {
                    delete(child);
                }
            }
        }
    }

    /**
     * The lower-case suffix of a file name, "" when it has none.
     */
    public static String getFileSuffix(String fileName) {
        return FileType.getFileSuffix(fileName).toLowerCase();
    }

    public static boolean isPictureFile(String path) {
        return FileType.getFileType(getFileSuffix(path)) == FileType.img;
    }

    public static boolean isPPTSuffix(String fileName) {
        return FileType.getFileType(getFileSuffix(fileName)) == FileType.ppt;
    }

    public static boolean isPictureItem(String category) {
        PreviewType.Category value = PreviewType.Category.value2Category(category);
        switch (value) {
            case image:
            case image_64:
            case image_128:
            case image_256:
            case image_1024:
            case image_2048:
            case image_originalsize:
                return true;
            default:
                return false;
        }
    }

    public static boolean isVideoItem(String category) {
        PreviewType.Category value = PreviewType.Category.value2Category(category);
        return value == PreviewType.Category.video || value == PreviewType.Category.image_video_720;
    }

    public static boolean isAudioItem(String category) {
        return PreviewType.Category.value2Category(category) == PreviewType.Category.audio;
    }

    public static boolean isPdfItem(String category) {
        PreviewType.Category value = PreviewType.Category.value2Category(category);
        return value == PreviewType.Category.pdf || value == PreviewType.Category.pdf_enc;
    }

    public static boolean isZipItem(String category) {
        return PreviewType.Category.value2Category(category) == PreviewType.Category.compress;
    }

    public static boolean isYiqixieItem(String category) {
        return PreviewType.Category.value2Category(category) == PreviewType.Category.yiqixie;
    }

    /**
     * Kinds that are shown as a web page rather than as a downloaded preview file.
     */
    public static boolean isWebItem(String category) {
        switch (PreviewType.Category.value2Category(category)) {
            case yiqixie:
            case excel:
            case wps:
            case draw:
            case drawEdit:
            case changxie:
            case collab_edit:
            case coedit:
                return true;
            default:
                return false;
        }
    }

    public static boolean isPictureItem(BaseItem item) {
        return isFileOf(item) && (isPictureItem(categoryOf(item)) || typeOf(item) == FileType.img);
    }

    public static boolean isVideoItem(BaseItem item) {
        return isFileOf(item) && (isVideoItem(categoryOf(item)) || typeOf(item) == FileType.video);
    }

    public static boolean isAudioItem(BaseItem item) {
        return isFileOf(item) && (isAudioItem(categoryOf(item)) || typeOf(item) == FileType.audio);
    }

    public static boolean isPdfItem(BaseItem item) {
        return isFileOf(item) && (isPdfItem(categoryOf(item)) || typeOf(item) == FileType.pdf);
    }

    public static boolean isZipItem(BaseItem item) {
        return isFileOf(item) && (isZipItem(categoryOf(item)) || typeOf(item) == FileType.rar);
    }

    public static boolean isYiqixieItem(BaseItem item) {
        if (!isFileOf(item))
            return false;
        FileType type = typeOf(item);
        return isYiqixieItem(categoryOf(item)) || type == FileType.ydoc || type == FileType.yxls;
    }

    public static boolean isWebItem(BaseItem item) {
        return isFileOf(item) && (isWebItem(categoryOf(item)) || typeOf(item) == FileType.ngm
                || typeOf(item) == FileType.ydoc || typeOf(item) == FileType.yxls);
    }

    private static boolean isFileOf(BaseItem item) {
        return item != null && !item.isFolder();
    }

    private static String categoryOf(BaseItem item) {
        return item instanceof FileItem ? ((FileItem) item).getPreview_category() : null;
    }

    private static FileType typeOf(BaseItem item) {
        return FileType.getFileType(getFileSuffix(item.name));
    }

    private static String dir(String relative) {
        String root = CybezoConfiguration.CYBEZO_CACHE_ROOT;
        File dir = relative == null ? new File(root) : new File(root, relative);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists())
            return 0;
        if (file.isFile())
            return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void clear(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
    }

    private static void delete(File file) {
        if (file.isDirectory()) {
            clear(file);
        }
        file.delete();
    }

    private static void copy(File source, File target) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
