/*
 * Builds the file tab's home page. Once contact info is stored, it stacks the search, upload,
 * title, department, personal/collaboration, external and other sections as child fragments in one
 * MixedRecyclerView and refreshes them together. Pull-to-refresh restarts the list, and the list's
 * state callbacks or the exception handlers end the spinner. The action bar title opens a
 * drop-down of spaces gathered from the loaded department and external sections, and a GoToEvent
 * from the event bus opens the chosen place through the file router service; the right action
 * starts a scan.
 */
package com.cybezo.file.folderlist.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.EventBusInterface;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.file.R;
import com.cybezo.file.folderlist.foldergoto.GoToEvent;
import com.cybezo.file.space.anim.DropdownMenuMaker;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.UserInfo;
import com.cybezo.service.file.IFileRouterService;
import com.cybezo.service.scan.ScanEventPresenter;
import com.cybezo.widget.mixedlist.FragmentMixedManager;
import com.cybezo.widget.mixedlist.MixedRecyclerView;
import com.cybezo.widget.mixedlist.MixedRefreshStateListener;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.widget.view.PageContainer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.Serializable;
import java.util.ArrayList;

public class FolderMainPage extends BaseFragment implements EventBusInterface<GoToEvent> {


    /**
     * Holds every home section; showMenu looks sections up in it by the tags given in showContent.
     */
    MixedRecyclerView recyclerView;
    CustomRefreshLayout refreshLayout;
    private PageContainer pageContainer;

    @Override
    protected String getPageTitle() {
        return FolderMainPage.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life rather than its view's, paired with unregister
        // in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistered before the base teardown, so no GoToEvent is handled once destruction has
        // begun.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A place picked in a title drop-down of the file tab opens on top of the tab's pages.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEventBusNotify(GoToEvent event) {
        ((IFileRouterService) ARouter.getInstance().build(IFileRouterService.PATH).navigation()).gotoDirector(this, event.getLocation(), new Bundle());
    }

    @Override
    public void onActionBarReady(final ActionLayoutManager manager) {
        // When the manager is null the bar is left as it is.
        if (manager != null) {
            manager.setParams(ActionLayoutManager.Params.builder()
                    .title(getString(R.string.File))
                    .titleIcon(R.drawable.vector_arrow_down)
                    .titleClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    showMenu(v, manager);
                                }
                            }
                    )
                    .titleClickable(true)
                    .showBack(false)
                    .rightText(getString(R.string.scan_title))
                    .rightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // the scanner routes what it reads itself
                            new ScanEventPresenter(FolderMainPage.this, null).startScan();
                        }
                    })
                    .build());
        }
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.folder_home_page_new, null);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        recyclerView = rootView.findViewById(R.id.list);
        pageContainer = rootView.findViewById(R.id.page_content);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is turned on by hand here and turned off again by onRefreshComplete
                // or by either handleException.
                refreshLayout.setRefreshing(true);
                recyclerView.refresh();
            }
        });
        recyclerView.addItemDecoration(new ListDividerItemDecoration(getContext()));
        // Mirrors the list's state on the refresh layout: each finished refresh or load-more ends
        // its spinner, and load-more is allowed only while the list enables it.
        recyclerView.setMixedRefreshStateListener(new MixedRefreshStateListener() {
            @Override
            public void onRefreshComplete(boolean hasAny) {
                refreshLayout.finishRefresh();
            }

            @Override
            public void onLoadMoreComplete(boolean hasMore) {
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onLoadEnableChanged(boolean enableLoad) {
                refreshLayout.setLoadEnable(enableLoad);
            }
        });

        return rootView;
    }

    @Override
    public void onLoadData(boolean isFirst, Bundle parameter) {
        super.onLoadData(isFirst, parameter);
        // Only the first load chooses the layout; without stored contact info the sections cannot
        // be chosen, so only the loading state is shown.
        if (isFirst) {
            UserInfo userInfo = SettingProvider.getContact(getContext());
            if (userInfo == null) {
                showLoading();
            } else {
                showContent(userInfo);
            }
        }
    }

    /**
     * The title's drop-down: the spaces this page's sections lead to (the user's own files and
     * collaboration, then the departments and external collaborators the sections have loaded). A
     * pick is posted as a GoToEvent by GoToPageOptionDialog. Without stored contact info nothing
     * is shown.
     */
    void showMenu(View anchor, ActionLayoutManager manager) {
        UserInfo userInfo = SettingProvider.getContact(getContext());
        if (userInfo == null) {
            return;
        }
        ArrayList<Serializable> places = new ArrayList<>();
        places.add(new SpaceType(SpaceType.Type.personal_space));
        places.add(new SpaceType(SpaceType.Type.collab_space));
        // These tags must match the ones used in showContent; a section that was not added, such
        // as departments for a personal user, is simply skipped.
        Fragment departments = recyclerView.findFragmentByTag("tag_my_company_folder");
        if (departments instanceof FolderMainDepartmentDataFragment) {
            // Reads the section's current rows directly, so the menu offers only what has loaded
            // so far.
            for (Department department : ((FolderMainDepartmentDataFragment) departments).departments) {
                places.add(new SpaceType(department));
            }
        }
        Fragment externals = recyclerView.findFragmentByTag("tag_external");
        if (externals instanceof HomeExternalFragment) {
            for (DataTypes.ExternalCoactor coactor : ((HomeExternalFragment) externals).externalCoactors) {
                places.add(new SpaceType(coactor));
            }
        }
        // Places keep the order they were added in: the two fixed spaces, then departments, then
        // external coactors.
        DropdownMenuMaker.getInstance().showGoToPage(getBaseActivity(), getChildFragmentManager(), places.size(), places, null);
    }

    private void showLoading() {
        // Only the loading indicator is shown; no sections are set up until showContent runs.
        pageContainer.setIsLoading(true);
        refreshLayout.setVisibility(View.VISIBLE);
        postDelayed2(new Runnable() {
            @Override
            public void run() {

            }
        }, 300);
    }

    private void showContent(@NonNull UserInfo userInfo) {
        pageContainer.setIsLoading(false);
        refreshLayout.setVisibility(View.VISIBLE);

        // Each section is registered under a tag that showMenu and the extra arguments below refer
        // to.
        FragmentMixedManager manager = new FragmentMixedManager(getChildFragmentManager());
        manager.add(HomeSearchFragment.class, "tag_search");
        manager.add(HomeUploadFragment.class, "tag_upload");

        manager.add(HomeDividerFragment.class, "tag_divider_1");
        // There are three title cases: a qiyu share client gets the team title, a personal user
        // gets the all-folder title under the same tag, and everyone else gets the company title
        // under its own tag.
        if (userInfo.getEnterprise() != null && userInfo.getEnterprise().is_qiyu_share_client) {
            manager.add(HomeTitleFragment.class,
                    "tag_title_all_file",
                    HomeTitleFragment.createArguments(getString(R.string.my_team_files), null));
        } else if (userInfo.isPersonal_user()) {
            manager.add(HomeTitleFragment.class,
                    "tag_title_all_file",
                    HomeTitleFragment.createArguments(getString(R.string.menu_all_folder), null));
        } else {
            manager.add(HomeTitleFragment.class,
                    "tag_title_my_company_file",
                    HomeTitleFragment.createArguments(getString(R.string.menu_drop_my_company_files), null));
        }


        //我和同事分享的文件项.
        if (userInfo.getEnterprise() != null && userInfo.getEnterprise().is_qiyu_share_client) {
            // Qiyu share clients get this single section in place of both the department and the
            // personal/collaboration sections.
            manager.add(HomeQiyuFragment.class, "tag_title_qiyu");
        } else {
            boolean isPersonalAndShareFirst = userInfo.isDisplay_personal_files_before_departments();


            // The personal/collaboration section goes either before or after the departments,
            // depending on the user's setting; exactly one of the two adds runs.
            if (isPersonalAndShareFirst) {
                manager.add(HomePersonalAndCollabFragment.class, "tag_title_personal_and_collaboration");
            }
            //部门项.
            if (!userInfo.isPersonal_user() && userInfo.getSpaceDepartmentStatus() != 0) {
                manager.add(FolderMainDepartmentDataFragment.class, "tag_my_company_folder");
            }
            //文档项.
            if (!isPersonalAndShareFirst) {
                manager.add(HomePersonalAndCollabFragment.class, "tag_title_personal_and_collaboration");
            }
        }

        String externalLastTag = "tag_external";
        //外部项
        if (!userInfo.isPersonal_user()) {
            manager.add(HomeDividerFragment.class, "tag_divider_3");
            manager.add(HomeTitleFragment.class, "tag_title_external",
                    HomeTitleFragment.createArguments(getString(R.string.external_collab_files), null), externalLastTag);
        }
        manager.add(HomeExternalFragment.class, externalLastTag);

        String otherTag = externalLastTag;
        // For personal users the next divider gets null instead of the external tag.
        if (userInfo.isPersonal_user()) {
            otherTag = null;
        }
        //其他项.
        manager.add(HomeDividerFragment.class, "tag_divider_4",null, otherTag);
        manager.add(HomeOtherItemFragment.class, "tag_other_items");

        //尾部
        manager.add(HomeDividerFragment.class, "tag_divider_5");
        // The list gets all sections first and is then refreshed once to load them.
        recyclerView.setup(manager);
        recyclerView.refresh();
    }

    @Override
    public void handleException(Throwable e, Runnable onIgnoreRunnable) {
        super.handleException(e, onIgnoreRunnable);
        // The spinner is stopped on the UI thread, whichever thread reports the error;
        // refreshLayout is null while no view has been created.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    @Override
    public boolean handleException(final Throwable e) {
        // Same spinner stop, done here before the base handling, whose result is returned
        // unchanged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
            }
        });
        return super.handleException(e);
    }

}
