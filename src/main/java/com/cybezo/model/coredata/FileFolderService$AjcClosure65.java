package com.cybezo.model.coredata;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FileFolderService$AjcClosure65 extends AroundClosure {

    public FileFolderService$AjcClosure65(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots one and two both go through Conversions.booleanValue; the body's result is returned without
        // conversion.
        return FileFolderService.getAllNewInsert_aroundBody64((FileFolderService) state[0], Conversions.booleanValue(state[1]), Conversions.booleanValue(state[2]), (JoinPoint) state[3]);
    }
}
