package com.cybezo.base.baseutils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import com.cybezo.base.R;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.third.share.ShareManager;

/**
 * Hands work to other apps: the camera, SMS, mail, the dialer, contacts, the system settings, the
 * clipboard and the WeChat, QQ and DingTalk share paths of {@link ShareManager}.
 */
public class ThirdPartyRedirect {

    /**
     * Where the photo of the last openCamera goes; the page reads it back in onActivityResult.
     */
    public static Uri imageUri;

    private ThirdPartyRedirect() {
    }

    /**
     * Reserves a MediaStore entry for the photo, keeps its uri in {@link #imageUri} and opens the
     * camera for it. The result comes back to the page under requestCode.
     */
    public static void openCamera(BasePageInterface page, int requestCode) {
        Context context = page.getContext();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "IMG_" + System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            page.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            MessageToast.showResText(context, R.string.not_support_now);
        }
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    public static void shareToWechat(Context context, String url, String title, String description, ShareManager.Callback callback) {
        ShareManager.getInstance().shareWebPage(context, ShareManager.Platform.WECHAT, url, title, description, callback);
    }

    /**
     * Shares into the WeChat mini program, opening the share page of the link uniqueName.
     */
    public static void shareToWechatApplet(Context context, String url, String title, String uniqueName, String description, ShareManager.Callback callback) {
        ShareManager.getInstance().shareMiniProgram(context, url, "pages/share/index?unique_name=" + Uri.encode(uniqueName), title, description, callback);
    }

    public static void shareToQQ(Context context, String url, String title, String description, ShareManager.Callback callback) {
        ShareManager.getInstance().shareWebPage(context, ShareManager.Platform.QQ, url, title, description, callback);
    }

    public static void shareToDingTalk(Context context, String url, String title, String description, ShareManager.Callback callback) {
        ShareManager.getInstance().shareWebPage(context, ShareManager.Platform.DINGTALK, url, title, description, callback);
    }

    /**
     * Opens the SMS app with the text filled in; an empty phone leaves the recipient open.
     */
    public static void sendSms(BasePageInterface page, String phone, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (phone == null ? "" : phone)));
        intent.putExtra("sms_body", body);
        start(page, intent);
    }

    /**
     * Opens the mail app addressed to "to"; a null or empty subject or body is left out.
     */
    public static void sendEmail(BasePageInterface page, String to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (to == null ? "" : to)));
        if (!TextUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (!TextUtils.isEmpty(body)) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        start(page, intent);
    }

    /**
     * Opens the dialer with the number filled in; the user still places the call.
     */
    public static void dialPhone(BasePageInterface page, String phone) {
        start(page, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * Opens the new-contact form of the contacts app; null fields are left empty.
     */
    public static void addContact(BasePageInterface page, String name, String phone, String company, String email) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        if (name != null) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        }
        if (phone != null) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        }
        if (company != null) {
            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, company);
        }
        if (email != null) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
        }
        start(page, intent);
    }

    /**
     * Opens the system page of the app packageName; the return comes back under requestCode.
     */
    public static void openAppSettings(Activity activity, String packageName, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            MessageToast.showResText(activity, R.string.not_support_now);
        }
    }

    /**
     * A device without an app for the intent gets a toast instead of a crash.
     */
    private static void start(BasePageInterface page, Intent intent) {
        try {
            page.startActivity(intent, null);
        } catch (ActivityNotFoundException e) {
            MessageToast.showResText(page.getContext(), R.string.not_support_now);
        }
    }

    /**
     * Share callback of one channel (the menu label, e.g. "WeChat"). Failures are shown as a toast
     * unless a subclass overrides onShareFailed.
     */
    public abstract static class CybezoShareCallback implements ShareManager.Callback {
        private final Context context;
        private final String channel;

        public CybezoShareCallback(Context context, String channel) {
            this.context = context;
            this.channel = channel;
        }

        @Override
        public void onShareFailed(int errCode) {
            if (context == null) {
                return;
            }
            if (errCode == ShareManager.ERROR_APP_NOT_INSTALLED) {
                MessageToast.showText(context, context.getString(R.string.share_app_not_installed, channel));
            } else {
                MessageToast.showResText(context, R.string.send_failed);
            }
        }
    }
}
