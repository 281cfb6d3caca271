package com.cybezo.model.process.approval;

import com.cybezo.model.item.FolderItem;
import com.cybezo.model.process.Process;
import com.cybezo.model.user.User;

import java.io.Serializable;
import java.util.List;

/**
 * An approval (behavior review) asked for before moving, copying, sharing or downloading items.
 * user is the one asking.
 */
public class ApprovalProcess extends Process {
    private static final long serialVersionUID = 2745226745009001566L;
    public User user;
    public Review review;

    public static class Review implements Serializable {
        private static final long serialVersionUID = -9048718599315698402L;
        public long id;
        /**
         * 1 move, 2 copy, 3 share, 4 download.
         */
        public int behavior_type;
        public BehaviorParams behavior_params;
        /**
         * The approved action has been carried out; it may be carried out once.
         */
        public boolean is_behavior_executed;
        /**
         * What a download approval fetches: "file_download" (one file), "file_version_download"
         * (a history version) or "pack_download" (several items); see BehaviorExecuteType.
         */
        public String behavior_execute_type;
        /**
         * The steps: index 0 the request, index 1 the approvers.
         */
        public List<ApprovalNodeInfo> process_definition_history;
    }

    /**
     * What the approval is asked for: the folders of a move or copy, the users a share is for.
     */
    public static class BehaviorParams implements Serializable {
        private static final long serialVersionUID = 5303289700856005632L;
        public FolderItem source_folder;
        public FolderItem target_folder;
        public List<User> share_invited_users;
    }
}
