/*
 * Tests ListDelegationAdapter with the bottom sliding menu's delegates. Delegates are kept in the
 * order added, and adding one twice keeps it once. getItemViewType returns the index, in
 * getDelegates, of the first delegate that takes the item, and createViewHolder and bindViewHolder
 * then use that delegate to build and fill the row. An item that no delegate takes makes
 * getItemViewType throw IllegalStateException.
 */
package com.cybezo.difflist.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cybezo.TestUi;
import com.cybezo.base.common.CheckableMenuItemBean;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.dialog.bottomsliding.CheckableMenuItemHolder;
import com.cybezo.base.dialog.bottomsliding.adapter.CheckableMenuItemDelegate;
import com.cybezo.base.dialog.bottomsliding.adapter.MenuGridItemDelegate;
import com.cybezo.base.dialog.bottomsliding.adapter.MenuGroupItemDelegate;
import com.cybezo.base.dialog.bottomsliding.adapter.MenuNormalItemDelegate;
import com.cybezo.difflist.AdapterDelegate;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Which delegate shows an item: the first added that takes it; an item none takes is refused. */
@RunWith(RobolectricTestRunner.class)
public class ListDelegationAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachItemGoesToTheFirstAddedDelegateThatTakesIt() {
        MenuGroupItemDelegate group = new MenuGroupItemDelegate(context);
        MenuGridItemDelegate grid = new MenuGridItemDelegate(context);
        MenuNormalItemDelegate normal = new MenuNormalItemDelegate(context);
        CheckableMenuItemDelegate check = new CheckableMenuItemDelegate(context);
        ListDelegationAdapter<MenuItemBean> adapter = new ListDelegationAdapter<>();
        // grid is added twice. The size of 4 asserted below shows the second add is dropped, not
        // appended.
        for (AdapterDelegate delegate : new AdapterDelegate[]{group, grid, normal, check, grid}) {
            adapter.addDelegate(delegate);
        }
        // A title item, a plain named item, a cancel item and a checkable item. The asserts below
        // show which delegate ends up with each; where several would take an item, the order of
        // adding decides.
        adapter.setItems(Arrays.asList(new MenuItemBean(MenuItemBean.MenuType.title), new MenuItemBean("Open"),
                new MenuItemBean(MenuItemBean.MenuType.cancel), new CheckableMenuItemBean("By name", true)));

        assertEquals(4, adapter.getDelegates().size());
        // The view type doubles as an index into getDelegates, which is how each assert maps an
        // item to its delegate.
        assertSame(group, adapter.getDelegates().get(adapter.getItemViewType(0)));
        assertSame(grid, adapter.getDelegates().get(adapter.getItemViewType(1)));
        assertSame(normal, adapter.getDelegates().get(adapter.getItemViewType(2)));
        assertSame(check, adapter.getDelegates().get(adapter.getItemViewType(3)));

        RecyclerView parent = new RecyclerView(context);
        // createViewHolder needs a parent to inflate the row into; a real RecyclerView with a
        // layout manager serves as one.
        parent.setLayoutManager(new LinearLayoutManager(context));
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(3));
        // These are RecyclerView.Adapter's public wrappers, which call the adapter's own create
        // and bind code for this view type.
        adapter.bindViewHolder(holder, 3);
        assertTrue(holder instanceof CheckableMenuItemHolder);
        assertTrue(TestUi.texts(holder.itemView).contains("By name"));
    }

    @Test(expected = IllegalStateException.class)
    public void anItemNoDelegateTakesIsRefused() {
        ListDelegationAdapter<MenuItemBean> adapter = new ListDelegationAdapter<>();
        adapter.addDelegate(new MenuNormalItemDelegate(context));
        // A group item with only the normal delegate added: no delegate takes it, so the next call
        // throws.
        adapter.setItems(Collections.singletonList(new MenuItemBean(MenuItemBean.MenuType.group)));
        adapter.getItemViewType(0);
    }
}
