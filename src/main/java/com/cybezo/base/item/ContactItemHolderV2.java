package com.cybezo.base.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.R;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.User;

/**
 * Row of a member list (layout contact_item_v2): head, name with optional grey suffixes, a
 * subtitle and an extra line, a role label with an inherit marker on the right, and a check box
 * for select lists. Empty texts hide their views.
 */
public class ContactItemHolderV2 extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
    static final float DISABLED_ALPHA = 0.4f;

    /**
     * The user checked or unchecked the row.
     */
    public interface CheckListener {
        void onCheckedChange(Contact contact, boolean checked);
    }

    protected final Context context;
    protected final CheckBox checkBox;
    protected final ImageView iconView;
    protected final TextView iconTextView;
    protected final TextView nameView;
    protected final TextView subtitleView;
    protected final TextView extraView;
    protected final TextView roleView;
    protected final TextView inheritView;
    private Drawable divider;
    private int itemState = ItemState.NONE;

    public ContactItemHolderV2(View itemView) {
        super(itemView);
        context = itemView.getContext();
        checkBox = (CheckBox) itemView.findViewById(R.id.cb_select);
        iconView = (ImageView) itemView.findViewById(R.id.image);
        iconTextView = (TextView) itemView.findViewById(R.id.image_text);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        subtitleView = (TextView) itemView.findViewById(R.id.tv_subtitle);
        extraView = (TextView) itemView.findViewById(R.id.tv_extra);
        roleView = (TextView) itemView.findViewById(R.id.tv_role);
        inheritView = (TextView) itemView.findViewById(R.id.tv_inherit);
    }

    /**
     * Binds a department member: the name (with "(me)" for the signed-in user), the company
     * as subtitle, "director" as role for the department's director, the head, the divider and
     * the selection state (ItemState flags). With a listener the check box is live: a tap on a
     * row that may be toggled reports the new state; without one the check box only shows the
     * state.
     */
    public void bind(final Contact contact, boolean isMe, boolean isDirector, Drawable divider, int state, final CheckListener listener) {
        setName(contact.getName(), isMe ? new String[]{context.getString(R.string.me_with_bracket)} : new String[0]);
        setSubtitle(contact.getCompany_name());
        setExtraInfo(null);
        setRoleText(isDirector ? context.getString(R.string.director) : null);
        setInheritText(null);
        setUserIcon(contact);
        this.divider = divider;
        setItemState(state);
        if (checkBox != null) {
            checkBox.setOnClickListener(listener == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean checked = ItemState.isChecked(itemState);
                    if (ItemState.isLocked(itemState) || ItemState.isDisabled(itemState)) {
                        // the box flipped itself; a row that cannot be toggled keeps its state
                        checkBox.setChecked(checked);
                        return;
                    }
                    listener.onCheckedChange(contact, !checked);
                }
            });
            checkBox.setClickable(listener != null);
        }
    }

    /**
     * Shows the selection state: checked, and not togglable when locked or disabled; a disabled
     * row that is not checked is dimmed.
     */
    public void setItemState(int state) {
        this.itemState = state;
        boolean checked = ItemState.isChecked(state);
        if (checkBox != null) {
            checkBox.setChecked(checked);
            checkBox.setEnabled(!ItemState.isLocked(state) && !ItemState.isDisabled(state));
        }
        itemView.setAlpha(ItemState.isDisabled(state) && !checked ? DISABLED_ALPHA : 1f);
    }

    public void setSelectVisible(boolean visible) {
        if (checkBox != null) {
            checkBox.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The name followed by suffixes (e.g. "(me)", a member count) in the subtitle color.
     */
    public void setName(String name, String[] suffixes) {
        if (nameView == null) {
            return;
        }
        SpannableStringBuilder text = new SpannableStringBuilder(name == null ? "" : name);
        if (suffixes != null) {
            int suffixColor = ContextCompat.getColor(context, R.color.apapter_item_subtitle);
            for (String suffix : suffixes) {
                if (TextUtils.isEmpty(suffix)) {
                    continue;
                }
                int start = text.length();
                text.append(suffix);
                text.setSpan(new ForegroundColorSpan(suffixColor), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        nameView.setText(text);
    }

    public void setNameColor(@ColorRes int colorRes) {
        if (nameView != null) {
            nameView.setTextColor(ContextCompat.getColor(context, colorRes));
        }
    }

    public void setSubtitle(String subtitle) {
        setOptionalText(subtitleView, subtitle);
    }

    public void setExtraInfo(String extra) {
        setOptionalText(extraView, extra);
    }

    public void setRoleText(String role) {
        setOptionalText(roleView, role);
    }

    public void setInheritText(String text) {
        setOptionalText(inheritView, text);
    }

    /**
     * The head of user (picture or text circle).
     */
    public void setUserIcon(User user) {
        UserItemHolderTools.bindUserAvatar(iconView, iconTextView, user, false);
    }

    /**
     * A fixed icon as head, e.g. for departments and groups.
     */
    public void setIconResource(@DrawableRes int res) {
        if (iconView != null) {
            // an avatar still loading for the previous user checks the tag and is dropped
            iconView.setTag(null);
            iconView.setImageResource(res);
            iconView.setVisibility(View.VISIBLE);
        }
        if (iconTextView != null) {
            iconTextView.setVisibility(View.GONE);
        }
    }

    /**
     * A ready picture as head; null keeps the head as it is.
     */
    public void setAvatar(Drawable avatar) {
        if (avatar == null || iconView == null) {
            return;
        }
        iconView.setTag(null);
        iconView.setImageDrawable(avatar);
        iconView.setVisibility(View.VISIBLE);
        if (iconTextView != null) {
            iconTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The divider drawn under the row, for rows bound without bind(Contact, ...).
     */
    public void setDivider(Drawable divider) {
        this.divider = divider;
    }

    @Override
    public Drawable getDividerDrawable(int position) {
        return divider;
    }

    private static void setOptionalText(TextView view, String text) {
        if (view == null) {
            return;
        }
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
