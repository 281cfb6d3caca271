/*
 * AspectJ AroundClosure that resumes the queryPersonalFile body from a two-slot state, the service
 * and then the join point, returning the body's result unchanged.
 */
package com.cybezo.model.coredata;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FileFolderService$AjcClosure37 extends AroundClosure {

    public FileFolderService$AjcClosure37(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return FileFolderService.queryPersonalFile_aroundBody36((FileFolderService) state[0], (JoinPoint) state[1]);
    }
}
