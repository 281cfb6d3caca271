package com.cybezo.model.coredata;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FileFolderService$AjcClosure45 extends AroundClosure {

    public FileFolderService$AjcClosure45(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Two slots are converted, state[1] via Conversions.longValue and state[2] via Conversions.booleanValue, then
        // null is returned.
        FileFolderService.updateFileSubscribe_aroundBody44((FileFolderService) state[0], Conversions.longValue(state[1]), Conversions.booleanValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
