package com.cybezo.widget.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybezo.base.R;
import com.cybezo.base.common.Blankpage;

/**
 * Holds a page's content and lays a state page over it: the loading page while loading, the
 * error page after a failure, the empty page when there is nothing to show. Loading wins over
 * error, error over empty. Pages can come from the layout (children with the ids page_loading,
 * page_error, page_empty) or be set in code; without them a spinner and blank pages are used.
 * Bound to an adapter, the container tells "empty" by itself whenever the adapter's data change.
 */
public class PageContainer extends FrameLayout {

    /**
     * What the container asks a bound adapter to know whether it is empty.
     */
    public interface PageContainerInterface {
        boolean isEmpty();
    }

    private View loadingPage;
    private TextView loadingTextView;
    private CharSequence loadingText;
    private View errorPage;
    private View emptyPage;
    private boolean loading;
    private boolean error;
    private boolean empty;
    private boolean refreshing;
    private boolean overlayVisible = true;
    private RecyclerView.Adapter<?> adapter;
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkAdapterEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkAdapterEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkAdapterEmpty();
        }
    };

    public PageContainer(Context context) {
        this(context, null);
    }

    public PageContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View loading = findViewById(R.id.page_loading);
        if (loading != null && loading.getParent() == this) {
            loadingPage = loading;
        }
        View error = findViewById(R.id.page_error);
        if (error != null && error.getParent() == this) {
            errorPage = error;
        }
        View empty = findViewById(R.id.page_empty);
        if (empty != null && empty.getParent() == this) {
            emptyPage = empty;
        }
        update();
    }

    public void setLoadingPage(View page) {
        loadingPage = replacePage(loadingPage, page);
        update();
    }

    public void setErrorPage(View page) {
        errorPage = replacePage(errorPage, page);
        update();
    }

    public void setEmptyPage(View page) {
        emptyPage = replacePage(emptyPage, page);
        update();
    }

    public View getLoadingPage() {
        return ensureLoadingPage();
    }

    public View getErrorPage() {
        if (errorPage == null) {
            errorPage = replacePage(null, Blankpage.create(getContext()));
        }
        return errorPage;
    }

    public View getEmptyPage() {
        if (emptyPage == null) {
            emptyPage = replacePage(null, Blankpage.create(getContext()));
        }
        return emptyPage;
    }

    /**
     * Sets the text of the empty page (when it is a Blankpage) and shows it.
     */
    public void setEmptyDesc(CharSequence desc) {
        View page = getEmptyPage();
        if (page instanceof Blankpage) {
            ((Blankpage) page).setText(desc);
        }
        setIsEmpty(true);
    }

    public void setIsLoading(boolean loading) {
        this.loading = loading;
        if (loading) {
            error = false;
        }
        update();
    }

    public boolean isLoading() {
        return loading;
    }

    public void setIsError(boolean error) {
        this.error = error;
        update();
    }

    public void setIsEmpty(boolean empty) {
        this.empty = empty;
        update();
    }

    /**
     * While the list refreshes itself (pull to refresh) the loading page stays hidden; the
     * refresh indicator shows the work instead.
     */
    public void setIsRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        update();
    }

    /**
     * Hides (false) or allows (true) every state page, whatever the state.
     */
    public void setOverlayVisible(boolean visible) {
        this.overlayVisible = visible;
        update();
    }

    /**
     * Follows adapter: after each change of its data the empty page shows when it has nothing
     * (PageContainerInterface.isEmpty, or no items).
     */
    public void bindAdapter(RecyclerView.Adapter<?> adapter) {
        if (this.adapter == adapter) {
            return;
        }
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
    }

    private void checkAdapterEmpty() {
        if (adapter == null) {
            return;
        }
        boolean isEmpty = adapter instanceof PageContainerInterface
                ? ((PageContainerInterface) adapter).isEmpty()
                : adapter.getItemCount() == 0;
        setIsEmpty(isEmpty);
    }

    private View replacePage(View old, View page) {
        if (old != null && old != page) {
            removeView(old);
        }
        if (page != null && page.getParent() != this) {
            if (page.getParent() instanceof ViewGroup) {
                ((ViewGroup) page.getParent()).removeView(page);
            }
            addView(page, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (page != null) {
            page.setClickable(true);
        }
        return page;
    }

    /**
     * Caption under the spinner of the default loading page.
     */
    public void setLoadingText(CharSequence text) {
        loadingText = text;
        if (loadingTextView != null) {
            loadingTextView.setText(text);
            loadingTextView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    private View ensureLoadingPage() {
        if (loadingPage == null) {
            LinearLayout page = new LinearLayout(getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            page.setGravity(Gravity.CENTER);
            page.addView(new ProgressBar(getContext()), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            loadingTextView = new TextView(getContext());
            page.addView(loadingTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            loadingPage = replacePage(null, page);
            setLoadingText(loadingText);
        }
        return loadingPage;
    }

    private void update() {
        boolean showLoading = overlayVisible && loading && !refreshing;
        boolean showError = overlayVisible && !showLoading && error;
        boolean showEmpty = overlayVisible && !showLoading && !showError && empty && !loading;
        if (showLoading) {
            ensureLoadingPage();
        }
        if (showError) {
            getErrorPage();
        }
        if (showEmpty) {
            getEmptyPage();
        }
        setVisible(loadingPage, showLoading);
        setVisible(errorPage, showError);
        setVisible(emptyPage, showEmpty);
    }

    private void setVisible(View page, boolean visible) {
        if (page != null) {
            page.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                page.bringToFront();
            }
        }
    }
}
