/*
 * Shows one divider row as a section of the mixed home list, styled by fragment arguments that the
 * two static helpers build and onCreate reads.
 */
package com.cybezo.file.folderlist.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cybezo.base.framework.BaseMixedListDataFragment;
import com.cybezo.base.list.DividerElement;
import com.cybezo.base.list.DividerElementDelegate;
import com.cybezo.difflist.ListAdapterDelegate;

import java.util.List;

/**
 * 分割线.
 */
public class HomeDividerFragment extends BaseMixedListDataFragment {

    /**
     * Read from the "isDividerLineHide" argument; it defaults to false, so a fragment added
     * without arguments shows its line.
     */
    boolean hideDividerLine = false;
    private DividerElement element;

    public static Bundle createHiddenLineArguments(boolean hideDividerLine) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isDividerLineHide", hideDividerLine);
        return bundle;
    }

    /**
     * The element must be Serializable to go into the Bundle; when one is given, getItem shows it
     * as-is and ignores the hide flag stored beside it.
     */
    public static Bundle createElementArguments(boolean hideDividerLine, DividerElement element) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isDividerLineHide", hideDividerLine);
        bundle.putSerializable("element", element);
        return bundle;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Fragments added without arguments keep the defaults: line shown and no element.
        if (bundle != null) {
            hideDividerLine = bundle.getBoolean("isDividerLineHide", false);
            element = (DividerElement) bundle.getSerializable("element");
        }
    }

    @Override
    protected void registerDelegates(@NonNull List<ListAdapterDelegate> delegates) {
        delegates.add(new DividerElementDelegate(getContext()));
    }

    @Override
    public Object getItem(int position) {
        // The element's flag is the inverse of the hide flag, so hideDividerLine true builds
        // DividerElement(false).
        return element == null ? new DividerElement(!hideDividerLine) : element;
    }

    @Override
    public int getItemCount() {
        // Always exactly one row, whatever position is asked.
        return 1;
    }
}
