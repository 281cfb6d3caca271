/*
 * AspectJ AroundClosure that resumes the updatePersonalCache body, with the service, a list and
 * the join point stored in its state array.
 */
package com.cybezo.model.coredata;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FileFolderService$AjcClosure59 extends AroundClosure {

    public FileFolderService$AjcClosure59(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        FileFolderService.updatePersonalCache_aroundBody58((FileFolderService) state[0], (List) state[1], (JoinPoint) state[2]);
        // The body is void, so run yields null.
        return null;
    }
}
