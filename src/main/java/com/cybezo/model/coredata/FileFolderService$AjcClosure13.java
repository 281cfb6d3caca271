/*
 * AspectJ AroundClosure that resumes the replaceFolder body, passing on the service, the
 * FolderItem and the join point stored in that order in its state array.
 */
package com.cybezo.model.coredata;

import com.cybezo.model.item.FolderItem;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FileFolderService$AjcClosure13 extends AroundClosure {

    public FileFolderService$AjcClosure13(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        FileFolderService.replaceFolder_aroundBody12((FileFolderService) state[0], (FolderItem) state[1], (JoinPoint) state[2]);
        // The body is void, so null is the closure's result.
        return null;
    }
}
