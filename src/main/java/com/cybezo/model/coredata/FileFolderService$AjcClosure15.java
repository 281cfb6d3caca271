/*
 * AspectJ AroundClosure that resumes the queryByItemTypeIds body; its state holds the service, a
 * String array of type ids and the join point.
 */
package com.cybezo.model.coredata;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FileFolderService$AjcClosure15 extends AroundClosure {

    public FileFolderService$AjcClosure15(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return FileFolderService.queryByItemTypeIds_aroundBody14((FileFolderService) state[0], (String[]) state[1], (JoinPoint) state[2]);
    }
}
