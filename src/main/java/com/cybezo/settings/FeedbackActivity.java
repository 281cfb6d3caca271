/*
 * Feedback page that offers phone and email contact. Tapping either entry reads the target from
 * string resources and passes it to ThirdPartyRedirect, which dials the number or composes a mail.
 * Before each hand-off, LockManager is told to skip the lock once for this page's class. Other
 * screens open this page through startFeedback.
 */
package com.cybezo.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cybezo.R;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.baseutils.ThirdPartyRedirect;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.service.security.lock.LockManager;

public class FeedbackActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * The activity starts with whatever context the caller passes.
     */
    public static void startFeedback(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    @Override
    public boolean initActionContent() {
        ActionLayoutManager.Params params = ActionLayoutManager.Params.builder()
                .title(getString(R.string.about_feedback))
                .build();
        getActionLayoutManager().setParams(params);
        return true;
    }

    @Override
    public String getPageName() {
        return FeedbackActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_feedback_activity);
        // Both entries share this activity's onClick, which switches on the view id.
        findViewById(R.id.tvPhone).setOnClickListener(this);
        findViewById(R.id.tvEmail).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvPhone:
                // Dashes are stripped before dialing, so "400-123-4567" becomes "4001234567".
                String phone = getString(R.string.phone_server).replace("-", "");
                // The skip is registered before the redirect leaves this activity. It is keyed by
                // the runtime class returned by getSelf.
                LockManager.getInstance().skipLockOnce(getSelf().getClass());
                ThirdPartyRedirect.dialPhone((BasePageInterface) FeedbackActivity.this, phone);
                break;
            case R.id.tvEmail:
                // The email branch follows the same order as the phone branch: first the lock
                // skip, then the redirect.
                String email = getString(R.string.garvonix_email);
                LockManager.getInstance().skipLockOnce(getSelf().getClass());
                ThirdPartyRedirect.sendEmail((BasePageInterface) FeedbackActivity.this, email, null, null);
                break;
        }
    }
}
