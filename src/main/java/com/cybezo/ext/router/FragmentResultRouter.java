package com.cybezo.ext.router;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Starts an ARouter activity route from a fragment, so the result comes back to the fragment's
 * own onActivityResult; ARouter alone can only start for a result from an activity.
 */
public final class FragmentResultRouter {

    private final Fragment fragment;
    private final Postcard postcard;

    private FragmentResultRouter(Fragment fragment, Postcard postcard) {
        this.fragment = fragment;
        this.postcard = postcard;
    }

    public static FragmentResultRouter build(Fragment fragment, String path) {
        return new FragmentResultRouter(fragment, ARouter.getInstance().build(path));
    }

    public FragmentResultRouter withLong(String key, long value) {
        postcard.withLong(key, value);
        return this;
    }

    /**
     * Animation resources for the new page coming in and the current one going out.
     */
    public FragmentResultRouter withTransition(int enterAnim, int exitAnim) {
        postcard.withTransition(enterAnim, exitAnim);
        return this;
    }

    /**
     * Starts the route's activity for requestCode. Does nothing when the fragment is no longer
     * attached. Throws ARouter's NoRouteFoundException for a path that no activity is registered
     * under.
     */
    public void navigate(int requestCode) {
        Activity activity = fragment.getActivity();
        if (activity == null || !fragment.isAdded()) {
            return;
        }
        LogisticsCenter.completion(postcard);
        Intent intent = new Intent(activity, postcard.getDestination());
        intent.putExtras(postcard.getExtras());
        if (postcard.getFlags() != 0) {
            intent.setFlags(postcard.getFlags());
        }
        fragment.startActivityForResult(intent, requestCode);
        // ARouter leaves both at -1 when no transition was given.
        if (postcard.getEnterAnim() != -1 && postcard.getExitAnim() != -1) {
            activity.overridePendingTransition(postcard.getEnterAnim(), postcard.getExitAnim());
        }
    }
}
