/*
 * AspectJ AroundClosure that resumes the replaceBaseItemList body, taking the service, the list
 * and the join point from its state array.
 */
package com.cybezo.model.coredata;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FileFolderService$AjcClosure11 extends AroundClosure {

    public FileFolderService$AjcClosure11(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        FileFolderService.replaceBaseItemList_aroundBody10((FileFolderService) state[0], (List) state[1], (JoinPoint) state[2]);
        // The body returns nothing, so run hands back null to the advice.
        return null;
    }
}
