/*
 * Holds an organisation's settings as a serializable value: identity, root department, many
 * feature switches, open-share limits and a sensitive-control strategy. Private fields are exposed
 * only through getters and have no setters, while the remaining fields are public and are read and
 * written directly. Three nested enums supply named values: a deprecated table of numeric plan
 * ids, functional plan types with a string matcher, and language types.
 */
package com.cybezo.model.user;

import com.cybezo.model.department.Department;

import java.io.Serializable;

public class EnterpriseInfo implements Serializable {
    private static final long serialVersionUID = 8956899404986667150L;
    /**
     * Named integer codes -1, 0 and 1, kept distinct so that a status value maps to exactly one of
     * them.
     */
    public static final int SPACE_DEPARTMENT_NONSUPPORT = -1;
    public static final int SPACE_DEPARTMENT_GONE = 0;
    public static final int SPACE_DEPARTMENT_SUPPORT = 1;
    private long id;
    private String name;
    private boolean is_colleague_hidden_in_app;
    private boolean department_visible;
    private Department root_department;
    public boolean is_pwd_lock_enable;
    public boolean is_print_enable;
    public boolean is_doc_scan_enable;
    public boolean is_contact_mark_enable;
    public boolean is_review_enabled;
    private boolean is_hybrid_storage_plan;
    private boolean is_online_collab_edit_enable;
    private boolean is_sso_enterprise;
    private boolean is_account_synchronize_enabled;
    private String language_type;
    @Deprecated
    private int plan_id;// 不要再使用该字段，需改用plan_functional_type字段
    public String plan_functional_type;
    public long expires_at;
    private boolean is_new_device_verification_enabled;
    private boolean is_yiqixie_enabled;
    private boolean is_private_storage_enabled;
    private boolean is_file_collection_enable;
    private boolean is_audio_enabled;
    private boolean is_video_enabled;
    private boolean is_behavior_review_enabled;
    private int space_department_status;
    public boolean is_new_collab_view_enabled;
    public boolean is_open_share_enable;
    public int default_expiring_interval_days;
    public long open_share_default_due_time;
    public long open_share_max_due_time;
    public long open_share_max_file_count;
    public boolean is_open_share_default_download_disabled;
    public boolean is_open_share_force_download_disabled;
    public boolean is_open_share_force_watermark_protected;
    public boolean is_collab_hide_full_path;
    public boolean is_open_draw;
    public boolean is_qiyu_share_client = false;
    /**
     * Has no initialiser, so it stays null until assigned, and readers should check it before
     * reading its flags.
     */
    public SensitiveControl sensitive_control_strategy;
    public boolean is_sensitive_info_detect_enabled;


    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isDepartment_visible() {
        return department_visible;
    }

    public Department getRoot_department() {
        return root_department;
    }

    public boolean is_video_enabled() {
        return is_video_enabled;
    }

    public boolean is_audio_enabled() {
        return is_audio_enabled;
    }

    public boolean is_new_device_verification_enabled() {
        return is_new_device_verification_enabled;
    }

    public boolean is_yiqixie_enabled() { return is_yiqixie_enabled; }

    public boolean is_online_collab_edit_enable(){
        return is_online_collab_edit_enable;
    }

    public boolean is_hybrid_storage_plan(){
        return is_hybrid_storage_plan;
    }

    public boolean is_private_storage_enabled(){
        return is_private_storage_enabled;
    }

    public boolean is_sso_enterprise(){
        return is_sso_enterprise;
    }

    public boolean is_account_synchronize_enabled(){
        return is_account_synchronize_enabled;
    }
    public boolean is_file_collection_enable() {return is_file_collection_enable;}

    public boolean is_behavior_review_enabled() {return is_behavior_review_enabled;}

    /**
     * Maps each legacy plan name to a numeric id. The ids do not follow declaration order: starter
     * is 9 between hybrid's 8 and ali_co's 10, and free is 23 after oss_pro's 22. Look plans up by
     * name or getId, never by ordinal().
     */
    @Deprecated
    public enum PlanId {
        experience(1),
        team(2),
        enterprise(3),
        tita(4),
        hybrid(8),
        ali_co(10),
        starter(9),
        free(23),
        free_2018(13),
        starter_2018(14),
        basic(15),
        pro(16),
        pro_intl(17),
        saas_basic(18),
        saas_pro(19),
        saas_pro_intl(20),
        oss_basic(21),
        oss_pro(22);
        private int id;
        private PlanId(int id) {
            this.id = id;
        }
        public int getId() {
            return id;
        }
    }

    public enum FuncType {
        pro,
        basic;

        /**
         * Exact, case-sensitive match of type against the constant's name. ("pro", pro) gives true
         * and ("Pro", pro) gives false. A null type gives false because it is passed into equals,
         * but a null source throws NullPointerException.
         */
        public static boolean isType(String type, FuncType source) {
            return source.name().equals(type);
        }
    }

    public int getSpace_department_status() {
        return space_department_status;
    }

    public String getLanguage_type() {
        return language_type;
    }
    public boolean is_colleague_hidden_in_app(){return is_colleague_hidden_in_app;}

    /**
     * Named language categories; as plain enums, they match strings only through name() or
     * valueOf.
     */
    public enum LanguageType{
        enterprise,
        education
    }
}
