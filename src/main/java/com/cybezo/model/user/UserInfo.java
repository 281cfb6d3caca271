/*
 * Holds a user's account data on top of the contact fields it extends, and turns the nested
 * enterprise record and the environment config into yes/no feature checks. Most checks give false
 * when the enterprise record is null, while a few default to true. When the env is "profession",
 * several checks also need a flag from the env config; outside that mode only the enterprise flag,
 * or a fixed true, decides. The remaining members are plain getters and setters.
 */
package com.cybezo.model.user;

import com.cybezo.model.department.Department;

public class UserInfo extends ContactDetail {
    public WxUserInfo applet_user_info;
    public boolean is_wechat_app_share_enabled;
    protected boolean can_invite;
    protected boolean is_email_verified;
    protected boolean is_phone_verified;
    long email_verified_at;
    long phone_verified_at;
    int colleague_count;
    boolean is_personal_space_closed;
    /**
     * Enterprise record behind most feature checks; checks that read it give false when it is
     * null, except the branches that return true without reading it and the non-profession branch
     * of isSensitiveInfoDetectEnabled.
     */
    private EnterpriseInfo enterprise;
    /**
     * Environment settings; its env string picks the SaaS or profession branch of the feature
     * checks below.
     */
    private EnvConfig env_config;
    private int unread_message_count;
    protected boolean is_hybrid_storage_plan;
    protected boolean is_sso_enterprise;
    protected boolean is_account_synchronize_enabled;
    protected boolean is_private_storage_enabled;
    private boolean is_custom_product;
    private boolean enterprise_is_category1_enterprise;
    private String enterprise_admin_user_real_name_identity_status;
    /**
     * Gates getSpaceDepartmentStatus: while false, that status is 0 whatever the enterprise says.
     */
    private boolean has_department;
    private boolean display_personal_files_before_departments;
    private String real_name_identity_display_type;

    /**
     * Case-sensitive match against the inherited user_group, so "Admin" or null gives false.
     */
    public boolean isAdmin() {
        return "admin".equals(user_group);
    }

    public boolean isDepartmentVisible() {
        return enterprise != null && enterprise.isDepartment_visible();
    }

    public Department getRootDepartment() {
        return enterprise != null ? enterprise.getRoot_department() : null;
    }

    public boolean isShowContactStar() {
        return enterprise != null && enterprise.is_contact_mark_enable;
    }

    public boolean isSupportScreenLock() {
        return enterprise != null && enterprise.is_pwd_lock_enable;
    }

    public boolean isSupportPrint() {
        return enterprise != null && enterprise.is_print_enable;
    }

    public boolean isSupportDocScan() {
        return enterprise != null && enterprise.is_doc_scan_enable;
    }

    public boolean isVideoPreviewEnable() {
        return enterprise != null && enterprise.is_video_enabled();
    }

    public boolean isAudioPreviewEnable() {
        return enterprise != null && enterprise.is_audio_enabled();
    }

    /**
     * A missing config or env counts as SaaS; otherwise env must equal "public" ignoring case, so
     * "Public" is SaaS and "profession" is not.
     */
    public boolean isSaaS() {
        if (env_config != null && env_config.getEnv() != null) {
            return env_config.getEnv().equalsIgnoreCase("public");
        }
        return true;
    }

    /**
     * For any other env value, such as "private", both this and isSaaS are false; with no env,
     * isSaaS is true and this is false.
     */
    public boolean isProfession() {
        return env_config != null && env_config.getEnv() != null && env_config.getEnv().equalsIgnoreCase("profession");
    }

    /**
     * In profession mode the enterprise flag and the config flag must both be set; elsewhere the
     * enterprise flag alone decides. isProfession has already ensured env_config is non-null in
     * that branch.
     */
    public boolean isYiQiXieEnable() {
        if (isProfession()) {
            return enterprise != null && enterprise.is_yiqixie_enabled() && env_config.getConfig().is_yiqixie_enabled;
        }
        return enterprise != null && enterprise.is_yiqixie_enabled();
    }

    /**
     * Outside profession mode this is always false; inside, only the config's changxie flag counts
     * and the enterprise is not read.
     */
    public boolean isChangXieEnable() {
        if (isProfession()) {
            return env_config.getConfig().is_changxie_edit_enabled;
        }
        return false;
    }

    /**
     * Because && binds tighter than ||, the profession result is (enterprise flag and
     * is_wps_edit_enabled) or is_changxie_edit_enabled, so the changxie flag alone enables this
     * even with no enterprise.
     */
    public boolean isCoEditEnable() {
        if (isProfession()) {
            return enterprise != null && enterprise.is_online_collab_edit_enable() && env_config.getConfig().is_wps_edit_enabled
                    || env_config.getConfig().is_changxie_edit_enabled;
        }
        return enterprise != null && enterprise.is_online_collab_edit_enable();
    }

    /**
     * This check does not branch on mode: it needs the enterprise collab-edit flag and
     * is_wps_edit_enabled from a non-null env_config, so with no env_config it is false even when
     * isSaaS is true.
     */
    public boolean isEvnOnlineEdit() {
        return enterprise != null && enterprise.is_online_collab_edit_enable() && env_config != null
                && env_config.getConfig().is_wps_edit_enabled;
    }

    /**
     * Profession mode adds the config's is_dlp_enabled flag on top of the enterprise flag; other
     * modes use the enterprise flag alone.
     */
    public boolean isBehaviorReviewEnabled() {
        if (isProfession()) {
            return enterprise != null && enterprise.is_behavior_review_enabled() && env_config.getConfig().is_dlp_enabled;
        }
        return enterprise != null && enterprise.is_behavior_review_enabled();
    }

    /**
     * Outside profession mode this is always true; inside, the config flag decides, provided an
     * enterprise record exists.
     */
    public boolean isWpsPreviewEnabled() {
        if (isProfession()) {
            return enterprise != null && env_config.getConfig().is_wps_preview_enabled;
        }
        return true;
    }

    /**
     * Outside profession mode, a missing enterprise gives true here, the reverse of the default in
     * most other checks.
     */
    public boolean isSensitiveInfoDetectEnabled() {
        if (isProfession()) {
            return enterprise != null && env_config.getConfig().is_sensitive_info_detect_enabled;
        }
        return enterprise != null ? enterprise.is_sensitive_info_detect_enabled : true;
    }

    public boolean isFeedEnabled() {
        if (isProfession()) {
            return enterprise != null && env_config.getConfig().is_feed_enabled;
        }
        return true;
    }

    /**
     * Only non-SaaS setups read the enterprise flag; SaaS, including a missing env, always gives
     * true.
     */
    public boolean isOpenDraw() {
        if (!isSaaS()) {
            return enterprise != null && enterprise.is_open_draw;
        }
        return true;
    }

    /**
     * expires_at is compared in whole seconds: with the clock at 1,700,000,000 s, an expires_at of
     * 1,700,000,001 counts as paid and 1,700,000,000 does not.
     */
    public boolean isPay() {
        if (enterprise == null) return false;
        return enterprise.expires_at > System.currentTimeMillis() / 1000L;
    }

    /**
     * Shares its answer with isFeedEnabled, including the profession-mode config check.
     */
    public boolean isSubscribeEnabled() {
        return isFeedEnabled();
    }

    public boolean isUnZipOnlineEnabled() {
        if (isProfession()) {
            return enterprise != null && env_config.getConfig().is_unzip_enabled;
        }
        return true;
    }

    public boolean isCollectionEnable() {
        return enterprise != null && enterprise.is_file_collection_enable();
    }

    public boolean isReviewEnable() {
        return enterprise != null && enterprise.is_review_enabled;
    }

    /**
     * Personal users always hide contacts; others hide them only when their enterprise sets the
     * colleague-hidden flag.
     */
    public boolean isHideContact() {
        return isPersonal_user() || enterprise != null && enterprise.is_colleague_hidden_in_app();
    }

    public String getLanguageType() {
        return enterprise != null ? enterprise.getLanguage_type() : null;
    }

    /**
     * Gives 0 unless the user has a department and an enterprise record, in which case the
     * enterprise's status is passed through.
     */
    public int getSpaceDepartmentStatus() {
        return has_department ? (enterprise != null ? enterprise.getSpace_department_status() : 0) : 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by id against any User object, so null and non-User objects are never equal,
        // and two objects with the same id are equal whatever their other fields hold.
        return obj != null && obj instanceof User && ((User) obj).id == id;
    }

    public int getUnread_message_count() {
        return unread_message_count;
    }

    public boolean isCan_invite() {
        return can_invite;
    }

    public boolean is_email_verified() {
        return is_email_verified;
    }

    public boolean is_phone_verified() {
        return is_phone_verified;
    }

    public long getEmail_verified_at() {
        return email_verified_at;
    }

    public long getPhone_verified_at() {
        return phone_verified_at;
    }

    public int getColleague_count() {
        return colleague_count;
    }

    public boolean is_personal_space_closed() {
        return is_personal_space_closed;
    }

    public EnterpriseInfo getEnterprise() {
        return enterprise;
    }

    public boolean is_hybrid_storage_plan() {
        return is_hybrid_storage_plan;
    }

    public boolean is_sso_enterprise() {
        return is_sso_enterprise;
    }

    public boolean is_account_synchronize_enabled() {
        return is_account_synchronize_enabled;
    }

    public boolean is_private_storage_enabled() {
        return is_private_storage_enabled;
    }

    public boolean is_custom_product() {
        return is_custom_product;
    }

    public boolean isEnterprise_is_category1_enterprise() {
        return enterprise_is_category1_enterprise;
    }

    public String getEnterprise_admin_user_real_name_identity_status() {
        return enterprise_admin_user_real_name_identity_status;
    }

    /**
     * True only for the exact string "need_verify"; null or any other value gives false.
     */
    public boolean isReal_name_identity_display_type_need_verify() {
        return "need_verify".equals(real_name_identity_display_type);
    }

    public boolean isHas_department() {
        return has_department;
    }

    public void setUnread_message_count(int unread_message_count) {
        this.unread_message_count = unread_message_count;
    }

    public void setCan_invite(boolean can_invite) {
        this.can_invite = can_invite;
    }

    public void set_email_verified(boolean is_email_verified) {
        this.is_email_verified = is_email_verified;
    }

    public void set_phone_verified(boolean is_phone_verified) {
        this.is_phone_verified = is_phone_verified;
    }

    public void setEmail_verified_at(long email_verified_at) {
        this.email_verified_at = email_verified_at;
    }

    public void setPhone_verified_at(long phone_verified_at) {
        this.phone_verified_at = phone_verified_at;
    }

    public void setColleague_count(int colleague_count) {
        this.colleague_count = colleague_count;
    }

    public void set_personal_space_closed(boolean is_personal_space_closed) {
        this.is_personal_space_closed = is_personal_space_closed;
    }

    public void setEnterprise(EnterpriseInfo enterprise) {
        this.enterprise = enterprise;
    }

    public void set_hybrid_storage_plan(boolean is_hybrid_storage_plan) {
        this.is_hybrid_storage_plan = is_hybrid_storage_plan;
    }

    public void set_sso_enterprise(boolean is_sso_enterprise) {
        this.is_sso_enterprise = is_sso_enterprise;
    }

    public void set_account_synchronize_enabled(boolean is_account_synchronize_enabled) {
        this.is_account_synchronize_enabled = is_account_synchronize_enabled;
    }

    public void set_private_storage_enabled(boolean is_private_storage_enabled) {
        this.is_private_storage_enabled = is_private_storage_enabled;
    }

    public void set_custom_product(boolean is_custom_product) {
        this.is_custom_product = is_custom_product;
    }

    public void setEnterprise_is_category1_enterprise(boolean enterprise_is_category1_enterprise) {
        this.enterprise_is_category1_enterprise = enterprise_is_category1_enterprise;
    }

    public void setEnterprise_admin_user_real_name_identity_status(String enterprise_admin_user_real_name_identity_status) {
        this.enterprise_admin_user_real_name_identity_status = enterprise_admin_user_real_name_identity_status;
    }

    public void setHas_department(boolean has_department) {
        this.has_department = has_department;
    }

    public boolean isDisplay_personal_files_before_departments() {
        return display_personal_files_before_departments;
    }
}
