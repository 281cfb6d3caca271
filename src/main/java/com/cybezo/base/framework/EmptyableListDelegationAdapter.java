/*
 * A ListDelegationAdapter that counts as empty exactly when its item list has no entries.
 */
package com.cybezo.base.framework;

import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.widget.view.PageContainer;

public class EmptyableListDelegationAdapter<T> extends ListDelegationAdapter<T> implements PageContainer.PageContainerInterface {


    @Override
    public boolean isEmpty() {
        return getItems().isEmpty();
    }
}
