/*
 * Binds one collaborator row, either a user or a department or group, onto the contact row widgets
 * it inherits. bindCollaber picks the kind of row from the collaborator flags and calls bindGroup
 * or bindUser to fill the name and subtitle. It then sets the fields every collaborator row
 * shares: the localized role, the inherited marker, a hidden select box and the avatar. Every
 * label comes from the holder's context string resources.
 */
package com.cybezo.file.folderlist.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.cybezo.base.item.ContactItemHolderV2;
import com.cybezo.file.R;
import com.cybezo.model.collabrole.CollaberRole;
import com.cybezo.model.user.Collaber;

public class CollaberItemHolder extends ContactItemHolderV2 {
    public CollaberItemHolder(View itemView) {
        super(itemView);
    }

    public void bindCollaber(Collaber collaber, Drawable avatar) {
        // When is_group is set but the collaborator is neither a department nor a group, no name,
        // subtitle or icon is set here, and only the shared fields after the branch are updated.
        if (collaber.is_group) {
            if (collaber.isDepartment()) {
                bindGroup(collaber.department.getName(), collaber.department.getUser_count(), collaber.current_user, collaber.accepted);
                setIconResource(R.drawable.vector_circle_department);
            } else if (collaber.isGroup()) {
                bindGroup(collaber.group.getName(), collaber.group.getUser_count(), collaber.current_user, collaber.accepted);
                setIconResource(R.drawable.vector_circle_group);
            }
        } else {
            // bindUser only runs for a non-null login. The display name falls back to the login
            // when the name is empty, so a name of "" with login "jdoe" shows "jdoe".
            if (collaber.user.getLogin() != null) {
                bindUser(!TextUtils.isEmpty(collaber.user.getName()) ? collaber.user.getName() : collaber.user.getLogin(), collaber.user.is_active(), collaber.current_user, collaber.accepted);
            }
            setUserIcon(collaber.user);
        }
        setExtraInfo(null);
        setRoleText(getRoleText(collaber.final_role));
        // The inherited label is shown only for roles not granted directly; passing null clears
        // it.
        setInheritText(collaber.direct_role ? null : context.getString(R.string.extend));
        setSelectVisible(false);
        setAvatar(avatar);
    }

    /**
     * Maps the final role string through CollaberRole to a localized label. Any role without its
     * own case, including the editor role, falls to the default branch and shows the editor label.
     */
    private String getRoleText(String roleStr) {
        switch (CollaberRole.create(roleStr)) {
            case viewer:
                return context.getString(R.string.viewer);
            case previewer:
                return context.getString(R.string.previewer);
            case uploader:
                return context.getString(R.string.uploader);
            case previewer_uploader:
                return context.getString(R.string.previewer_uploader);
            case coowner:
                return context.getString(R.string.coowner);
            case viewer_uploader:
                return context.getString(R.string.viewer_uploader);
            case owner:
                return context.getString(R.string.owner);
            default:
                return context.getString(R.string.editor);
        }
    }

    /**
     * The subtitle always starts with the member count, then adds the not-accepted mark and then
     * the includes-me mark. For example, 5 members, not accepted and including the current user
     * gives the count text followed by both bracketed marks, in that order.
     */
    public void bindGroup(String groupName, int memberCount, boolean isMe, boolean accept) {
        setName(groupName, new String[]{context.getString(R.string.member_by_count_with_bracket, memberCount)});
        setName(groupName, new String[]{" "});
        setNameColor(R.color.black);
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.member_by_count, memberCount));
        if (!accept) sb.append(context.getString(R.string.not_accepted_with_bracket));
        if (isMe) sb.append(context.getString(R.string.include_me_with_bracket));
        setSubtitle(sb.toString());
    }

    public void bindUser(String name, boolean isActive, boolean isMe, boolean accept) {
        setName(name, new String[0]);
        // Inactive users get the subtitle color on their name, so they read as dimmed.
        setNameColor(isActive ? R.color.black : R.color.apapter_item_subtitle);
        StringBuilder sb = new StringBuilder();
        // With accepted false and isMe true, the subtitle is the not-accepted mark followed by the
        // me mark. An accepted, active user who is not the current user gets an empty subtitle.
        if (!accept) sb.append(context.getString(R.string.not_accepted_with_bracket));
        if (isMe) sb.append(context.getString(R.string.me_with_bracket));
        // The not-active mark is added only for accepted users, so a pending invite never shows
        // both the not-accepted and not-active marks.
        if (accept) {
            if (!isActive) {
                sb.append(context.getString(R.string.not_active_with_bracket));
            }
        }
        setSubtitle(sb.toString());
    }
}
