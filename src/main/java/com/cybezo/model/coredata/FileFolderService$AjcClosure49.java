package com.cybezo.model.coredata;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FileFolderService$AjcClosure49 extends AroundClosure {

    public FileFolderService$AjcClosure49(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // state[2] goes through Conversions.intValue, unlike the subscribe closures, which use
        // Conversions.booleanValue for their second value.
        FileFolderService.updateFileComments_aroundBody48((FileFolderService) state[0], Conversions.longValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
