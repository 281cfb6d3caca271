/*
 * AspectJ AroundClosure that resumes the queryInTrash body; its state has only two slots, the
 * service and the join point, since the body takes no arguments.
 */
package com.cybezo.model.coredata;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FileFolderService$AjcClosure31 extends AroundClosure {

    public FileFolderService$AjcClosure31(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return FileFolderService.queryInTrash_aroundBody30((FileFolderService) state[0], (JoinPoint) state[1]);
    }
}
