/*
 * AspectJ AroundClosure that resumes the getCacheItems body; slot one is unwrapped by
 * Conversions.longValue, slot two is cast to String, and the body's result returns unchanged.
 */
package com.cybezo.model.coredata;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FileFolderService$AjcClosure69 extends AroundClosure {

    public FileFolderService$AjcClosure69(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return FileFolderService.getCacheItems_aroundBody68((FileFolderService) state[0], Conversions.longValue(state[1]), (String) state[2], (JoinPoint) state[3]);
    }
}
