/*
 * AspectJ AroundClosure that resumes the queryQiyuItem body from a two-slot state, the service and
 * the join point, returning the body's result unchanged.
 */
package com.cybezo.model.coredata;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FileFolderService$AjcClosure51 extends AroundClosure {

    public FileFolderService$AjcClosure51(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return FileFolderService.queryQiyuItem_aroundBody50((FileFolderService) state[0], (JoinPoint) state[1]);
    }
}
