package com.cybezo.file.collab.invite;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.file.R;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.user.Collaber;

/**
 * Invites someone outside the enterprise to collaborate on the folder "ItemInfo"
 * (InviteOutsideCollabFragment); "collaber_current" is the user's own collaboration on it. Closes
 * with RESULT_OK once an invitation is sent.
 */
public class InviterOutsideCollabActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseItem item = (BaseItem) getIntent().getSerializableExtra("ItemInfo");
        if (item == null) {
            finish();
            return;
        }
        // The fragment takes the same view model from this activity.
        CollaberInviteViewModel viewModel = ViewModelProviders.of(this).get(CollaberInviteViewModel.class);
        viewModel.setBaseItem(item);
        viewModel.setCurrentCollaber((Collaber) getIntent().getSerializableExtra("collaber_current"));

        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new InviteOutsideCollabFragment(), InviteOutsideCollabFragment.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
        CybezoAnimationUtils.transitionBottomOut(this);
    }

    @Override
    public String getPageName() {
        return InviterOutsideCollabActivity.class.getSimpleName();
    }
}
