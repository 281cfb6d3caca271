package com.cybezo.base.baseutils.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cybezo.base.R;
import com.cybezo.model.FileType;
import com.cybezo.model.item.PreviewType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * File-type icons, and thumbnails, avatars and local pictures loaded through Universal Image
 * Loader into memory and disk caches. Server images are fetched by {@link ServerImageDownloader}.
 */
public class ImageLoaderHelper {
    private static final int DISK_CACHE_SIZE = 50 * 1024 * 1024;
    private static ImageLoaderHelper instance;

    public interface BitmapCallback {
        void onSuccess(Bitmap bitmap);

        void onFail();
    }

    /**
     * The first call sets up the shared image loader on the application context.
     */
    public static synchronized ImageLoaderHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoaderHelper(context.getApplicationContext());
        }
        return instance;
    }

    private ImageLoaderHelper(Context appContext) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(new ImageLoaderConfiguration.Builder(appContext)
                    .imageDownloader(new ServerImageDownloader(appContext))
                    .diskCacheSize(DISK_CACHE_SIZE)
                    .memoryCacheSizePercentage(15)
                    .build());
        }
    }

    /**
     * Drops the cached images, e.g. when the user signs out, so the next user never sees them.
     */
    public static void clear() {
        ImageLoader loader = ImageLoader.getInstance();
        if (loader.isInited()) {
            loader.clearMemoryCache();
            loader.clearDiskCache();
        }
    }

    /**
     * The icon for a type of file or folder; null gives the unknown-file icon.
     */
    public static int getFileIconRes(FileType fileType) {
        if (fileType == null) {
            return R.drawable.vector_type_file_unknown;
        }
        switch (fileType) {
            case folder:
            case persional_folder:
                return R.drawable.vector_type_folder_personal;
            case collab_folder:
                return R.drawable.vector_type_folder_collab;
            case external_collab_folder:
                return R.drawable.vector_type_folder_external;
            case shared_folder:
                return R.drawable.vector_type_folder_shared;
            case department_folder:
                return R.drawable.vector_type_folder_department;
            case cad:
                return R.drawable.vector_type_file_cad;
            case ps:
                return R.drawable.vector_type_file_ps;
            case ai:
                return R.drawable.vector_type_file_ai;
            case video:
                return R.drawable.vector_type_file_video;
            case audio:
                return R.drawable.vector_type_file_audio;
            case word:
                return R.drawable.vector_type_file_word;
            case excel:
            case csv:
                return R.drawable.vector_type_file_excel;
            case ppt:
                return R.drawable.vector_type_file_ppt;
            case visio:
                return R.drawable.vector_type_file_visio;
            case pdf:
                return R.drawable.vector_type_file_pdf;
            case img:
                return R.drawable.vector_type_file_image;
            case rar:
                return R.drawable.vector_type_file_zip;
            case html:
                return R.drawable.vector_type_file_html;
            case text:
                return R.drawable.vector_type_file_text;
            case ydoc:
                return R.drawable.vector_type_file_ydoc;
            case yxls:
                return R.drawable.vector_type_file_yxls;
            case project:
                return R.drawable.vector_type_file_project;
            case md:
                return R.drawable.vector_type_file_markdown;
            case ngm:
                return R.drawable.vector_type_file_ngm;
            case revit:
                return R.drawable.vector_type_file_revit;
            default:
                return R.drawable.vector_type_file_unknown;
        }
    }

    /**
     * Shows the server's thumbnail of the given size category for a file, with placeholderRes
     * until it arrives and when there is none.
     */
    public void loadThumbnail(ImageView view, String fileVersionKey, long fileId, PreviewType.Category category, int placeholderRes) {
        loadThumbnail(view, fileVersionKey, fileId, category, placeholderRes, null);
    }

    public void loadThumbnail(ImageView view, String fileVersionKey, long fileId, PreviewType.Category category, int placeholderRes,
                              ImageLoadingListener listener) {
        display(view, ServerImageDownloader.thumbnailUri(fileVersionKey, fileId, -1, category), remoteOptions(placeholderRes), listener);
    }

    /**
     * As loadThumbnail, for a file seen inside the review reviewId, whose thumbnail the server
     * gives through that review.
     */
    public void loadThumbnailWithParent(ImageView view, String fileVersionKey, long fileId, long reviewId, PreviewType.Category category,
                                        int placeholderRes) {
        display(view, ServerImageDownloader.thumbnailUri(fileVersionKey, fileId, reviewId, category), remoteOptions(placeholderRes), null);
    }

    /**
     * Shows a picture file on the device, scaled to the view.
     */
    public void loadImage(ImageView view, String path, int placeholderRes) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .cacheInMemory(true)
                .considerExifParams(true)
                .build();
        display(view, TextUtils.isEmpty(path) ? null : ImageDownloader.Scheme.FILE.wrap(path), options, null);
    }

    /**
     * Stops a load still running for the view, so a recycled view does not later get the picture
     * of the row it showed before.
     */
    public void cancelLoad(ImageView view) {
        ImageLoader.getInstance().cancelDisplayTask(view);
    }

    /**
     * Loads the avatar picKey of the user, decoded to about width by height pixels. A user without
     * an avatar (empty picKey) fails at once.
     */
    public void loadUserAvatar(String picKey, long userId, int width, int height, final BitmapCallback callback) {
        if (TextUtils.isEmpty(picKey)) {
            callback.onFail();
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().loadImage(ServerImageDownloader.avatarUri(picKey, userId), new ImageSize(width, height), options,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            callback.onSuccess(loadedImage);
                        } else {
                            callback.onFail();
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        callback.onFail();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        callback.onFail();
                    }
                });
    }

    private static DisplayImageOptions remoteOptions(int placeholderRes) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    private static void display(ImageView view, String uri, DisplayImageOptions options, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(uri, view, options, listener);
    }
}
