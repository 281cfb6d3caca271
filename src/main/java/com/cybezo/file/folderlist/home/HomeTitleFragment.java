/*
 * Shows one title row on the home list, with its text supplied through fragment arguments.
 * createArguments packs the values under fixed keys, onCreate reads them back under the same keys,
 * and getItem wraps the title in a TitleElement for TitleElementDelegate to render.
 */
package com.cybezo.file.folderlist.home;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.cybezo.base.framework.BaseMixedListDataFragment;
import com.cybezo.base.list.TitleElement;
import com.cybezo.base.list.TitleElementDelegate;
import com.cybezo.difflist.ListAdapterDelegate;

import java.util.List;

public class HomeTitleFragment extends BaseMixedListDataFragment {

    private String title;
    private String rightActionText;
    private String type;

    public static Bundle createArguments(String title, String rightActionText) {
        // Passes a null type, which onCreate then reads back as null.
        return createArguments(title, rightActionText, null);
    }

    public static Bundle createArguments(String title, String rightActionText, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("rightActionText", rightActionText);
        bundle.putString("type", type);
        return bundle;
    }

    @Override
    public Object getItem(int position) {
        // Ignores position, since there is only one row.
        return new TitleElement(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to have been set, for example from createArguments; without them
        // getArguments returns null and the next line throws.
        Bundle arguments = getArguments();
        this.title = arguments.getString("title");
        this.rightActionText = arguments.getString("rightActionText");
        this.type = arguments.getString("type");
    }

    @Override
    protected void registerDelegates(@NonNull List<ListAdapterDelegate> delegates) {
        delegates.add(new TitleElementDelegate(getContext()));
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
