/*
 * Base class for preview handlers. It holds one load request, a progress interceptor that forwards
 * ticks to the listener, and an RxPreview that subclasses must create. start begins progress and
 * reports onStart. handleResponse and handleError cancel progress and then report the result.
 * Permission callbacks, which are driven by the AOP annotations, end in either cancel or
 * handleError. setListener must be called before start, cancel or the handle methods, because only
 * the progress callback checks the listener for null.
 */
package com.cybezo.io.preview.handler;

import android.Manifest;
import android.content.Context;
import android.support.annotation.CallSuper;

import com.cybezo.common.XUtil;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.ext.AppDebug;
import com.cybezo.ext.framework.AppStateManager;
import com.cybezo.io.preview.ProgressInterceptor;
import com.cybezo.io.preview.rx.RxPreview;
import com.cybezo.model.preview.Representation;
import com.garvonix.aop.annotation.Intercept;
import com.garvonix.aop.annotation.Permission;
import com.garvonix.aop.annotation.PermissionDenied;
import com.garvonix.aop.annotation.PermissionNoAskDenied;
import com.garvonix.aop.utils.permission.FContextInter;

import java.util.List;

public abstract class PreviewHandler<R> implements FContextInter {
    protected ProgressInterceptor progressInterceptor;
    protected LoadPreviewRequest request;
    protected RxPreview rxPreview;
    protected PreviewInternalListener listener;
    /**
     * Set when the user denied storage with "don't ask again"; subclasses read it and reset it on
     * their next request.
     */
    protected boolean noAskPermissionDenied=false;


    public PreviewHandler(final LoadPreviewRequest request) {
        this.request = request;

        // Each tick is forwarded with the request. The null check lets ticks arrive before a
        // listener is set.
        progressInterceptor = new ProgressInterceptor(0, 1000, new ProgressInterceptor.Listener() {
            @Override
            public void onProgress(int curent, int total) {
                if (listener != null) {
                    listener.onProgress(request, curent, total);
                }
            }
        });

    }

    public void setListener(PreviewInternalListener listener) {
        this.listener = listener;
    }

    @Permission(value = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, rationaleRes = "tip_permission_request_storage", showSettings = true)
    public void requestStoragePermission() {
        interceptStorage();
    }

    // Intentionally empty: the storage interceptor aspect does the work.
    @Intercept("storage")
    private void interceptStorage() {
    }

    /**
     * Needs rxPreview to be set by the subclass and a listener to be present; the listener then
     * receives onCancel.
     */
    @CallSuper
    public void cancel() {
        progressInterceptor.cancel();
        rxPreview.cancel();
        listener.onCancel(request);
    }

    @CallSuper
    public void start() {
        progressInterceptor.start();
        listener.onStart(request);
    }

    /**
     * Cancels progress first, then reports the error.
     */
    @CallSuper
    protected void handleError(Exception error) {
        progressInterceptor.cancel();
        listener.onError(request, error);
    }

    /**
     * The subclass's toPreviewParams builds what the listener receives on success.
     */
    @CallSuper
    protected void handleResponse(R response) {
        progressInterceptor.cancel();

        listener.onSuccess(request, toPreviewParams(response));
    }

    @CallSuper
    protected void handleRepresentation(Representation representation){
        listener.onRepresentation(request, representation);
    }

    public abstract PreviewParams toPreviewParams(R response);

    /**
     * The AOP permission code uses the current top activity from AppStateManager as its context.
     */
    @Override
    public Context getAopContext() {
        return AppStateManager.getInstance().getTopActivity();
    }

    /**
     * A plain denial cancels the whole preview, so the listener gets onCancel rather than onError.
     */
    @PermissionDenied
    public void permissionDenied(int requestCode, List<String> permissions) {
        AppDebug.debug("Permission", "permissionDenied: " + requestCode);
        AppDebug.debug("Permission", "permissionDenied>>>: " + permissions.toString());
        cancel();
    }

    /**
     * Looks up the rationale string by name at runtime (the same name as rationaleRes above) and
     * reports it as a PreviewException through handleError.
     */
    @PermissionNoAskDenied
    public void permissionNoAskDenied(int requestCode, List<String> permissions) {
        noAskPermissionDenied=true;
        AppDebug.debug("Permission", "permissionNoAskDenied>>>: " + permissions.toString());
        int id=XUtil.getResources().getIdentifier("tip_permission_request_storage","string", XUtil.getContext().getPackageName());
        String permssionTip=XUtil.getResources().getString(id);
        handleError(new PreviewException(permssionTip));
    }
}
