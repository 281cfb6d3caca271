/*
 * Contract for an object that takes part in a page stack: it can open pages from a FragmentIntent,
 * pop a page, receive an intent when it is reused, and supply a tag that tells pages of the same
 * class apart.
 */
package com.cybezo.base.fragmentstack;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.cybezo.base.framework.BaseFragment;

public interface FragmentStackContext {

    Context getContext();

    /**
     * 根据Intent打开Fragment
     *
     * @param intent FragmentIntent封装了要打开的Fragment的信息
     */
    BaseFragment openFragment(FragmentIntent intent);

    /**
     * 判断fragmentClass和extras是否可以匹配一个已经存在的Fragment
     */
    @Deprecated
    boolean matchesFragment(Class<?> fragmentClass, Bundle extras);

    boolean popFragment(BaseFragment fragment);

    void onIntentReceived(FragmentIntent intent);

    /**
     * FragmentStackManager compares this with equals, so it must never be null.
     */
    @NonNull
    String getStackTag();
}
