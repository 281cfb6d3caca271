package com.cybezo.msg.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.ext.AppDebug;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.model.access.Access;
import com.cybezo.model.message.Message;
import com.cybezo.msg.R;
import com.cybezo.widget.ScreenParams;
import com.cybezo.widget.view.DotView;
import com.cybezo.widget.view.SwipeMenuLayout;

/**
 * Shared row holder for message lists; subclasses supply icon, title and texts from the most
 * recent child message, typed as T.
 */
public abstract class BaseMessageItemHolder<T> extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
    private Context context;
    private SwipeMenuLayout swipeMenuLayout;
    private ImageView iconView;
    private TextView titleView;
    private TextView datetimeView;
    private TextView descNameView;
    private TextView descInfoView;
    private View markAsReadButton;
    private View deleteButton;
    private DotView unreadCountView;
    private View unreadTipView;
    private Drawable drawable;

    private ScreenParams screenParams;


    public BaseMessageItemHolder(Context context, ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        super(LayoutInflater.from(context).inflate(R.layout.msg_item_v2, parent, false));

        this.context = context;

        swipeMenuLayout = (SwipeMenuLayout) itemView.findViewById(R.id.swipe_menu_layout);
        iconView = (ImageView) itemView.findViewById(R.id.icon);
        titleView = (TextView) itemView.findViewById(R.id.title);
        datetimeView = (TextView) itemView.findViewById(R.id.datetime);
        descNameView = (TextView) itemView.findViewById(R.id.desc_name);
        descInfoView = (TextView) itemView.findViewById(R.id.desc_info);

        markAsReadButton = itemView.findViewById(R.id.btn_mark_as_read);
        deleteButton = itemView.findViewById(R.id.btn_delete);

        unreadCountView = (DotView) itemView.findViewById(R.id.unread_count_text);
        unreadTipView = itemView.findViewById(R.id.unread_tip);

        screenParams = new ScreenParams(context);
    }


    public void bindData(Message msg, Drawable drawable) {

        // Kept only for getDividerDrawable, which the divider decoration asks for per row.
        this.drawable = drawable;

        // 更新标记为已读按钮
        markAsReadButton.setVisibility(msg.getUnread_count() > 0 ? View.VISIBLE : View.GONE);

        T mostRecentMessage = null;
        try {
            mostRecentMessage = (T) msg.getMost_recent_message();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On null the holder returns after updating only the mark-as-read button, so title, time,
        // texts, icon and unread views keep the previous row's content.
        if (null == mostRecentMessage) {
            AppDebug.debug("BaseMessageItemHolder", "此处转换子消息失败");
            return;
        }

        // 消息标题
        titleView.setText(getTitleText(msg, mostRecentMessage));

        // 消息时间
        datetimeView.setText(TimeUtils.formatTime(context.getResources(), msg.getModified_at()));

        // The name line is hidden for share links whose access is open_share; otherwise it shows
        // only when the subclass text is non-empty.
        CharSequence descName = getDescName(msg, mostRecentMessage);
        if (null == msg.getAdditional_info() || null == msg.getAdditional_info().share_link || !msg.getAdditional_info().share_link.access.equalsIgnoreCase(Access.open_share.getValue())) {
            if (TextUtils.isEmpty(descName)) {
                descNameView.setVisibility(View.GONE);
            } else {
                descNameView.setVisibility(View.VISIBLE);
                descNameView.setText(descName);
            }
        } else {
            // 是分享文件，并且是open_share状态
            descNameView.setVisibility(View.GONE);
        }

        CharSequence info = getInfoText(msg, mostRecentMessage);
        if (TextUtils.isEmpty(info)) {
            descInfoView.setVisibility(View.GONE);
        } else {
            descInfoView.setVisibility(View.VISIBLE);
            descInfoView.setText(info);
        }

        // 计算descName最大值
        int descNameMaxWidth = (screenParams.getScreenWidth() - SystemHelper.dpToPx(
                context, 82.0F)) / 2;
        // Caps the name at half the screen width left after 82dp, e.g. 1080px at density 3: (1080
        // - 246) / 2 = 417px.
        descNameView.setMaxWidth(descNameMaxWidth);

        // 消息图标
        int icon = getIconResId(msg, mostRecentMessage);
        iconView.setImageResource(icon);

        // 未读数量
        if (msg.getUnread_count() > 0) {
            // 是否显示未读红点
            if (isUnreadCountVisible(mostRecentMessage)) {
                // isUnreadCountVisible chooses between the numeric badge and the plain tip marker;
                // neither shows when nothing is unread.
                unreadCountView.setVisibility(View.VISIBLE);
                // Counts above 99 show as "99", e.g. 150 unread gives "99".
                unreadCountView.setContent(String.valueOf(msg.getUnread_count() <= 99 ? msg.getUnread_count() : 99));
                unreadCountView.postInvalidate();
                unreadTipView.setVisibility(View.GONE);
            } else {
                unreadCountView.setVisibility(View.GONE);
                unreadTipView.setVisibility(View.VISIBLE);
            }
        } else {
            unreadCountView.setVisibility(View.GONE);
            unreadTipView.setVisibility(View.GONE);
        }
    }

    @DrawableRes
    protected abstract int getIconResId(Message msg, T mostRecentMessage);

    protected abstract CharSequence getInfoText(Message msg, T mostRecentMessage);

    protected abstract CharSequence getDescName(Message msg, T mostRecentMessage);

    protected abstract CharSequence getTitleText(Message msg, T mostRecentMessage);


    public void setClickListeners(View.OnClickListener onDeleteClickListener, View.OnClickListener onMarkAsReadClickListener) {
        markAsReadButton.setOnClickListener(onMarkAsReadClickListener);
        deleteButton.setOnClickListener(onDeleteClickListener);
    }

    public void closeSwipeMenu() {
        swipeMenuLayout.closeMenu();
    }

    /**
     * Defaults to the deprecated shouldShowUnreadDot so subclasses overriding that still take
     * effect; new subclasses override this method.
     */
    protected boolean isUnreadCountVisible(T t) {
        return shouldShowUnreadDot();
    }

    /**
     * @deprecated use {@link #isUnreadCountVisible(Object)}
     */
    @Deprecated
    protected boolean shouldShowUnreadDot() {
        return true;
    }

    @Override
    public Drawable getDividerDrawable(int position) {
        return drawable;
    }
}
