/*
 * AspectJ AroundClosure that resumes the insertFolder body, passing on the service, a FolderItem
 * and the join point held in its state array.
 */
package com.cybezo.model.coredata;

import com.cybezo.model.item.FolderItem;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FileFolderService$AjcClosure77 extends AroundClosure {

    public FileFolderService$AjcClosure77(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        FileFolderService.insertFolder_aroundBody76((FileFolderService) state[0], (FolderItem) state[1], (JoinPoint) state[2]);
        // Nothing comes back from the body, so null is the result.
        return null;
    }
}
