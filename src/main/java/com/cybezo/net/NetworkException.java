package com.cybezo.net;

/**
 * A failed server call. The type names the server's error code (or the local cause, such as
 * exception_know_host for an unreachable host); the code is the numeric error code of the answer,
 * or its HTTP status when it gives none, and 0 when there was no answer. The message is the
 * server's text for the error and serves as a dialog title; the content is its longer
 * explanation, when the server gives one.
 */
public class NetworkException extends Exception {

    /**
     * Error codes, named exactly as the server sends them.
     */
    public enum NetExcep {
        // session and server
        auth_token_expired,
        authentication_failed,
        invalid_login_info,
        need_to_open_two_step_verification,
        force_to_open_two_step_verification,
        pic_captcha_code_missed,
        pic_captcha_code_incorrect,
        enterprise_expired,
        enterprise_seats_used_up,
        demo_need_gegister,
        host_not_suitable,
        api_version_notsupport,
        exception_know_host,
        // items and permissions
        resource_not_found,
        resource_access_denied,
        action_permission_denied,
        action_validation_error,
        collab_operation_denied,
        process_review_access_deny,
        item_is_deleted,
        item_not_deleted,
        folder_not_deleted,
        item_is_accessable_without_shared,
        invite_link_not_exist,
        cannot_delete_admin,
        cannot_delete_union_admin,
        cannot_delete_department_director,
        cannot_add_more_frequently_used_user,
        // copy and move
        copy_to_itself,
        copy_to_subfolders,
        copy_many_items_in_diff_enterprises,
        move_not_allowed_between_two_enterprises,
        cross_storage_copy_move_is_forbidden,
        // space
        nomore_free_space,
        exceed_user_space_limit,
        exceed_collab_user_space_limit,
        exceed_collab_enterprise_space_limit,
        // upload and download
        invalid_upload_token,
        url_expired,
        too_large,
        special_file_format_download_not_allowed,
        // share links
        share_link_password_required,
        share_link_invalid_password,
        share_link_expired,
        share_link_not_found_or_deleted,
        // preview
        preview_not_supported,
        preview_exceeds_limit,
        not_support,
        media_not_support,
        repretation_need_long_times,
        protected_file,
        wps_failed,
        unknown;

        /**
         * The constant named by a server error code; unknown for a null or unlisted code.
         */
        public static NetExcep fromCode(String code) {
            if (code != null) {
                for (NetExcep excep : values()) {
                    if (excep.name().equals(code)) {
                        return excep;
                    }
                }
            }
            return unknown;
        }
    }

    private final NetExcep exceptionType;
    private final int code;
    private final String content;

    public NetworkException() {
        this(NetExcep.unknown, 0, null, null, null);
    }

    public NetworkException(NetExcep exceptionType) {
        this(exceptionType, 0, null, null, null);
    }

    /**
     * An error of unknown type described by the message.
     */
    public NetworkException(String message) {
        this(NetExcep.unknown, 0, message, null, null);
    }

    public NetworkException(NetExcep exceptionType, int code, String message, String content, Throwable cause) {
        super(message, cause);
        this.exceptionType = exceptionType == null ? NetExcep.unknown : exceptionType;
        this.code = code;
        this.content = content;
    }

    public NetExcep getExceptionType() {
        return exceptionType;
    }

    /**
     * The numeric code of the error answer (its HTTP status when the body gives none), 0 when the
     * error did not come with an answer.
     */
    public int getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "NetworkException{" + exceptionType + (code != 0 ? ", " + code : "")
                + (getMessage() != null ? ", " + getMessage() : "") + "}";
    }
}
