/*
 * AspectJ AroundClosure that resumes the two-list replace body; the state has four slots: the
 * service, two lists and then the join point.
 */
package com.cybezo.model.coredata;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FileFolderService$AjcClosure5 extends AroundClosure {

    public FileFolderService$AjcClosure5(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        FileFolderService.replace_aroundBody4((FileFolderService) state[0], (List) state[1], (List) state[2], (JoinPoint) state[3]);
        // Null is returned because the body has no value.
        return null;
    }
}
