/*
 * Helpers for document previews: converting dp and sp to pixels, picking and creating a storage
 * directory for the preview cache, decoding a bitmap file in RGB_565 and reading its EXIF
 * rotation, and cutting a path down to a bare file name. getPreviewCacheDir goes through
 * ensureDir, which asks getStorageDir for a base path and uses createFallbackDir when that base is
 * null.
 */
package com.cybezo.decoder.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;

/**
 * Doc 预览/缩略图使用到的工具类<br/>
 *
 */
public class DocPreviewUtils {
	public static final String TAG = "DocPreviewUtils";

	/**
	 * 20 * 1024 * 1024 = 20,971,520 bytes, the free-space threshold used in getStorageDir.
	 */
	private static final int MAX_BLOCK_SIZE = 20 * 1024 * 1024;

	/**
	 * Converts a dp value to rounded pixels.
	 */
	public static int dipToPx(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 1.5 gives
		// 15.5, which casts to 15, and 3 dp gives 5.0, which casts to 5.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Converts a dp value to pixels, offset by 0.5 for rounding.
	 */
	public static float dipToPixels(Resources resources, float dipValue) {
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Unlike dipToPx, this keeps the +0.5 in a float, so the rounding happens only when the
		// caller casts.
		return dipValue * metrics.density + 0.5f;
	}

	/**
	 * Converts an sp value to pixels using the scaled density.
	 */
	public static float spToPixels(Resources resources, float spValue) {
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return spValue * metrics.scaledDensity;
	}

	/**
	 * 获取外部系统存储区域
	 */
	public static String getStorageDir(Context context) {
		File dataDirectory = Environment.getDataDirectory();
		String path = dataDirectory.getPath();
		StatFs statFs = new StatFs(path);
		long blockSize = statFs.getBlockSize();
		long availableBlocks = statFs.getAvailableBlocks();
		// More than 20 MiB free on the data partition selects the app's internal files dir; otherwise
		// external storage is used.
		if (blockSize * availableBlocks > MAX_BLOCK_SIZE) {
			return context.getFilesDir().getPath();
		} else {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState()) && context != null) {
				return context.getExternalFilesDir(null).getPath();
			} else {
				return Environment.getExternalStorageDirectory().getPath();
			}
		}
	}

	/**
	 * 预览图片缓存文件夹
	 */
	public static String getPreviewCacheDir(Context context) {
		// Only <base>/Cybezo/Cybezo-Doc is created; the previewcache child is appended to the path
		// but not created here.
		return ensureDir(context, "Cybezo/Cybezo-Doc") + "/previewcache";
	}

	/**
	 * 解码bitma
	 */
	public static synchronized Bitmap decodeBitmap(String filePath) {
		Bitmap result = null;
		try {
			Options ops = new Options();// 解码器
			ops.inJustDecodeBounds = false;
			// RGB_565 uses 2 bytes per pixel and has no alpha. The file is decoded at full size,
			// and a failed decode or any exception yields null.
			ops.inPreferredConfig = Bitmap.Config.RGB_565;
			ops.inDither = true;
			result = BitmapFactory.decodeFile(filePath, ops);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取exif图片拍摄方向
	 *
	 * @return 旋转角度：0、90、180 或 270
	 */
	public static synchronized int getExifRotation(String filePath) {
		int degree = 0;
		try {
			ExifInterface localExifInterface = new ExifInterface(filePath);
			// Orientation values 1, 3, 6 and 8 map to 0, 180, 90 and 270; any other value, or a
			// read error, leaves 0.
			int i = localExifInterface.getAttributeInt("Orientation", 1);
			if (i == 1)
				degree = 0;
			else if (i == 3)
				degree = 180;
			else if (i == 6)
				degree = 90;
			else if (i == 8)
				degree = 270;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 确保在指定路径下创建文件夹
	 */
	private static String ensureDir(Context context, String dir) {
		String base = getStorageDir(context);
		if (base != null) {
			String path = base + "/" + dir;
			File f = new File(path);
			// A failed mkdirs is only logged, and the path is still returned.
			if (!f.exists() && !f.mkdirs()) {
				Log.d(TAG,
						"==================>>>>>> cannot create file "
								+ f.getAbsolutePath());
			}
			return path;
		} else {
			return createFallbackDir(dir);
		}
	}

	private static String createFallbackDir(String dir) {
		String base;
		String status = Environment.getExternalStorageState();
		String path;
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			base = Environment.getExternalStorageDirectory().getPath();
			path = base + "/" + dir;
		} else {
			// With no mounted external storage the relative dir is returned, which Java resolves
			// against the process working directory.
			path = dir;
		}
		File f = new File(path);
		if (!f.exists() && !f.mkdirs()) {
			Log.d(TAG,
					"==================>>>>>> cannot create file "
							+ f.getAbsolutePath());
		}
		return path;
	}

	/**
	 * 解析文件名
	 */
	public static String getFileNameWithoutExtension(String path) {
		String filename = path
				.substring(path.lastIndexOf("/") + 1, path.length());
		// 得到(不带扩张名)文件名
		int dot = filename.lastIndexOf(".");
		if ((dot > 0)) {
			filename = filename.substring(0, dot);
		}
		// Every '._' is removed after the extension is cut: '/a/._photo.jpg' becomes '._photo' and
		// then 'photo'. '.hidden' keeps its only dot because dot must be greater than 0.
		return filename.replace("._", "");
	}
}
