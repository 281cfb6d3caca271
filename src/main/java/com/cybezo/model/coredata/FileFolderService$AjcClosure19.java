/*
 * AspectJ AroundClosure that resumes the queryByFileid body; like the folder variant, slot one is
 * cast to a boxed Long and the body's result returns unchanged.
 */
package com.cybezo.model.coredata;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FileFolderService$AjcClosure19 extends AroundClosure {

    public FileFolderService$AjcClosure19(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return FileFolderService.queryByFileid_aroundBody18((FileFolderService) state[0], (Long) state[1], (JoinPoint) state[2]);
    }
}
