/*
 * Shows short messages as one reused Toast with a custom view anchored near the bottom, with an
 * optional icon. Every public show call goes through postToast, which posts the work to the static
 * handler, so initHandler must run first; the Handler binds to the looper of the thread that calls
 * initHandler. showToast creates the single Toast lazily, inflates its view once and keeps a
 * ContentHolder in the view's tag, so later calls only rebind the text and icon.
 */
package com.cybezo.base.dialog.toast;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cybezo.base.R;
import com.cybezo.ext.utils.SystemHelper;

public class MessageToast {
    private static Toast toast;
    private static Handler handler;

    /**
     * info shows plain text and error adds the prompt icon; a type other than these two shows
     * nothing.
     */
    public static void showTyped(Context context, String message, ToastType type) {
        if (type == ToastType.info) {
            showText(context, message);
        } else if (type == ToastType.error) {
            postToast(context, message, R.drawable.vector_toast_prompt);
        }
    }


    public static void initHandler() {
        handler = new Handler();
    }

    public static void showResText(final Context context, @StringRes final int resId) {
        // -1 hides the icon, because bind shows an icon only for ids above zero.
        postToast(context, context.getString(resId), -1);
    }

    public static void showText(final Context context, final CharSequence text) {
        postToast(context, text, -1);
    }

    public static void postToast(final Context context, final CharSequence text, final int icRes) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showToast(context, text, icRes);
            }
        });
    }

    static void showToast(Context context, CharSequence text, int icRes) {
        // Null or empty text shows nothing and leaves the current toast unchanged.
        if (TextUtils.isEmpty(text)) return;
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
        }
        ContentHolder holder;
        // A new view is inflated and tagged only when the current view has no holder tag, which
        // normally happens on first use.
        if (toast.getView() != null && toast.getView().getTag() != null && toast.getView().getTag() instanceof ContentHolder) {
            holder = (ContentHolder) toast.getView().getTag();
        } else {
            View rootView = createToastView(context.getApplicationContext());
            toast.setView(rootView);
            holder = new ContentHolder(rootView);
            rootView.setTag(holder);
        }
        holder.bind(text, icRes);
        // The toast sits 60dp above the bottom edge, converted to pixels for this device.
        toast.setGravity(Gravity.BOTTOM, 0, SystemHelper.dpToPx(context, 60.0f));
        // Example: a 41-character message gets LENGTH_LONG, while a 40-character one gets
        // LENGTH_SHORT.
        int duration = text.length() > 40 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        toast.setDuration(duration);
        toast.show();
    }

    public static View createToastView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.mb__messagebar, null);
    }

    private static class ContentHolder {
        View root;
        TextView messageView;
        ImageView iconView;

        public ContentHolder(View root) {
            this.root = root;
            messageView = (TextView) root.findViewById(R.id.mbMessage);
            iconView = (ImageView) root.findViewById(R.id.mbIcon);
        }

        public void bind(CharSequence text, int icRes) {
            messageView.setText(text);
            if (icRes > 0) {
                iconView.setImageResource(icRes);
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }
    }

}
