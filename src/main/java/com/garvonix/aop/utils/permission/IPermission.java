package com.garvonix.aop.utils.permission;

import java.util.List;

/**
 * The outcome of a permission request.
 */
public interface IPermission {
    /**
     * All permissions are held.
     */
    void permissionGranted();

    /**
     * The manifest does not declare these permissions, so they can never be granted.
     */
    void missPermission(List<String> permissions);

    /**
     * The user denied these permissions and chose not to be asked again.
     */
    void permissionNoAskDenied(int requestCode, List<String> permissions);

    /**
     * The user denied these permissions.
     */
    void permissionDenied(int requestCode, List<String> permissions);
}
