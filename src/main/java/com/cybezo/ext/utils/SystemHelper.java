package com.cybezo.ext.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.cybezo.ext.AppDebug;
import com.cybezo.ext.framework.AppStateManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Helpers around the device: soft keyboard, units, files and paths, network state, package
 * information and the app's process.
 */
public final class SystemHelper {

    private static final String TAG = "SystemHelper";
    private static final String DEVICE_PREFS = "system_helper_device";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};

    private SystemHelper() {
    }

    // ------------------------------------------------------------------ keyboard

    /**
     * Does nothing for a null view.
     */
    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Focuses the view and opens the keyboard for it once the view has been laid out.
     */
    public static void showSoftInput(View view) {
        showSoftInput(view, 0);
    }

    /**
     * Like showSoftInput(View), after delayMillis; a dialog's input needs the delay until its
     * window has focus.
     */
    public static void showSoftInput(final View view, long delayMillis) {
        if (view == null) {
            return;
        }
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, Math.max(0, delayMillis));
    }

    // ------------------------------------------------------------------ display

    /**
     * Rounds to the nearest pixel, e.g. 0.5 dp on a 3x screen is 2 px.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        if (context instanceof Activity) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        } else {
            metrics.setTo(context.getResources().getDisplayMetrics());
        }
        return metrics;
    }

    /**
     * With fit true the page's root view is padded so that it ends below the status bar; with
     * false it may draw under it. Needs the content view to be set.
     */
    public static void fitStatusBar(Activity activity, boolean fit) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null || content.getChildCount() == 0) {
            return;
        }
        View root = content.getChildAt(0);
        root.setFitsSystemWindows(fit);
        ViewCompat.requestApplyInsets(root);
    }

    // ------------------------------------------------------------------ sizes

    /**
     * Binary units with up to two decimals, e.g. 0 gives "0 B", 1536 gives "1.5 KB".
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " " + SIZE_UNITS[0];
        }
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        DecimalFormat format = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
        return format.format(value) + " " + SIZE_UNITS[unit];
    }

    // ------------------------------------------------------------------ files and paths

    /**
     * The part after the last '/', or the whole path when it has none.
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    /**
     * The part before the last '/', or "" when the path has none.
     */
    public static String getParentPath(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(0, slash) : "";
    }

    /**
     * The extension with its dot, e.g. ".docx" for "a.docx"; "" when the name has none. A leading
     * dot, as in ".profile", does not start an extension.
     */
    public static String getFileExtension(String name) {
        String fileName = getFileName(name);
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(dot) : "";
    }

    /**
     * The name without what getFileExtension returns, e.g. "a" for "a.docx".
     */
    public static String getFileNameWithoutExtension(String name) {
        String fileName = getFileName(name);
        if (fileName == null) {
            return "";
        }
        return fileName.substring(0, fileName.length() - getFileExtension(fileName).length());
    }

    /**
     * True for an existing file or directory.
     */
    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * True only for an existing file that is not a directory.
     */
    public static boolean isRegularFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * 0 for a missing file.
     */
    public static long getFileSize(String path) {
        return TextUtils.isEmpty(path) ? 0 : new File(path).length();
    }

    /**
     * Deletes a file, or a directory with everything in it. True when nothing is left at the path.
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        deleteRecursively(file);
        return !file.exists();
    }

    private static void deleteRecursively(File file) {
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * Moves source to target, replacing target. A rename is tried first; across file systems the
     * bytes are copied and the source deleted. True when the move succeeded.
     */
    public static boolean moveFile(String sourcePath, String targetPath) {
        File source = new File(sourcePath);
        File target = new File(targetPath);
        if (!source.isFile()) {
            return false;
        }
        if (target.exists() && !target.delete()) {
            return false;
        }
        if (source.renameTo(target)) {
            return true;
        }
        InputStream input = null;
        try {
            input = new FileInputStream(source);
            copy(input, new FileOutputStream(target));
        } catch (IOException e) {
            closeQuietly(input);
            AppDebug.logError(TAG, "move " + sourcePath + " to " + targetPath + " failed", e);
            target.delete();
            return false;
        }
        source.delete();
        return true;
    }

    /**
     * Free bytes on the shared storage where downloads are saved, or on the data partition when
     * the shared storage is not mounted.
     */
    public static long getAvailableStorageSize() {
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
        try {
            return new StatFs(dir.getPath()).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            // StatFs throws for a path that is not mounted.
            return 0;
        }
    }

    /**
     * False when the file is missing or md5 is empty; the comparison ignores case.
     */
    public static boolean checkFileMd5(String path, String md5) {
        if (TextUtils.isEmpty(md5) || !isRegularFile(path)) {
            return false;
        }
        InputStream input = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            input = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString().equalsIgnoreCase(md5.trim());
        } catch (IOException | NoSuchAlgorithmException e) {
            AppDebug.logError(TAG, "md5 of " + path + " failed", e);
            return false;
        } finally {
            closeQuietly(input);
        }
    }

    /**
     * Upper-case hex pairs joined by colons, e.g. "0A:FF:12", the usual form of a certificate
     * fingerprint.
     */
    public static String toColonHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                builder.append(':');
            }
            builder.append(String.format(Locale.US, "%02X", bytes[i] & 0xff));
        }
        return builder.toString();
    }

    /**
     * The file path behind a shared uri. A file uri gives its path. A content uri gives the path
     * that the provider reports; when it reports none (as most providers do now), the content is
     * copied into the app's cache and the copy's path is returned. Null when nothing can be read.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        String path = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            path = getDocumentPath(context, uri);
        } else {
            path = queryDataColumn(context, uri, null, null);
        }
        if (!TextUtils.isEmpty(path) && new File(path).canRead() && !isInAppDataDir(context, path)) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private static boolean isInAppDataDir(Context context, String path) {
        try {
            String file = new File(path).getCanonicalPath();
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            return file.equals(dataDir) || file.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    private static String getDocumentPath(Context context, Uri uri) {
        String authority = uri.getAuthority();
        String documentId = DocumentsContract.getDocumentId(uri);
        if ("com.android.externalstorage.documents".equals(authority)) {
            String[] split = documentId.split(":", 2);
            if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        } else if ("com.android.providers.downloads.documents".equals(authority)) {
            if (documentId.startsWith("raw:")) {
                return documentId.substring("raw:".length());
            }
            try {
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                        Long.parseLong(documentId));
                return queryDataColumn(context, contentUri, null, null);
            } catch (NumberFormatException e) {
                return null;
            }
        } else if ("com.android.providers.media.documents".equals(authority)) {
            String[] split = documentId.split(":", 2);
            Uri contentUri;
            if ("image".equals(split[0])) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(split[0])) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(split[0])) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else {
                contentUri = MediaStore.Files.getContentUri("external");
            }
            return split.length == 2 ? queryDataColumn(context, contentUri, "_id=?", new String[]{split[1]}) : null;
        }
        return queryDataColumn(context, uri, null, null);
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (RuntimeException e) {
            // Providers without a _data column throw here.
            AppDebug.debug(TAG, "no data column for " + uri + ": " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        String name = queryDisplayName(context, uri);
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            name = "shared_" + System.currentTimeMillis();
        }
        // A name from a provider must not lead out of the cache directory.
        name = name.replace('/', '_');
        File dir = new File(context.getCacheDir(), "shared/" + UUID.randomUUID());
        if (!dir.mkdirs()) {
            return null;
        }
        File target = new File(dir, name);
        InputStream input = null;
        try {
            input = context.getContentResolver().openInputStream(uri);
            if (input == null) {
                return null;
            }
            copy(input, new FileOutputStream(target));
            return target.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            closeQuietly(input);
            AppDebug.logError(TAG, "copy of " + uri + " failed", e);
            target.delete();
            return null;
        }
    }

    private static String queryDisplayName(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Closes both streams.
     */
    private static void copy(InputStream input, OutputStream output) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            output.flush();
        } finally {
            closeQuietly(input);
            closeQuietly(output);
        }
    }

    public static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ------------------------------------------------------------------ network

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True when a transfer of size bytes would run over mobile data although the user allowed
     * transfers on Wi-Fi only. No network, Wi-Fi, or an empty transfer never warns.
     */
    public static boolean needMobileTrafficWarning(Context context, long size, boolean wifiOnly) {
        return wifiOnly && size > 0 && isNetworkAvailable(context) && !isWifiConnected(context);
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    // ------------------------------------------------------------------ package and device

    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * "" when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * The version name without a build suffix: everything from the first '-', '_' or space is
     * dropped, e.g. "4.2.1-beta3" gives "4.2.1".
     */
    public static String getBaseVersionName(Context context) {
        String versionName = getVersionName(context);
        for (int i = 0; i < versionName.length(); i++) {
            char c = versionName.charAt(i);
            if (c == '-' || c == '_' || c == ' ') {
                return versionName.substring(0, i);
            }
        }
        return versionName;
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.loadLabel(context.getPackageManager());
        return label == null ? context.getPackageName() : label.toString();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The device's ANDROID_ID. Where the system gives none, a random id is made once and kept in
     * the app's preferences, so the same id comes back on every call.
     */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences preferences = context.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE);
        String id = preferences.getString(KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    /**
     * What the device offers for heavy work such as document scanning.
     */
    public static DeviceConfig getDeviceConfig(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            manager.getMemoryInfo(memoryInfo);
        }
        return new DeviceConfig(metrics.widthPixels, metrics.heightPixels, metrics.density,
                Runtime.getRuntime().availableProcessors(), memoryInfo.totalMem,
                manager != null && manager.isLowRamDevice(), Build.SUPPORTED_ABIS);
    }

    /**
     * The device facts gathered by getDeviceConfig.
     */
    public static final class DeviceConfig {
        public final int screenWidth;
        public final int screenHeight;
        public final float density;
        public final int cpuCount;
        /**
         * Bytes of memory the system reports, 0 when it reports none.
         */
        public final long totalMemory;
        public final boolean lowRamDevice;
        public final String[] supportedAbis;

        DeviceConfig(int screenWidth, int screenHeight, float density, int cpuCount, long totalMemory,
                     boolean lowRamDevice, String[] supportedAbis) {
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;
            this.density = density;
            this.cpuCount = cpuCount;
            this.totalMemory = totalMemory;
            this.lowRamDevice = lowRamDevice;
            this.supportedAbis = supportedAbis == null ? new String[0] : supportedAbis.clone();
        }
    }

    public static void vibrate(Context context, long millis) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(millis);
        }
    }

    // ------------------------------------------------------------------ process

    /**
     * Finishes every activity the app has open, then ends the process.
     */
    public static void exitApp(Context context) {
        List<Activity> activities = new ArrayList<Activity>();
        try {
            activities.addAll(AppStateManager.getInstance().getActivities());
        } catch (IllegalStateException e) {
            // AppStateManager was never initialised: only the given activity is known.
        }
        if (context instanceof Activity && !activities.contains(context)) {
            activities.add((Activity) context);
        }
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
