/*
 * AspectJ AroundClosure that resumes the getCacheItem body; the lone argument in slot one is
 * unwrapped with Conversions.longValue, and the result passes back without conversion.
 */
package com.cybezo.model.coredata;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FileFolderService$AjcClosure71 extends AroundClosure {

    public FileFolderService$AjcClosure71(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return FileFolderService.getCacheItem_aroundBody70((FileFolderService) state[0], Conversions.longValue(state[1]), (JoinPoint) state[2]);
    }
}
