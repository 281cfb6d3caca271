/*
 * Shows a web page inside a fragment. onCreateView builds and configures the WebView once. It then
 * calls setContentVisible, which registers the JavaScript objects from the preview params,
 * installs a client that toggles the progress bar and the active flag, and loads the URL with its
 * headers. File uploads take one of two chooser paths, a legacy single-Uri one or the
 * onShowFileChooser Uri-array one. Each path stores its callback in a field that onActivityResult
 * answers by request code and then clears. Webpagecallback lets page script report touches, which
 * are forwarded to the main thread.
 */
package com.cybezo.decoder.webcontainer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cybezo.decoder.PreviewableFragment;
import com.cybezo.decoder.R;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.decoder.listener.OnTouchPageListener;

/**
 * web预览
 */
public class WebPreviewFragment extends PreviewableFragment {

    private WebView webView;
    /**
     * These request codes let onActivityResult tell the legacy single-Uri chooser apart from the
     * Uri-array chooser.
     */
    public static final int REQUEST_CODE_LEGACY_FILE_CHOOSER = 1;
    public static final int REQUEST_CODE_FILE_CHOOSER = 2;
    /**
     * These hold pending upload callbacks. Each is set when a chooser opens and nulled after it is
     * answered, so it is not replied to twice.
     */
    ValueCallback<Uri> filePathCallback;
    ValueCallback<Uri[]> filePathCallbacks;
    private View rootView;
    ProgressBar loadingProgress;

    @Override
    public boolean setPreviewParams(PreviewParams params) {
        super.setPreviewParams(params);
        if (webView != null && params != null) {
            setContentVisible(true);
        }
        return true;
    }


    @Nullable
    public Bitmap captureBitmap() {
        if (!isActive()) {
            return null;
        }
        try {
            // Draws the WebView at its measured size into an RGB_565 bitmap, which uses two bytes
            // per pixel. Before layout a width or height of 0 makes createBitmap throw, and the
            // catch turns that into a null return.
            Bitmap bitmap = Bitmap.createBitmap(webView.getMeasuredWidth(), webView.getMeasuredHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            webView.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    @SuppressLint({"AddJavascriptInterface", "JavascriptInterface"})
    public void setContentVisible(boolean visible) {
        // Every call re-registers the extras as JavaScript objects under their map keys, replaces
        // the page client, and reloads the params URI with its headers. The visible argument only
        // sets the WebView's visibility.
        webView.setVisibility(visible ? View.VISIBLE : View.GONE);
        PreviewParams params = getPreviewParams();
        if (params != null) {
            if (!params.getExtras().isEmpty()) {
                for (String objName : params.getExtras().keySet()) {
                    webView.addJavascriptInterface(params.getExtras().get(objName), objName);
                }
            }
            // For each load the client shows the progress bar, then hides it when the page
            // finishes and makes the WebView visible again.
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    loadingProgress.setVisibility(View.VISIBLE);
                    setActive(false);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    view.setVisibility(View.VISIBLE);
                    loadingProgress.setVisibility(View.GONE);
                    setActive(true);
                }

            });
            webView.loadUrl(params.getUri().toString(), params.getHeaders());
        }

    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built once and kept, so a recreated view reuses the same WebView and
        // page instead of loading again.
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.decoder_layout_web_preview, null);
            webView = (WebView) rootView.findViewById(R.id.wv_preview);
            loadingProgress = (ProgressBar) rootView.findViewById(R.id.loading_progress);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setSavePassword(false);
            // Pages are fetched without using the cache on every load.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setSupportZoom(true);
            settings.setUseWideViewPort(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            // Hardware layers are used from KitKat on, and software layers on older versions.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            webView.setWebChromeClient(new WebChromeClient() {
                // These openFileChooser overloads are not overrides. Older WebView versions that
                // predate onShowFileChooser call them by signature. The two shorter forms forward
                // to the three-argument one, which opens a chooser for any file type.
                public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                    openFileChooser(uploadMsg, "*/*");
                }

                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                    openFileChooser(uploadMsg, acceptType, null);
                }

                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                            String capture) {
                    filePathCallback = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("*/*");
                    startActivityForResult(Intent.createChooser(i, "File Browser"),
                            REQUEST_CODE_LEGACY_FILE_CHOOSER);
                }

                @TargetApi(21)
                @Override
                public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
                    // A chooser that is still pending is answered with null first, so WebView is
                    // not left waiting on it.
                    if (filePathCallbacks != null) {
                        filePathCallbacks.onReceiveValue(null);
                        filePathCallbacks = null;
                    }
                    filePathCallbacks = callback;
                    Intent intent = fileChooserParams.createIntent();
                    try {
                        startActivityForResult(intent, REQUEST_CODE_FILE_CHOOSER);
                    } catch (ActivityNotFoundException e) {
                        // With no app to handle the intent, the callback is dropped and false is
                        // returned. This tells WebView the chooser was not shown, so this callback
                        // will never be called.
                        filePathCallbacks = null;
                        return false;
                    }
                    return true;
                }
            });
            // Page script can call garvonix.onPageTouched() to make the WebView request focus on
            // the main thread.
            webView.addJavascriptInterface(new Webpagecallback(new OnTouchPageListener() {
                @Override
                public void onTouchPage(View view) {
                    view.requestFocus();
                }
            }, webView), "garvonix");
            // Drops the bridge objects that some older WebView versions register under these
            // names.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            // The spinner stays visible until the first onPageFinished.
            loadingProgress.setVisibility(View.VISIBLE);
            setContentVisible(true);
        }
        return rootView;
    }

    @Override
    @RequiresApi(api = 21)
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // In the legacy flow, a cancelled pick or a missing intent gives a null Uri.
        if (requestCode == REQUEST_CODE_LEGACY_FILE_CHOOSER) {
            if (filePathCallback == null)
                return;
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        } else if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
            if (filePathCallbacks == null)
                return;
            // parseResult turns the result code and intent into the Uri array, which is null when
            // the pick was cancelled.
            Uri[] result = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
            filePathCallbacks.onReceiveValue(result);
            filePathCallbacks = null;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Clears the cache and history, then destroys the WebView. The field is nulled, so
            // later setPreviewParams calls skip the reload.
            if (webView != null) {
                webView.clearCache(true);
                webView.clearHistory();
                webView.destroy();
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This is the JavaScript bridge object. WebView calls onPageTouched on its own thread, so the
     * handler moves the work to the main looper, where the listener may touch views.
     */
    static class Webpagecallback {
        private static final int MSG_PAGE_LOADED = 123;
        final OnTouchPageListener listener;
        final WebView webView;
        private final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_PAGE_LOADED) {
                    if (listener != null) {
                        listener.onTouchPage(webView);
                    }
                }
            }
        };

        Webpagecallback(OnTouchPageListener listener, WebView webView) {
            this.listener = listener;
            this.webView = webView;
        }

        @JavascriptInterface
        public void onPageTouched() {
            // Removing pending messages first collapses a burst of touches into a single focus
            // request.
            handler.removeMessages(MSG_PAGE_LOADED);
            handler.sendEmptyMessage(MSG_PAGE_LOADED);
        }
    }

}
