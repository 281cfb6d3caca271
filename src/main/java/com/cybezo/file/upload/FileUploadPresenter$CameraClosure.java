package com.cybezo.file.upload;

import com.cybezo.base.framework.BasePageInterface;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs lockAndRedirectCamera with the state array built in takePhotoWithPermission(): presenter,
 * page, then join point.
 */
public class FileUploadPresenter$CameraClosure extends AroundClosure {

    public FileUploadPresenter$CameraClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        Object[] state2 = this.state;
        FileUploadPresenter.lockAndRedirectCamera((FileUploadPresenter) state2[0], (BasePageInterface) state2[1], (JoinPoint) state2[2]);
        return null;
    }
}
