/*
 * Starts and cancels file previews through one shared instance. startPreview records the caller's
 * listener under a key built from the file's version key and id, picks a handler class by the
 * request's category, stores it in handlers keyed by the request, and starts it with
 * requestStoragePermission. Handlers report back through one PreviewHelperListener, which finds
 * the listener by the same key and clears both maps on cancel, error or success. Map access here
 * and in that listener happens under lock. Normal previews download through a manager built here
 * with a two-thread pool and no cache.
 */
package com.cybezo.io.preview;

import com.cybezo.io.offline.CybezoOfflineConnection;
import com.cybezo.io.preview.handler.LoadPreviewRequest;
import com.cybezo.io.preview.handler.MediaPreviewHandler;
import com.cybezo.io.preview.handler.NormalPreviewHandler;
import com.cybezo.io.preview.handler.OnlinePreviewHandler;
import com.cybezo.io.preview.handler.PreviewHandler;
import com.cybezo.io.preview.handler.PreviewInternalListener;
import com.cybezo.io.preview.handler.ZipFilePreviewHandler;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;
import com.bravilia.transfermanager.download.DownloadManager;
import com.bravilia.transfermanager.download.cache.NoCacheHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class PreviewHelper {
    public static PreviewHelper instance = new PreviewHelper();
    /**
     * Keyed by the request object, so containsKey and put rely on LoadPreviewRequest's equals and
     * hashCode.
     */
    Map<LoadPreviewRequest, PreviewHandler> handlers = new HashMap(); //preview Tasks
    /**
     * Keyed by buildTaskKey, so each file version holds at most one listener and a later start for
     * the same file replaces the earlier one.
     */
    Map<String, PreviewListener> listeners = new HashMap<>();
    /**
     * Most recently started request and handler; PreviewHelperListener removes finished requests
     * from handlers but leaves these two fields set.
     */
    private LoadPreviewRequest currentRequest;
    private PreviewHandler currentHandler;
    final Object lock = new Object();
    private PreviewInternalListener internalListener = new PreviewHelperListener(this);
    private DownloadManager downloadManager;

    private PreviewHelper() {
        downloadManager = new DownloadManager
                .Builder()
                .connectionFactory(new CybezoOfflineConnection.Factory())
                .debug(true)
                .executor(Executors.newFixedThreadPool(2))
                .cacheHandler(new NoCacheHandler()).build();
    }

    public void startPreview(LoadPreviewRequest request, PreviewListener listener) {
        synchronized (lock) {
            // A request already in handlers only gets its listener swapped; the running handler is
            // not restarted and later events reach the new listener.
            if (handlers.containsKey(request)) {
                listeners.put(buildTaskKey(request.getFileItem()), listener);
                return;
            } else {
                listeners.put(buildTaskKey(request.getFileItem()), listener);

                PreviewType.Category kind = request.getKind();
                // Identity check. Passing the last request object again puts its handler back
                // into handlers and restarts it.
                if (currentHandler != null && currentRequest == request) {
                    handlers.put(currentRequest, currentHandler);
                    currentHandler.requestStoragePermission();
                    return;
                }
                // With the user's draw option off, both draw categories become other, which the
                // switch sends through default to NormalPreviewHandler; the kind is also written
                // back so the request carries other.
                if (!AppDataCache.getUserInfo().isOpenDraw() && (kind == PreviewType.Category.draw || kind == PreviewType.Category.drawEdit))
                    request.setKind(kind = PreviewType.Category.other);

                currentRequest = request;
                switch (kind) {
                    // default sits first and falls through, so other and any unlisted category
                    // take the same download path as pdf.
                    default:
                    case pdf:
                    case pdf_enc:
                    case image:

                    case image_1024:
                    case image_2048:
                    case image_originalsize:
                    case excel:
                        // The listener is set before requestStoragePermission in every branch so
                        // the handler's first callbacks reach internalListener.
                        currentHandler = new NormalPreviewHandler(request, downloadManager);
                        currentHandler.setListener(internalListener);
                        handlers.put(currentRequest, currentHandler);
                        currentHandler.requestStoragePermission();
                        break;
                    case wps:
                    case yiqixie:
                    case coedit:
                    case draw:
                    case drawEdit:
                        currentHandler = new OnlinePreviewHandler(request);
                        currentHandler.setListener(internalListener);
                        handlers.put(currentRequest, currentHandler);
                        currentHandler.requestStoragePermission();
                        break;
                    case video:
                    case audio:
                        currentHandler = new MediaPreviewHandler(request);
                        currentHandler.setListener(internalListener);
                        handlers.put(currentRequest, currentHandler);
                        currentHandler.requestStoragePermission();
                        break;
                    case compress:
                        currentHandler = new ZipFilePreviewHandler(request);
                        currentHandler.setListener(internalListener);
                        handlers.put(currentRequest, currentHandler);
                        currentHandler.requestStoragePermission();
                        break;
                }
            }
        }
    }

    public void cancelPreview(FileItem fileItem) {
        synchronized (lock) {
            // Matches by file key rather than request equality, so any request for the same file
            // version is cancelled; the break stops at the first match, which also keeps the loop
            // from continuing over a map it just changed.
            for (LoadPreviewRequest key : handlers.keySet()) {
                if (buildTaskKey(fileItem).equals(buildTaskKey(key.getFileItem()))) {
                    handlers.get(key).cancel();
                    handlers.remove(key);
                    PreviewListener listener = listeners.get(buildTaskKey(key.getFileItem()));
                    if (listener != null)
                        listener.onCancel();
                    listeners.remove(buildTaskKey(key.getFileItem()));
                    break;
                }
            }
        }
    }

    /**
     * Plain concatenation with no separator: a version key "v12" with id 3 gives "v123".
     */
    final String buildTaskKey(FileItem item) {
        return item.getFile_version_key() + item.getId();
    }
}
