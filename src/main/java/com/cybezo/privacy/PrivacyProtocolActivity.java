package com.cybezo.privacy;

import android.content.Context;

import com.cybezo.R;
import com.cybezo.base.Config;
import com.cybezo.webframe.CommonWebActivity;
import com.cybezo.webframe.WebType;

/**
 * Opens the agreements that the privacy dialog links to, in the app's web page, with the same
 * addresses as the About page: the terms of service and the privacy policy of the build mode.
 */
public final class PrivacyProtocolActivity {

    private PrivacyProtocolActivity() {
    }

    public static void openServiceTerms(Context context) {
        if (context == null) {
            return;
        }
        CommonWebActivity.start(context, context.getString(R.string.terms_of_service),
                Config.getInstance().getServiceUrl(), WebType.TYPE_DEFAULT);
    }

    public static void openPrivacyPolicy(Context context) {
        if (context == null) {
            return;
        }
        CommonWebActivity.start(context, context.getString(R.string.privacy_policy),
                Config.getInstance().getMobileServiceUrl(), WebType.TYPE_DEFAULT);
    }
}
