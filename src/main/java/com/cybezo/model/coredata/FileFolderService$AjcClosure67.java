/*
 * AspectJ AroundClosure that resumes the argument-free resetAllNewInsert body from the service and
 * the join point.
 */
package com.cybezo.model.coredata;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FileFolderService$AjcClosure67 extends AroundClosure {

    public FileFolderService$AjcClosure67(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        FileFolderService.resetAllNewInsert_aroundBody66((FileFolderService) state[0], (JoinPoint) state[1]);
        // Null is returned because the body is void.
        return null;
    }
}
