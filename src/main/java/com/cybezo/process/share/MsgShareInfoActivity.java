/*
 * Shows one share record in detail: what was shared, its status, mode, password, serial number,
 * time, version and location, with a result panel holding the public link and a copy button. The
 * record arrives as a serializable intent extra and is written back into the saved state, so it
 * survives recreation. onCreate binds views, builds the two presenters and calls initContent,
 * which wires everything only when both the record and its link exist. Tapping the item opens a
 * folder or previews a file, or for a pinned version asks the history presenter for versions and
 * opens the match once they load.
 */
package com.cybezo.process.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.baseutils.SpannableHelper;
import com.cybezo.base.baseutils.ThirdPartyRedirect;
import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.base.item.ItemHolderTools;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.file.folderlist.originversion.HistoryVersionEventPresenter;
import com.cybezo.file.folderlist.originversion.IHistoryVersionEvent;
import com.cybezo.model.DataTypes;
import com.cybezo.model.access.Access;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.model.space.SpaceLocation;
import com.cybezo.net.NetworkException;
import com.cybezo.process.share.presenter.ShareInfoPresenter;
import com.cybezo.process.share.view.IShareInfoView;
import com.cybezo.service.permission.PermissionsManager;
import com.cybezo.widget.view.ExpandableTextView;

import java.util.List;

@Route(path = "/share/activity/MsgShareInfoActivity")
public class MsgShareInfoActivity extends BaseActionBarActivity implements
        View.OnClickListener, IHistoryVersionEvent, IShareInfoView {


    @ViewBind(id = R.id.tv_share_mode)
    private TextView tvShareMode;
    @ViewBind(id = R.id.iv_status)
    private ImageView ivStatus;
    @ViewBind(id = R.id.tv_title)
    private TextView tvTitle;
    @ViewBind(id = R.id.tv_status)
    private TextView tvStatus;
    @ViewBind(id = R.id.expand_msg)
    private ExpandableTextView tvMsg;
    @ViewBind(id = R.id.tv_version)
    private TextView tvVersion;
    @ViewBind(id = R.id.ll_goto)
    private View llGoto;
    @ViewBind(id = R.id.iv_item)
    private ImageView ivItem;
    @ViewBind(id = R.id.tv_item_title)
    private TextView tvItemTitle;
    @ViewBind(id = R.id.tv_item_desc)
    private TextView tvItemDesc;

    @ViewBind(id = R.id.tv_path)
    private TextView tvPath;
    @ViewBind(id = R.id.ll_psw)
    private View llPsw;
    @ViewBind(id = R.id.tv_psw)
    private TextView tvSharePsw;
    @ViewBind(id = R.id.tv_serial_number)
    private TextView tvSerialNum;
    @ViewBind(id = R.id.tv_share_time)
    private TextView tvShareTime;
    @ViewBind(id = R.id.tv_share_desc)
    private TextView tvShareDesc;


    /**
     * Source of every displayed value; restored from the intent or the saved bundle under the same
     * key.
     */
    private ShareProcess shareProcess;
    private LinearLayout rootView;
    /**
     * These result-panel views are found with findViewById in initViews, not by the annotation
     * binder, so they stay null until initViews has run.
     */
    private ImageView statusImage;
    private TextView titleView;
    private TextView contentView2;
    private TextView linkView;
    private AppCompatButton copyButton;
    private ShareInfoPresenter shareInfoPresenter;
    private HistoryVersionEventPresenter historyVersionPresenter;
    /**
     * Copied from shareProcess in initContent; the copy button, showCreateResult and onClick read
     * this field rather than the record's link.
     */
    DataTypes.SharedLink sharedLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_share_info_activity);
        ViewBinder.bind(this);
        // A fresh start reads the intent; recreation reads the bundle written by
        // onSaveInstanceState, both under the key "process".
        if (savedInstanceState == null) {
            shareProcess = (ShareProcess) getIntent().getSerializableExtra("process");
        } else {
            shareProcess = (ShareProcess) savedInstanceState.getSerializable("process");
        }
        shareInfoPresenter = new ShareInfoPresenter(this, this);
        historyVersionPresenter = new HistoryVersionEventPresenter(this, this);
        initContent();
    }

    private void initContent() {
        // Without a record or link nothing below runs, so no listeners are attached and the panel
        // keeps its layout state.
        if (shareProcess == null || shareProcess.share_link == null) {
            return;
        }
        sharedLink = shareProcess.share_link;
        llGoto.setOnClickListener(this);
        tvPath.setOnClickListener(this);

        bindProcess(shareProcess);
        // initViews must come before showCreateResult, which uses the panel views it looks up.
        initViews();
        showCreateResult(shareProcess);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate, or recreation loses the record.
        outState.putSerializable("process", shareProcess);
    }

    @Override
    public boolean initActionContent() {
        ActionLayoutManager.Params.Builder builder = ActionLayoutManager.Params.builder();
        builder.title(getString(R.string.share_details));
        builder.showBack(true);
        // The back arrow behaves exactly like the system back action.
        builder.leftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getActionLayoutManager().setParams(builder.build());
        return true;
    }

    @Override
    public String getPageName() {
        return MsgShareInfoActivity.class.getSimpleName();
    }


    @Override
    public void showShareProcess(ShareProcess collectionProcess) {
        showCreateResult(collectionProcess);
        bindProcess(collectionProcess);
    }

    @Override
    public void onShareInfoResult(ShareProcess shareProcess, boolean fromCache, boolean appendable, NetworkException e) {

    }

    @Override
    public void showActors(List<ProcessActor> process, List<ProcessActor> watchers) {

    }

    public void onShareStatusChanged(String status, long process_id) {

    }

    /**
     * Looks for the version matching the link's pinned item_version; when none matches, nothing
     * opens. The cache flag is ignored.
     */
    @Override
    public void onHistoryVersionsLoaded(List<DataTypes.FileVersion> versionList, boolean fromCache) {
        DataTypes.FileVersion version = historyVersionPresenter.findVersion(shareProcess.share_link.item_version, versionList);
        if (version != null) {
            CybezoRedirector.openFileVersionBrowser(this, version);
        }
    }

    /**
     * Fills the detail rows from the record. A null item is shown as a shared file, and the steps
     * after the version row need an item.
     */
    public void bindProcess(ShareProcess shareProcess) {
        DataTypes.SharedLink shareLink = shareProcess.share_link;
        BaseItem item = shareLink.item;

        if (item == null) {
            tvTitle.setText(getString(R.string.I_shared_a_file));
        } else {
            if (item.isFolder()) {
                tvTitle.setText(getString(R.string.I_shared_a_folder));
            } else {
                tvTitle.setText(getString(R.string.I_shared_a_file));
            }
        }
        // The closed badge appears only when the process is invalid, expired or closed and the
        // link status is 1; otherwise icon and text are hidden. Example: expired with status 3
        // shows nothing. mutate() keeps the tint from spreading to other users of the same
        // drawable.
        if ((!shareProcess.is_valid || shareProcess.is_expired
                || shareProcess.is_closed) && shareLink.open_share_status == 1) {
            ivStatus.setImageResource(R.drawable.vc_process_close);
            DrawableCompat.setTint(ivStatus.getDrawable().mutate(), Color.parseColor("#848484"));
            tvStatus.setTextColor(Color.parseColor("#848484"));
            tvStatus.setText(R.string.is_closed);
        } else {
            ivStatus.setVisibility(View.GONE);
            tvStatus.setVisibility(View.GONE);
        }


        tvMsg.setText(shareProcess.description);
        tvSerialNum.setText(shareProcess.serial_number);
        // created is in seconds; multiplying by 1000 gives the milliseconds formatTime is fed
        // elsewhere.
        tvShareTime.setText(TimeUtils.formatTime(shareProcess.created * 1000L));
        // The collaborators check runs first, so such a link never shows the applet or plain-link
        // label.
        if (shareLink.access.equals(Access.collaborators.getValue())) {
            tvShareMode.setText(getString(R.string.share_to_colleague));
        } else if (shareLink.isFromWxApplet()) {
            tvShareMode.setText(getString(R.string.share_by_wx));
        } else {
            tvShareMode.setText(getString(R.string.share_by_link));
        }

        // The password row appears only for an item with is_share_management set; it shows the
        // password when protected and a not-set label otherwise.
        if (item == null || !item.is_share_management) {
            llPsw.setVisibility(View.GONE);
        } else {
            llPsw.setVisibility(View.VISIBLE);
            if (shareLink.password_protected) {
                tvSharePsw.setText(shareLink.password);
            } else {
                tvSharePsw.setText(getString(R.string.has_not_set_pwd));
            }
        }

        tvShareDesc.setText(ShareUtils.getShareLinkDescription(this, shareLink));

        if (item != null) {
            ItemHolderTools.setItemThumb(this, item, ivItem, PermissionsManager.isPermissionMissing(item));
            tvItemTitle.setText(item.name);
        }
        // Example: item_version 3 shows "V3"; zero or below shows the newest label.
        if (shareLink.item_version > 0) {
            tvVersion.setText(String.valueOf("V" + shareLink.item_version));
        } else {
            tvVersion.setText(getString(R.string.newest));
        }

        // With no item the path is hidden and the return skips the description and location steps.
        if (item == null) {
            tvPath.setVisibility(View.GONE);
            return;
        }
        ItemHolderTools.bindItemDescription(this, item, tvItemDesc, tvItemDesc, false, PermissionsManager.isPermissionMissing(item));

        String location;
        // The last path entry names the location, with the space name as fallback; that name is
        // highlighted inside the at_where sentence. Example: path [A, B] highlights B.
        if (item.path != null && item.path.size() > 0) {
            tvPath.setVisibility(View.VISIBLE);
            location = item.path.get(item.path.size() - 1).name;
            String atWhere = getString(R.string.at_where, location);
            SpannableHelper.setHighlightText(tvPath, location, atWhere, Color.parseColor("#5a8dff"));
        } else if (item.full_space != null) {
            tvPath.setVisibility(View.VISIBLE);
            location = ItemHolderTools.getSpaceName(this, item.full_space);
            String atWhere = getString(R.string.at_where, location);
            SpannableHelper.setHighlightText(tvPath, location, atWhere, Color.parseColor("#5a8dff"));
        } else {
            tvPath.setVisibility(View.GONE);
        }

    }


    /**
     * Looks up the result-panel views and wires the copy button, whose text is built from
     * sharedLink at tap time.
     */
    public void initViews() {
        rootView = (LinearLayout) findViewById(R.id.rootView);
        statusImage = (ImageView) findViewById(R.id.ivStatus);
        titleView = (TextView) findViewById(R.id.tvTitle);
        contentView2 = (TextView) findViewById(R.id.tvContent);
        linkView = (TextView) findViewById(R.id.tvLink);
        copyButton = (AppCompatButton) findViewById(R.id.btnCopy);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shareContent = "";
                String itemName = sharedLink.item == null ? "" : sharedLink.item.name;
                // An empty password gives the share sentence followed by the URL. A set password
                // adds a space and the access-password text only when password_protected is true;
                // otherwise the result matches the empty case.
                if (TextUtils.isEmpty(sharedLink.password)) {
                    shareContent = getString(R.string.someone_share_file_or_folder_to_you, itemName)
                            + sharedLink.open_share_full_url;
                } else {
                    shareContent = getString(R.string.someone_share_file_or_folder_to_you, itemName)
                            + sharedLink.open_share_full_url + (sharedLink.password_protected ?
                            " " + getString(R.string.access_psw, sharedLink.password) : "");
                }
                ThirdPartyRedirect.copyToClipboard((Context) MsgShareInfoActivity.this, shareContent);
                MessageToast.showText(MsgShareInfoActivity.this, getString(R.string.share_link_cppy_to_clipboard));
            }
        });

    }

    /**
     * A null record hides the panel. Status 1 shows the success panel with link and copy button
     * unless the process is expired, closed or invalid, which hides it; status 3 hides it; any
     * other status shows the failure panel without link or copy.
     */
    public void showCreateResult(ShareProcess collectionProcess) {
        if (collectionProcess == null) {
            rootView.setVisibility(View.GONE);
            return;
        }
        if (sharedLink.open_share_status == 1) {
            if (collectionProcess.is_expired
                    || collectionProcess.is_closed
                    || !collectionProcess.is_valid) {
                rootView.setVisibility(View.GONE);
                return;
            }
            statusImage.setImageResource(R.drawable.share_link_create_success_ic);
            titleView.setText(R.string.share_v2_create_success_title);

            contentView2.setText(R.string.share_v2_link);
            linkView.setText(sharedLink.open_share_full_url);
            linkView.setVisibility(View.VISIBLE);
            copyButton.setVisibility(View.VISIBLE);

            rootView.setVisibility(View.VISIBLE);
        } else if (sharedLink.open_share_status == 3) {
            rootView.setVisibility(View.GONE);
        } else {
            rootView.setVisibility(View.VISIBLE);
            statusImage.setImageResource(R.drawable.share_link_create_failure_ic);
            titleView.setText(R.string.share_v2_create_failure_title);
            contentView2.setText(R.string.share_v2_create_failure_content);
            // Centering is set only in this failure branch and is not undone by the success
            // branch.
            contentView2.setGravity(Gravity.CENTER);
            linkView.setVisibility(View.GONE);
            copyButton.setVisibility(View.GONE);

            rootView.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_goto:
                // With no item the tap does nothing.
                BaseItem item = shareProcess.share_link.item;
                if (item == null) {
                    break;
                }
                if (item.isFolder()) {
                    CybezoRedirector.openSimpleFolderBrowser(this, new SpaceLocation((FolderItem) item), null);
                } else {
                    // A pinned version loads the history list asynchronously and is opened in
                    // onHistoryVersionsLoaded; otherwise the latest file opens in preview. Any
                    // item that is not a folder is cast to FileItem.
                    if (sharedLink.item_version > 0) {
                        historyVersionPresenter.loadHistoryVersions((FileItem) sharedLink.item);
                    } else {
                        CybezoRedirector.openFilePreview(MsgShareInfoActivity.this,
                                (FileItem) sharedLink.item, false, null, null);
                    }
                }
                break;
            case R.id.tv_path:
                // Navigation to the item's location is left to the presenter.
                shareInfoPresenter.gotoItemLocation(sharedLink.item);
                break;
            default:
                break;
        }
    }
}
