/*
 * Sets up the screen that sends one item's share through a chosen channel, leaving the sending
 * itself to a fragment. On a fresh start it reads the item, channel and optional ShareProcess from
 * the intent; a missing process is built from item and enterprise defaults by createShareProcess,
 * while an existing one takes its item from its link and, unless its access is collaborators, is
 * brought within the item's limits by applyShareLinkLimits. The channel string then picks the
 * colleague, third-party or copy-link fragment, which gets item, process, channel and selected
 * users as arguments. Activity results are forwarded to ShareManager.
 */
package com.cybezo.process.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.cybezo.R;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.common.logger.Logger;
import com.cybezo.ext.utils.Utils;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.access.Access;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.model.user.EnterpriseInfo;
import com.cybezo.model.user.User;
import com.cybezo.model.user.UserInfo;
import com.cybezo.process.share.fragment.BaseShareSendFragment;
import com.cybezo.process.share.fragment.ColleagueShareSendFragment;
import com.cybezo.process.share.fragment.CopyLinkShareSendFragment;
import com.cybezo.process.share.fragment.ThirdPartyShareSendFragment;
import com.cybezo.third.share.ShareManager;

import java.util.ArrayList;

public class ShareSendActivity extends BaseActionBarActivity {
    private BaseItem item;
    /**
     * The share being prepared; built or adjusted in onCreate before the fragment gets it, and put
     * into saved state so it survives recreation.
     */
    private ShareProcess process;
    private String channel;
    private ArrayList<User> selectedList;
    private EnterpriseInfo enterpriseInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);

        // Read before the process is built, because createShareProcess reads enterprise switches
        // from this field.
        enterpriseInfo = AppDataCache.getUserInfo().getEnterprise();

        if (savedInstanceState == null) {
            item = ((BaseItem) getIntent().getSerializableExtra("item"));
            channel = getIntent().getStringExtra("channel");
            process = (ShareProcess) getIntent().getSerializableExtra("process");
            if (process == null) {
                process = createShareProcess(item, channel);
            } else {
                // An existing process carries its own item, which replaces the one from the
                // intent.
                item = process.share_link.item;
                // Links limited to collaborators are left as they are; any other access is checked
                // against the item's restrictions.
                if(!process.share_link.access.equals(Access.collaborators.getValue())){
                    applyShareLinkLimits(process);
                }
            }
            // Selected users are optional; the list is read from the intent only on a fresh start
            // and from saved state afterwards.
            selectedList = (ArrayList<User>) getIntent().getSerializableExtra("selected_list");
        } else {
            item = ((BaseItem) savedInstanceState.getSerializable("item"));
            channel = savedInstanceState.getString("channel");
            process = (ShareProcess) savedInstanceState.getSerializable("process");
            selectedList = (ArrayList<User>) savedInstanceState.getSerializable("selected_list");
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        BaseShareSendFragment fragment = null;
        // Channels are compared with localized string resources, so the caller must pass the exact
        // resource text; a channel matching none of them leaves fragment null and no fragment is
        // added.
        if (channel.equals(getString(R.string.colleague))) {
            // The lookup uses the tag given at commit, so a recreated activity reuses the fragment
            // the FragmentManager restored.
            fragment = (ColleagueShareSendFragment) fragmentManager.findFragmentByTag(ColleagueShareSendFragment.class.getSimpleName());
            if (fragment == null) {
                fragment = new ColleagueShareSendFragment();
            }
        } else if (channel.equals(getString(R.string.wechat))
                || channel.equals(getString(R.string.QQ))
                || channel.equals(getString(R.string.dingding))
                || channel.equals(getString(R.string.sms))
                || channel.equals(getString(R.string.email))) {
            fragment = (ThirdPartyShareSendFragment) fragmentManager.findFragmentByTag(ThirdPartyShareSendFragment.class.getSimpleName());
            if (fragment == null) {
                fragment = new ThirdPartyShareSendFragment();
            }
        } else if (channel.equals(getString(R.string.copy_url))) {
            fragment = (CopyLinkShareSendFragment) fragmentManager.findFragmentByTag(CopyLinkShareSendFragment.class.getSimpleName());
            if (fragment == null) {
                fragment = new CopyLinkShareSendFragment();
            }
        } else if (channel.equals(getString(R.string.edit_share_link))
                || channel.equals(getString(R.string.open_share_link))) {
            // For editing or opening an existing link the fragment follows the link's access
            // instead: collaborators goes to the colleague screen, anything else to the
            // third-party screen.
            if (process.share_link.access.equals(Access.collaborators.getValue())) {
                fragment = (ColleagueShareSendFragment) fragmentManager.findFragmentByTag(ColleagueShareSendFragment.class.getSimpleName());
                if (fragment == null) {
                    fragment = new ColleagueShareSendFragment();
                }
            } else {
                fragment = (ThirdPartyShareSendFragment) fragmentManager.findFragmentByTag(ThirdPartyShareSendFragment.class.getSimpleName());
                if (fragment == null) {
                    fragment = new ThirdPartyShareSendFragment();
                }
            }
        }
        // A fragment restored after recreation is already added, so it keeps its earlier arguments
        // and is not replaced again.
        if (fragment != null && !fragment.isAdded()) {
            Bundle args = new Bundle();
            args.putSerializable("item", item);
            args.putSerializable("process", process);
            args.putString("channel", channel);
            // A null or empty list is left out of the arguments.
            if (selectedList != null && selectedList.size() > 0) {
                args.putSerializable("selected_list", selectedList);
            }
            fragment.setArguments(args);
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // The fragment is added under its class name as tag.
            transaction.replace(R.id.container, fragment, fragment.getClass().getSimpleName());
            transaction.commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("item", item);
        outState.putSerializable("process", process);
        outState.putSerializable("channel", channel);
        outState.putSerializable("selected_list", selectedList);
    }

    @Override
    public void finish() {
        // The bottom-out transition is applied after super.finish, so every call to finish,
        // including the cancel button, uses it.
        super.finish();
        CybezoAnimationUtils.transitionBottomOut(this);
    }

    /**
     * Builds a new share from defaults. The first branch, used when the item is not under share
     * management or the channel is colleague, sets access, download, share type and expiry; the
     * second also sets operation limits, watermark and password from item and enterprise settings.
     */
    private ShareProcess createShareProcess(BaseItem item, String channel) {
        ShareProcess entity = new ShareProcess();
        if (!item.is_share_management || channel.equals(getString(R.string.colleague))) {
            entity.description = "";
            entity.share_link = new DataTypes.SharedLink();
            entity.item = item;
            entity.is_valid = true;
            entity.share_link.item_version = 0;
            entity.share_link.item = item;
            entity.share_link.disable_download = item.is_share_link_download_disabled();
            UserInfo userInfo = AppDataCache.getUserInfo();
            // share_type is 1 only for the WeChat channel with WeChat app sharing enabled for the
            // user, otherwise 0.
            entity.share_link.share_type = channel.equals(getString(R.string.wechat)) && userInfo.is_wechat_app_share_enabled ? 1 : 0;
            entity.share_link.password_protected = false;
            entity.share_link.password_is_plaintext = true;
            // Due time is in seconds: now plus the enterprise default in days times 86,400, e.g. 7
            // days adds 604,800 s; expired gets the same value.
            entity.share_link.due_time = entity.expired = TimeUtils.currentTimeMillis() / 1000 + AppDataCache.getUserInfo().getEnterprise().default_expiring_interval_days * 24 * 60 * 60;
            if (channel.equals(getString(R.string.colleague))) {
                entity.share_link.access = Access.collaborators.getValue();
            } else {
                // Public access disabled on the item forces company access; otherwise open_share
                // if the enterprise enables it, else open, whichever way the real-name check goes.
                if (item.is_share_link_public_access_disabled()) {
                    entity.share_link.access = Access.company.getValue();
                } else {
                    if (enterpriseInfo.is_open_share_enable) {
                        entity.share_link.access = Access.open_share.getValue();
                    } else {
                        if (userInfo.isReal_name_identity_display_type_need_verify()) {
                            entity.share_link.access = Access.open.getValue();
                        } else {
                            entity.share_link.access = Access.open.getValue();
                        }
                    }
                }
            }
        } else {
            entity.description = "";
            entity.share_link = new DataTypes.SharedLink();
            entity.item = item;
            entity.is_valid = true;
            entity.share_link.item_version = 0;
            entity.share_link.item = item;
            entity.share_link.share_category = 2;

            // Item public access disabled gives company; an item outside the user's enterprise
            // gets open_share or open by the enterprise switch; an item of the user's own
            // enterprise gets company when its default public access is disabled, otherwise
            // open_share or open.
            if (item.is_share_link_public_access_disabled()) {
                entity.share_link.access = Access.company.getValue();
            } else if (!item.belongToMyEnterprise(AppDataCache.getUserInfo().getEnterprise_id())) {
                if (enterpriseInfo.is_open_share_enable) {
                    entity.share_link.access = Access.open_share.getValue();
                } else {
                    entity.share_link.access = Access.open.getValue();
                }
            } else {
                if (item.is_share_default_public_access_disabled) {
                    entity.share_link.access = Access.company.getValue();
                } else {
                    if (enterpriseInfo.is_open_share_enable) {
                        entity.share_link.access = Access.open_share.getValue();
                    } else {
                        entity.share_link.access = Access.open.getValue();
                    }
                }
            }
            Logger.debug((Object) ("access---------------------->" + entity.share_link.access));
            // For open_share the enterprise decides download: a forced disable wins, else the
            // enterprise default applies; other access values use the item's forced flag and then
            // its default in the same way.
            if (entity.share_link.access.equalsIgnoreCase(Access.open_share.getValue())) {
                entity.share_link.disable_download = enterpriseInfo.is_open_share_force_download_disabled;
                if (!entity.share_link.disable_download) {
                    entity.share_link.disable_download = enterpriseInfo.is_open_share_default_download_disabled;
                }
            } else {
                entity.share_link.disable_download = item.is_share_link_download_disabled();
                if (!entity.share_link.disable_download) {
                    entity.share_link.disable_download = item.is_share_default_download_disabled;
                }
            }
            // Both the preview and the download limit flags follow the item's forced
            // operation-limit switch.
            entity.share_link.is_download_limit_v2 = entity.share_link.is_preview_limit = item.is_share_force_op_limit_switch;
            // Item defaults are used only when positive; zero or negative falls back to the
            // SharedLink default counts.
            if (item.share_default_preview_limit > 0) {
                entity.share_link.preview_limit = item.share_default_preview_limit;
            } else {
                entity.share_link.preview_limit = DataTypes.SharedLink.DEFAULT_PREVIEW_COUNT;
            }
            if (item.share_default_download_limit > 0) {
                entity.share_link.download_limit_v2 = item.share_default_download_limit;
            } else {
                entity.share_link.download_limit_v2 = DataTypes.SharedLink.DEFAULT_DOWNLOAD_COUNT;
            }
            long default_expiring_interval_days;
            // The enterprise open-share due time applies only when open sharing is enabled and the
            // item does not disable default public access; otherwise the item's own default is
            // used.
            if (enterpriseInfo.is_open_share_enable && !item.is_share_default_public_access_disabled) {
                default_expiring_interval_days = enterpriseInfo.open_share_default_due_time;
            } else {
                default_expiring_interval_days = item.share_default_due_time;
            }
            // Without the enterprise force flag the link's watermark flag is left untouched; with
            // it, only open_share links get true.
            if (enterpriseInfo.is_open_share_force_watermark_protected) {
                if (entity.share_link.access.equalsIgnoreCase(Access.open_share.getValue())) {
                    entity.share_link.is_open_share_watermark_protected = true;
                } else {
                    entity.share_link.is_open_share_watermark_protected = false;
                }
            }
            // 0 means no expiry, a positive value is an offset in seconds, a negative one falls back to the enterprise default
            if (default_expiring_interval_days == 0) {
                entity.share_link.due_time = entity.expired = 0;
            } else if (default_expiring_interval_days > 0) {
                // E.g. an offset of 3,600 gives a due time one hour from now, and expired matches
                // it.
                entity.share_link.due_time = entity.expired = TimeUtils.currentTimeMillis() / 1000 + default_expiring_interval_days;
            } else {
                // The value from Utils.getTimeAfterDays is divided by 1000, as the millisecond
                // clock is in the other branch.
                entity.share_link.due_time = entity.expired = Utils.getTimeAfterDays(AppDataCache.getUserInfo().getEnterprise().default_expiring_interval_days) / 1000;
            }

            UserInfo userInfo = AppDataCache.getUserInfo();
            entity.share_link.share_type = channel.equals(getString(R.string.wechat)) && userInfo.is_wechat_app_share_enabled ? 1 : 0;
            // A forced password switch generates a verification code as the password and marks it
            // plaintext; without it no password is set.
            if (item.is_share_force_passwd_switch) {
                entity.share_link.password_protected = true;
                entity.share_link.password = ShareUtils.generateVerificationCode();
                entity.share_link.password_is_plaintext = true;
            } else {
                entity.share_link.password_protected = false;
                entity.share_link.password_is_plaintext = true;
            }
            // Either watermark switch turns on custom watermark text built by
            // ShareUtils.getWatermarkText; otherwise the text is cleared to an empty string.
            if (item.is_share_watermark_customize_content_switch || item.is_share_watermark_creator_account) {
                entity.share_link.is_watermark_customize_content = true;
                entity.share_link.watermark_customize_content = ShareUtils.getWatermarkText(this, item);
            } else {
                entity.share_link.is_watermark_customize_content = false;
                entity.share_link.watermark_customize_content = "";
            }
        }

        return entity;
    }

    // Enforces the item's share restrictions on an existing link
    private void applyShareLinkLimits(ShareProcess shareProcess) {
        // Restrictions only tighten the link: access may drop to company and download may be
        // disabled, but neither is loosened here.
        DataTypes.SharedLink link = shareProcess.share_link;
        BaseItem item = link.item;
        if (item.is_share_link_public_access_disabled()) {
            link.access = Access.company.getValue();
        }
        if (item.is_share_link_download_disabled()) {
            link.disable_download = true;
        }
        // With the forced limit switch both limits are enabled; a limit of zero or less is filled
        // from the item default or else 10, and a positive limit is clamped to the item maximum
        // when one is set, e.g. preview 50 with maximum 20 becomes 20, and preview 0 with no
        // default becomes 10.
        if (item.is_share_force_op_limit_switch) {
            link.is_preview_limit = link.is_download_limit_v2 = true;
            if (link.preview_limit <= 0) {
                if (item.share_default_preview_limit > 0) {
                    link.preview_limit = item.share_default_preview_limit;
                } else {
                    link.preview_limit = 10;
                }
            } else if (item.share_max_preview_limit > 0 && link.preview_limit > item.share_max_preview_limit) {
                link.preview_limit = item.share_max_preview_limit;
            }
            if (link.download_limit_v2 <= 0) {
                if (item.share_default_download_limit > 0) {
                    link.download_limit_v2 = item.share_default_download_limit;
                } else {
                    link.download_limit_v2 = 10;
                }
            } else if (item.share_max_download_limit > 0 && link.download_limit_v2 > item.share_max_download_limit) {
                link.download_limit_v2 = item.share_max_download_limit;
            }
        }
        // An already protected link keeps its current password; a new code is generated only when
        // protection was off.
        if (item.is_share_force_passwd_switch) {
            if (!link.password_protected) {
                link.password_protected = true;
                link.password = ShareUtils.generateVerificationCode();
            }
        }

        // Watermark text is rebuilt whenever either switch is on, replacing any text the link had;
        // with both off the link's watermark settings are kept.
        if (item.is_share_watermark_customize_content_switch || item.is_share_watermark_creator_account) {
            link.is_watermark_customize_content = true;
            link.watermark_customize_content = ShareUtils.getWatermarkText(this, item);
        }
    }

    @Override
    public boolean initActionContent() {
        // Returns false and leaves the action bar alone when there is no channel.
        if (!TextUtils.isEmpty(channel)) {
            ActionLayoutManager.Params.Builder builder = ActionLayoutManager.Params.builder();
            if (channel.equals(getString(R.string.colleague))) {
                builder.title(getString(R.string.colleague));
            } else if (channel.equals(getString(R.string.wechat))) {
                builder.title(getString(R.string.share_to_qq_msg));
            } else if (channel.equals(getString(R.string.QQ))) {
                builder.title(getString(R.string.share_to_QQ));
            } else if (channel.equals(getString(R.string.dingding))) {
                builder.title(getString(R.string.share_to_Ding_Ding));
            } else if (channel.equals(getString(R.string.sms))) {
                builder.title(getString(R.string.share_to_sms));
            } else if (channel.equals(getString(R.string.email))) {
                builder.title(getString(R.string.share_to_email));
            } else if (channel.equals(getString(R.string.copy_url))) {
                builder.title(getString(R.string.copy_url));
            } else if (channel.equals(getString(R.string.edit_share_link))
                    || channel.equals(getString(R.string.open_share_link))) {
                // Edit and open channels use the channel text itself as the title; a channel
                // matching no branch gets no title.
                builder.title(channel);
            }
            // The left cancel button simply finishes the activity.
            builder.leftText(getString(R.string.cancel)).leftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            getActionLayoutManager().setParams(builder.build());
            return true;
        }
        return false;
    }


    @Override
    public String getPageName() {
        return ShareSendActivity.class.getSimpleName();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Results are also forwarded to ShareManager so third-party share callbacks delivered to
        // this activity reach it.
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

}
