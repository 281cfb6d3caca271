/*
 * Plain stand-in for the QQ open SDK's answer listener (no registry serves the SDK): the members
 * that the app's ShareManager implements.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
