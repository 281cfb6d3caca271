/*
 * AspectJ AroundClosure that resumes the queryPersonalFolder body from a two-slot state, the
 * service and then the join point, returning the body's result unchanged.
 */
package com.cybezo.model.coredata;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FileFolderService$AjcClosure35 extends AroundClosure {

    public FileFolderService$AjcClosure35(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return FileFolderService.queryPersonalFolder_aroundBody34((FileFolderService) state[0], (JoinPoint) state[1]);
    }
}
