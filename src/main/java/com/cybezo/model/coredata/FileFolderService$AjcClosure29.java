/*
 * AspectJ AroundClosure that resumes the queryAllFolder body; slot one goes through
 * Conversions.longValue before the call, while the result is passed back as is.
 */
package com.cybezo.model.coredata;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FileFolderService$AjcClosure29 extends AroundClosure {

    public FileFolderService$AjcClosure29(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return FileFolderService.queryAllFolder_aroundBody28((FileFolderService) state[0], Conversions.longValue(state[1]), (JoinPoint) state[2]);
    }
}
