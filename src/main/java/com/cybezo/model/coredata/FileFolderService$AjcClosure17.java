/*
 * AspectJ AroundClosure that resumes the queryByFolderid body; slot one is cast to Long rather
 * than converted with Conversions.longValue, and the body's result returns unchanged.
 */
package com.cybezo.model.coredata;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FileFolderService$AjcClosure17 extends AroundClosure {

    public FileFolderService$AjcClosure17(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return FileFolderService.queryByFolderid_aroundBody16((FileFolderService) state[0], (Long) state[1], (JoinPoint) state[2]);
    }
}
