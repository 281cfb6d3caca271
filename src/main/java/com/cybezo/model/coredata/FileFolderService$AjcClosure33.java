/*
 * AspectJ AroundClosure that resumes the queryPersonalItems body; the two-slot state carries just
 * the service and the join point, and the result returns unchanged.
 */
package com.cybezo.model.coredata;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FileFolderService$AjcClosure33 extends AroundClosure {

    public FileFolderService$AjcClosure33(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return FileFolderService.queryPersonalItems_aroundBody32((FileFolderService) state[0], (JoinPoint) state[1]);
    }
}
