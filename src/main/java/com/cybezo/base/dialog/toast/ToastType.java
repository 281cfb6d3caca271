package com.cybezo.base.dialog.toast;

/**
 * Kind of a toast message: info shows the text alone, error adds the prompt icon
 * (see MessageToast.showTyped).
 */
public enum ToastType {
    info,
    error
}
