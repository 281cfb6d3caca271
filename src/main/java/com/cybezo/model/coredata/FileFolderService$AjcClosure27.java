package com.cybezo.model.coredata;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FileFolderService$AjcClosure27 extends AroundClosure {

    public FileFolderService$AjcClosure27(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Mirrors queryAllItems: slot one is converted by Conversions.longValue, and the result is
        // returned as is.
        return FileFolderService.queryAllFile_aroundBody26((FileFolderService) state[0], Conversions.longValue(state[1]), (JoinPoint) state[2]);
    }
}
