/*
 * Hosts a WebPage as the whole screen, opened through start with a title, URL and type passed as
 * intent extras. onCreate reads those extras and registers a load-state listener that sets the
 * action-bar title and hides the loading view. It then loads the URL, or finishes at once for any
 * type other than TYPE_DEFAULT. A title given by the caller is shown in place of the page's own
 * title. Back presses step through the web history before leaving the screen, and a JavaScript
 * interface lets the page trigger the same back action.
 */
package com.cybezo.webframe;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cybezo.R;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.base.wrapper.CybezoContextWrapper;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.webframe.callback.OnJsLoadSuccessWithContext;
import com.cybezo.webframe.callback.OnPageLoadStateChanged;

import java.util.HashMap;

/**
 * Shows a web page with an action bar title.
 */

public class CommonWebActivity extends BaseActionBarActivity {

    @WebType.type
    private int type = WebType.TYPE_DEFAULT;
    String title;
    private String url;

    WebPage webPage;
    private Resources resources;
    /**
     * The extra keys here must match the ones onCreate reads; if the type extra is missing,
     * onCreate falls back to TYPE_DEFAULT.
     */
    public static void start(Context context, String title, String url, @WebType.type int type) {
        Intent intent = new Intent(context, CommonWebActivity.class);
        intent.putExtra("common_web_title", title);
        intent.putExtra("common_web_url", url);
        intent.putExtra("common_web_type", type);
        context.startActivity(intent);
    }

    @Override
    public Resources getResources() {
        // Built on the first call from the wrapped attached context and then cached, so every
        // later lookup, including the getString calls in setTitleText, uses the same Resources.
        if(resources==null){
            resources = CybezoContextWrapper.wrap(getAttachedContext()).getResources();
        }
        return resources;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page is created and set as content before the extras are read, so webPage is
        // non-null in every listener callback and in onDestroy.
        webPage = new WebPage(this);
        setContentView(webPage);
        type = getIntent().getIntExtra("common_web_type", WebType.TYPE_DEFAULT);
        title = getIntent().getStringExtra("common_web_title");
        url = getIntent().getStringExtra("common_web_url");
        webPage.setOnPageLoadStateChanged(new OnPageLoadStateChanged() {
            @Override
            public void onPageStarted() {

            }

            @Override
            public void onPageFinished(String title) {

                // Only a finished page with a non-empty title refreshes the action bar; the
                // loading view is hidden either way.
                if (!TextUtils.isEmpty(title)) {
                    initActionContent();
                }
                webPage.hideLoading();
            }

            @Override
            public void onPageError() {
                webPage.hideLoading();
            }

            @Override
            public void onReceivedTitle(String title) {
                // Without a caller title the page title is shown as is; otherwise
                // initActionContent keeps the caller's, so title "Help" with page title "Index"
                // still shows "Help".
                if (TextUtils.isEmpty(CommonWebActivity.this.title)) {
                    setTitleText(title);
                } else {
                    initActionContent();
                }
            }

            @Override
            public void onProgressChanged(int progress) {
                // Uses the same 85 percent threshold as WebPage, so the loading view goes away
                // before the last resources arrive.
                if (progress >= 85) {
                    webPage.hideLoading();
                }
            }
        });
        // only the default type loads the page, any other type closes at once
        if (type != WebType.TYPE_DEFAULT) {
            // Finishing here still goes through the override below, so detachWebPage runs even
            // though nothing was loaded.
            supportFinishAfterTransition();
        } else {
            loadUrl();
        }
    }

    @Override
    public void supportFinishAfterTransition() {
        // Calls SystemHelper.hideSoftInput on the page before the exit transition begins.
        detachWebPage();
        super.supportFinishAfterTransition();
    }

    @Override
    public String getPageName() {
        return CommonWebActivity.class.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the superclass teardown; afterwards the page's webView is null.
        webPage.destroyWebView();
    }

    @Override
    public void onBackPressed() {
        // Back first pops the WebView history, and the activity handles it only when there is no
        // history left.
        if (webPage != null && webPage.goBackIfPossible()) {
            return;
        }
        super.onBackPressed();
    }

    private void loadUrl() {
        // When the callback's onJsLoadSuccess fires, onBackPressed is posted with runOnUiThread so
        // the back handling and any view changes run on the main thread, whichever thread the call
        // arrives on.
        webPage.addJsInterface("garvonix", new Webpagecallback(new OnJsLoadSuccessWithContext(this) {
            @Override
            public void onJsLoadSuccess(String data) {
                CommonWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonWebActivity.this.onBackPressed();
                    }
                });
            }
        }));
        // No extra headers are sent; WebPage.loadUrl also shows the loading view before the
        // request starts.
        HashMap<String, String> extraHeaders = new HashMap<String, String>();
        webPage.loadUrl(url, extraHeaders);
    }

    @Override
    public boolean initActionContent() {
        // Until the page reports a title, the loading string is shown; after that the caller's
        // title wins over the page's. Always returns true.
        String pageTitle = webPage.getTitle();
        if (TextUtils.isEmpty(pageTitle)) {
            setTitleText(getString(R.string.loading_1_with_ending));
        } else {
            if (TextUtils.isEmpty(title)) {
                setTitleText(pageTitle);
            } else {
                setTitleText(title);
            }
        }
        return true;
    }


    private void detachWebPage() {
        if (webPage != null) {
            SystemHelper.hideSoftInput(webPage);
        }
    }


    public void setTitleText(String text) {
        // An empty text falls back to the loading string. The left button goes through
        // onBackPressed, so it also walks the web history first.
        ActionLayoutManager.Params.Builder builder = ActionLayoutManager.Params.builder().title(TextUtils.isEmpty(text) ? getString(R.string.loading_1_with_ending) : text).leftClickListener(backClickListener);
        // A Close action appears only while there is web history, so the user can leave in one tap
        // instead of stepping back page by page.
        if (webPage != null && webPage.canGoBack()) {
            builder.secondaryText(getString(R.string.close)).secondaryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    supportFinishAfterTransition();
                }
            });
        } else {
            // Cleared explicitly so that a Close action set by an earlier call disappears once the
            // history is gone.
            builder.secondaryText(null);
        }
        getActionLayoutManager().setParams(builder.build());
    }


    @Override
    public void handleException(Throwable throwable, Runnable retryFunc) {
        super.handleException(throwable, retryFunc);
        // The loading view is hidden on the UI thread because this handler may be called from
        // another thread; here super runs first, while the overload below hides first and then
        // returns super's result.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webPage.hideLoading();
            }
        });
    }

    @Override
    public boolean handleException(Throwable throwable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webPage.hideLoading();
            }
        });
        return super.handleException(throwable);
    }

    /**
     * Shared by every setTitleText call, so the left button always behaves like the system back
     * key.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

}
