package com.cybezo.model.coredata;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FileFolderService$AjcClosure25 extends AroundClosure {

    public FileFolderService$AjcClosure25(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The second slot goes through Conversions.longValue before the call; the body's result is
        // returned without conversion.
        return FileFolderService.queryAllItems_aroundBody24((FileFolderService) state[0], Conversions.longValue(state[1]), (JoinPoint) state[2]);
    }
}
