package com.cybezo;

import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.base.fragmentstack.BaseStackFragment;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.tab.TabInfo;
import com.cybezo.base.tab.TabLayoutManager;
import com.cybezo.base.tab.TabManageInterface;
import com.cybezo.contacts.HomeContactBaseFragment;
import com.cybezo.contacts.HomeContactCommonFragment;
import com.cybezo.file.folderlist.home.HomeFolderStackFragment;
import com.cybezo.io.preview.dynamic.DynamicPreviewManager;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.space.SpaceLocation;
import com.cybezo.msg.MessageListFragmentV2;
import com.cybezo.msg.manager.MessageUnReadManager;
import com.cybezo.router.ShortcutHelper;
import com.cybezo.service.file.IFileRouterService;
import com.cybezo.service.msg.MsgService;
import com.cybezo.settings.HomeMineFragmentV2;
import com.cybezo.update.UpdateManager;
import com.cybezo.widget.tablayout.CustomTabLayout;

/**
 * The main screen of a signed-in user: tabs for the files (the file home and the folders opened
 * from it, on a page stack), the messages, the contacts and the user's own page. Opened with
 * "spaceLocation" and "load_from_path" it shows that place in the file tab (after an upload, from
 * the offline shortcut, from a message). Started again while open (it is the task's single main
 * page) it receives those extras through onNewIntent.
 */
@Route(path = "/cybezo/activity/MainActivity")
public class MainActivity extends BaseActivity implements TabManageInterface {
    public static final String TAB_FILE = "tab_file";
    public static final String TAB_MESSAGE = "tab_message";
    public static final String TAB_CONTACTS = "tab_contacts";
    public static final String TAB_MINE = "tab_mine";

    private static final String KEY_SELECTED_TAB = "selected_tab";

    private TabLayoutManager tabLayoutManager;
    private final Runnable badgeUpdater = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateMessageBadge();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        CustomTabLayout tabLayout = (CustomTabLayout) findViewById(R.id.main_tab_layout);
        tabLayoutManager = new TabLayoutManager(this, tabLayout, R.id.main_tab_container);
        tabLayoutManager.addTab(
                createTab(R.string.File, TAB_FILE, HomeFolderStackFragment.class),
                createTab(R.string.Message, TAB_MESSAGE, MessageListFragmentV2.class),
                createTab(R.string.Contacts, TAB_CONTACTS, getContactsPageClass()),
                createTab(R.string.mine, TAB_MINE, HomeMineFragmentV2.class));
        String selectedTab = savedInstanceState != null ? savedInstanceState.getString(KEY_SELECTED_TAB) : null;
        tabLayoutManager.setupWith(getSupportFragmentManager(), selectedTab != null ? selectedTab : TAB_FILE);
        setTabIcons(tabLayout);
        MessageUnReadManager.getInstance().addListener(badgeUpdater);

        if (savedInstanceState == null) {
            showLocation(getIntent());
            // Once per start of the main screen: an update on offer is shown, the server's preview kinds are fetched.
            UpdateManager.getInstance(this).checkUpdate(this);
            DynamicPreviewManager.INSTANCE.init();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                ShortcutHelper.publishShortcuts(this);
            }
        }
    }

    private TabInfo createTab(int titleRes, String tag, Class<? extends Fragment> pageClass) {
        TabInfo tabInfo = new TabInfo(getString(titleRes), tag, pageClass, null);
        tabInfo.customViewId = R.layout.main_tab_item;
        return tabInfo;
    }

    /**
     * The contacts page of the user's enterprise (with or without starred contacts); the plain
     * one while no account is cached.
     */
    private Class<? extends Fragment> getContactsPageClass() {
        if (AppDataCache.getUserInfo() == null) {
            return HomeContactCommonFragment.class;
        }
        return HomeContactBaseFragment.createFragment(this).getClass();
    }

    private void setTabIcons(CustomTabLayout tabLayout) {
        int[] icons = {R.drawable.main_tab_file, R.drawable.main_tab_message, R.drawable.main_tab_contacts, R.drawable.main_tab_mine};
        for (int i = 0; i < tabLayout.getTabCount() && i < icons.length; i++) {
            CustomTabLayout.Tab tab = tabLayout.getTabAt(i);
            View customView = tab != null ? tab.getCustomView() : null;
            if (customView != null) {
                ImageView iconView = (ImageView) customView.findViewById(R.id.main_tab_icon);
                if (iconView != null) {
                    iconView.setImageResource(icons[i]);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageUnReadManager.getInstance().removeListener(badgeUpdater);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showLocation(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateMessageBadge();
    }

    /**
     * Opens "spaceLocation" in the file tab when "load_from_path" asks for it. The file tab's
     * page stack exists once its view does, so the page opens when this screen is resumed.
     */
    private void showLocation(Intent intent) {
        if (intent == null || !intent.getBooleanExtra("load_from_path", false)) {
            return;
        }
        final SpaceLocation location = (SpaceLocation) intent.getSerializableExtra("spaceLocation");
        // Taken once: a recreated screen does not open it again.
        intent.removeExtra("load_from_path");
        if (location == null) {
            return;
        }
        tabLayoutManager.selectTab(TAB_FILE);
        runWhenState(new Runnable() {
            @Override
            public void run() {
                Fragment fileTab = tabLayoutManager.findFragment(TAB_FILE);
                if (fileTab instanceof BaseStackFragment && ((BaseStackFragment) fileTab).getStackManager() != null) {
                    IFileRouterService service = (IFileRouterService) ARouter.getInstance().build("/file/service/FileRouterService").navigation();
                    if (service != null) {
                        service.gotoDirector(((BaseStackFragment) fileTab).getStackManager(), location, new Bundle());
                    }
                }
            }
        }, Lifecycle.State.RESUMED);
    }

    /**
     * The message tab shows how many messages are unread.
     */
    private void updateMessageBadge() {
        CustomTabLayout.Tab tab = tabLayoutManager.getTabLayout().getTabAt(1);
        View customView = tab != null ? tab.getCustomView() : null;
        TextView badgeView = customView != null ? (TextView) customView.findViewById(R.id.main_tab_badge) : null;
        if (badgeView == null) {
            return;
        }
        MsgService service = (MsgService) ARouter.getInstance().build("/msg/service/MsgServiceImpl").navigation();
        int count = service != null ? service.getUnreadCount() : 0;
        if (count > 0) {
            badgeView.setText(count > 99 ? "99+" : String.valueOf(count));
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The open tab goes back through its own pages first; the other tabs then return to the
        // files before the app is left.
        Fragment currentTab = tabLayoutManager.findFragment(tabLayoutManager.getSelectedTabInfo().tag);
        if (currentTab instanceof BaseFragment && ((BaseFragment) currentTab).handleBackPressed()) {
            return;
        }
        if (!TAB_FILE.equals(tabLayoutManager.getSelectedTabInfo().tag)) {
            tabLayoutManager.selectTab(TAB_FILE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_SELECTED_TAB, tabLayoutManager.getSelectedTabInfo().tag);
    }

    @Override
    public TabLayoutManager getTabLayoutManager() {
        return tabLayoutManager;
    }

    @Override
    public String getPageName() {
        return MainActivity.class.getSimpleName();
    }
}
