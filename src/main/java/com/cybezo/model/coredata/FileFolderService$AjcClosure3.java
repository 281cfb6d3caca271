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
        // Both directions are converted: Conversions.b on slot one, and Conversions.a on the
        // returned value.
        return Conversions.a(FileFolderService.deleteFile_aroundBody2((FileFolderService) state[0], Conversions.b(state[1]), (JoinPoint) state[2]));
    }
}
