/*
 * AspectJ AroundClosure that resumes the queryByFolderIds body, casting slot one to a Long array
 * and returning whatever the body produces without conversion.
 */
package com.cybezo.model.coredata;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FileFolderService$AjcClosure23 extends AroundClosure {

    public FileFolderService$AjcClosure23(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return FileFolderService.queryByFolderIds_aroundBody22((FileFolderService) state[0], (Long[]) state[1], (JoinPoint) state[2]);
    }
}
