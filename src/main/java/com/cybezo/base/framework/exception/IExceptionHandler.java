package com.cybezo.base.framework.exception;

import com.cybezo.base.framework.BaseActivity;

/**
 * Shows an error to the user in the app's way. The app registers its handler with
 * {@link ExpectedExceptionHandler#setExceptionHandler}.
 */
public interface IExceptionHandler {

    /**
     * @param dismissCallback run once the user has dismissed what was shown, may be null
     * @param fromNetTask     true when the error comes from a background network task rather than
     *                        from a page
     * @return whether the error was handled
     */
    boolean handleException(BaseActivity activity, Throwable e, Runnable dismissCallback, boolean fromNetTask);
}
