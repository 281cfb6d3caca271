package com.cybezo.base.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.R;
import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.base.framework.view.CircleHeadView;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.User;

/**
 * Shows a user's head: the avatar picture when the user has one, else a colored circle with a
 * short text taken from the name ("王小明" gives "小明", "alice" gives "A"), the color picked
 * from a fixed palette by that name so a user always gets the same one.
 * <p>
 * byLogin takes text and color from the login (account) instead of the display name, as for
 * users whose name is not set; with it off the login is still used when the name is empty.
 */
public class UserItemHolderTools {
    @ColorRes
    static final int[] HEAD_COLORS = {R.color.color_1, R.color.color_9, R.color.color_10, R.color.color_11, R.color.color_12};

    private UserItemHolderTools() {
    }

    /**
     * Shows user in icon (the picture) over iconText (the text circle). Departments and groups
     * get their icons. A null user shows the default head.
     */
    public static void bindUserAvatar(final ImageView icon, final TextView iconText, final User user, boolean byLogin) {
        if (icon == null) {
            return;
        }
        final Context context = icon.getContext();
        ImageLoaderHelper loader = ImageLoaderHelper.getInstance(context);
        loader.cancelLoad(icon);
        icon.setTag(user);
        if (user == null || user instanceof Department || user.is_group()) {
            int res = user == null ? R.drawable.vector_circle_default
                    : user instanceof Department ? R.drawable.vector_circle_department : R.drawable.vector_circle_group;
            icon.setImageResource(res);
            icon.setVisibility(View.VISIBLE);
            if (iconText != null) {
                iconText.setVisibility(View.GONE);
            }
            return;
        }
        if (iconText != null) {
            iconText.setText(getHeadText(user, byLogin));
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(ContextCompat.getColor(context, getHeadColor(user, byLogin)));
            iconText.setBackground(circle);
            iconText.setVisibility(View.VISIBLE);
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageResource(R.drawable.vector_circle_default);
            icon.setVisibility(View.VISIBLE);
        }
        int size = Math.max(icon.getWidth(), (int) (40 * context.getResources().getDisplayMetrics().density));
        loader.loadUserAvatar(user.getProfile_pic_key(), user.getId(), size, size, new ImageLoaderHelper.BitmapCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // the view may show another user by now
                if (icon.getTag() != user) {
                    return;
                }
                icon.setImageBitmap(bitmap);
                icon.setVisibility(View.VISIBLE);
                if (iconText != null) {
                    iconText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail() {
            }
        });
    }

    /**
     * Shows user in a CircleHeadView.
     */
    public static void bindHeadView(CircleHeadView headView, User user, boolean byLogin) {
        if (headView == null) {
            return;
        }
        CircleHeadView.Info info = new CircleHeadView.Info();
        info.defaultRes = R.drawable.vector_circle_default;
        if (user != null) {
            info.picKey = user.getProfile_pic_key();
            info.userId = user.getId();
            info.text = getHeadText(user, byLogin);
            info.color = ContextCompat.getColor(headView.getContext(), getHeadColor(user, byLogin));
        }
        headView.setInfo(info);
    }

    /**
     * The color resource of user's text head.
     */
    @ColorRes
    public static int getHeadColor(User user, boolean byLogin) {
        String source = headSource(user, byLogin);
        if (TextUtils.isEmpty(source)) {
            return HEAD_COLORS[0];
        }
        return HEAD_COLORS[(source.hashCode() & 0x7fffffff) % HEAD_COLORS.length];
    }

    /**
     * The text of user's text head: the last two characters of a Chinese name, else the first
     * letter, upper case; "" when there is no name.
     */
    public static String getHeadText(User user, boolean byLogin) {
        String source = headSource(user, byLogin);
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        if (isCjk(source.charAt(0))) {
            return source.length() > 2 ? source.substring(source.length() - 2) : source;
        }
        return source.substring(0, 1).toUpperCase();
    }

    private static String headSource(User user, boolean byLogin) {
        if (user == null) {
            return null;
        }
        String name = user.getName();
        String login = user.getLogin();
        String source = byLogin || TextUtils.isEmpty(name) ? login : name;
        return source == null ? null : source.trim();
    }

    private static boolean isCjk(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS;
    }
}
