package com.cybezo.model.coredata;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FileFolderService$AjcClosure3 extends AroundClosure {

    public FileFolderService$AjcClosure3(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Both directions are converted: Conversions.longValue on slot one, and Conversions.booleanObject on the
        // returned value.
        return Conversions.booleanObject(FileFolderService.deleteFile_aroundBody2((FileFolderService) state[0], Conversions.longValue(state[1]), (JoinPoint) state[2]));
    }
}
