/*
 * Activity base that installs one shared layout holding an action-bar area and a content
 * container, then sends every setContentView overload into that container instead of replacing the
 * window content. onCreate finds both views and builds the action layout manager; onPostCreate
 * then asks the subclass to fill the bar through initActionContent. Subclasses must set content
 * only after super.onCreate, because contentView is null until then.
 */
package com.cybezo.base.framework;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.base.R;
import com.cybezo.base.actionbar.ActionLayoutManager;

public abstract class BaseActionBarActivity extends BaseActivity {

    private ViewGroup contentView;
    private ActionLayoutManager actionLayoutManager;

    //================================================activity life cycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass overload directly, because this class's overloads would add into
        // contentView, which is not found yet.
        super.setContentView(R.layout.layout_toolbar_content);
        contentView = (ViewGroup) findViewById(R.id.content);
        actionLayoutManager = createActionLayoutManager((ViewGroup) findViewById(R.id.actionbar_area));

        if (contentView == null) {
            throw new IllegalStateException("root view can not find");
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initActionContent();

    }

    public abstract boolean initActionContent();

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with contentView as parent but unattached lets the XML root get layout params
        // suited to the container before it is added.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, contentView, false));
    }

    @Override
    public void setContentView(View view) {
        // A view with no layout params gets MATCH_PARENT both ways; a view that has params gets
        // null here, so setContentView(View, params) adds it with its own params.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams() == null ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) : null;
        setContentView(view, layoutParams);
    }

    /**
     * 设置页面内容
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (params == null) {
            contentView.addView(view);
        } else {
            contentView.addView(view, params);
        }

    }

    @Override
    public ActionLayoutManager getActionLayoutManager() {
        return actionLayoutManager;
    }

    protected ActionLayoutManager createActionLayoutManager(ViewGroup actionbarContainer) {
        return new ActionLayoutManager(this, actionbarContainer);
    }

    @Override
    public boolean isPageAlive() {
        return true;
    }

}
