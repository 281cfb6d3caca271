package com.cybezo.model.coredata;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FileFolderService$AjcClosure1 extends AroundClosure {

    public FileFolderService$AjcClosure1(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot order is service, then the value in slot one, then the join point; the body's
        // result goes back through Conversions.booleanObject.
        return Conversions.booleanObject(FileFolderService.deleteFolder_aroundBody0((FileFolderService) state[0], Conversions.longValue(state[1]), (JoinPoint) state[2]));
    }
}
