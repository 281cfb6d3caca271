/*
 * Serializable model of a comment on an item, with optional voice-recording fields, a permission
 * list checked by deleteAble and a local unread flag.
 */
package com.cybezo.model;

import com.cybezo.model.user.Contact;

import java.io.Serializable;
import java.util.Map;

public class Comment implements Serializable {
    public long id;
    public long item_id;
    public String item_type;
    public String content;
    public long created_at;
    public Contact user;
    public long review_id;

    /**
     * 是否是语音评论
     */
    public boolean is_voice;
    /**
     * 音频时长
     */
    public int voice_length;
    public String voice_storage_path_mp3;
    public String voice_storage_path_ogg;
    /**
     * Review comment 多出的状态
     */
    public Map<String, Object> review;
    public String[] permissions;
    /**
     * Private unlike the other fields, read and written only through isUnread and setUnread.
     */
    private boolean unread;

    enum Permission {
        delete_comment
    }

    /**
     * True only when permissions contains the exact string "delete_comment"; a null or empty array
     * gives false.
     */
    public boolean deleteAble() {
        if (permissions != null) {
            final String DELETE = Permission.delete_comment.name();
            for (String str : permissions) {
                if (DELETE.equals(str)) return true;
            }
        }
        return false;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public boolean isUnread() {
        return unread;
    }
}
