/*
 * Marks a host, fragment or activity, that owns a FragmentStackManager.
 */
package com.cybezo.base.fragmentstack;

public interface FragmentStackManageInterface {
    FragmentStackManager getStackManager();
}
