package com.cybezo.file.upload;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs lockAndRedirectThirdParty with the state array built in launchThirdPartyWithPermission:
 * presenter, then join point.
 */
public class FileUploadPresenter$ThirdPartyClosure extends AroundClosure {

    public FileUploadPresenter$ThirdPartyClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        Object[] state2 = this.state;
        FileUploadPresenter.lockAndRedirectThirdParty((FileUploadPresenter) state2[0], (JoinPoint) state2[1]);
        return null;
    }
}
