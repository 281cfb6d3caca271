/*
 * Serializable builder that describes a page to open: a target given by router path or by class, a
 * launch mode, arguments and an enter/exit animation pair. Each setter returns this so calls can
 * be chained, and FragmentStackManager.openFragment reads the getters.
 */
package com.cybezo.base.fragmentstack;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;

import java.io.Serializable;

/**
 * FragmentIntent指定了要打开的Fragment信息
 * path:    使用ARouter的path
 * clazz:   也可以直接指定Fragment的Class，path不为空时优先使用path
 * mode：   启动模式，可以否打开一个相同的Fragment，默认可以打开多个相同的
 * bundle:  指定Fragment的传参
 * Intent Ament 系列参数：可以为Fragment指定转换动画
 */
public class FragmentIntent implements Serializable {
    private static final long serialVersionUID = -206201848346714267L;
    /**
     * 默认可以打开多个相同的Fragment
     */
    public static final int FLAG_FRAGMENT_NORMAL = 0x0000;
    /**
     * 只能存在一个相同的Fragment，如果已经存在则回到该Fragment
     */
    public static final int FLAG_FRAGMENT_CLEAR_TOP = 0x0001;
    /**
     * Accepted as a mode, but openFragment searches the stack only for FLAG_FRAGMENT_CLEAR_TOP, so
     * this value leads to a new page just as FLAG_FRAGMENT_NORMAL does.
     */
    public static final int FLAG_FRAGMENT_SINGLE_INSTANCE = 0x0002;
    private Bundle extras;
    private int launchMode = FLAG_FRAGMENT_NORMAL;
    /**
     * The -1 defaults mean animated, because openFragment skips animation only when both values
     * are 0.
     */
    @IdRes
    private int enterAnim = -1;
    @IdRes
    private int exitAnim = -1;
    private String path;
    private Class<? extends Fragment> clazz;

    /**
     * Each constructor sets one of clazz and path and leaves the other null.
     */
    public FragmentIntent(Class<? extends Fragment> clazz) {
        this.clazz = clazz;
    }

    public FragmentIntent(String fragmentPath) {
        this.path = fragmentPath;
    }

    public FragmentIntent bundle(Bundle bundle) {
        this.extras = bundle;
        return this;
    }

    public FragmentIntent mode(int launchMode) {
        this.launchMode = launchMode;
        return this;
    }

    /**
     * Sets both values to 0, the pair that openFragment reads as push or pop without animation.
     */
    public FragmentIntent noAnimation() {
        return animation(0, 0);
    }

    public FragmentIntent animation(@IdRes int enterAnim, @IdRes int exitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        return this;
    }

    public Bundle getBundle() {
        return extras;
    }

    public int getMode() {
        return launchMode;
    }

    public String getPath() {
        return path;
    }


    public Class<? extends Fragment> getClazz() {
        return clazz;
    }

    @IdRes
    public int getEnterAnim() {
        return enterAnim;
    }

    @IdRes
    public int getExitAnim() {
        return exitAnim;
    }
}
