/*
 * AspectJ AroundClosure that resumes the getCollabExternalFolder body, with the SpaceType in slot
 * one between the service and the join point; the result returns unchanged.
 */
package com.cybezo.model.coredata;

import com.cybezo.model.SpaceType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FileFolderService$AjcClosure43 extends AroundClosure {

    public FileFolderService$AjcClosure43(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return FileFolderService.getCollabExternalFolder_aroundBody42((FileFolderService) state[0], (SpaceType) state[1], (JoinPoint) state[2]);
    }
}
