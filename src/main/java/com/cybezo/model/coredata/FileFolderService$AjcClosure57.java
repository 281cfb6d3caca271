/*
 * AspectJ AroundClosure that resumes the updateCollabInternalCache body, with the service, a list
 * and the join point stored in its state array.
 */
package com.cybezo.model.coredata;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FileFolderService$AjcClosure57 extends AroundClosure {

    public FileFolderService$AjcClosure57(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        FileFolderService.updateCollabInternalCache_aroundBody56((FileFolderService) state[0], (List) state[1], (JoinPoint) state[2]);
        // The body is void, so run yields null.
        return null;
    }
}
