/*
 * AspectJ AroundClosure that resumes the insertFile body, passing on the service, a FileItem and
 * the join point held in its state array.
 */
package com.cybezo.model.coredata;

import com.cybezo.model.item.FileItem;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FileFolderService$AjcClosure75 extends AroundClosure {

    public FileFolderService$AjcClosure75(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        FileFolderService.insertFile_aroundBody74((FileFolderService) state[0], (FileItem) state[1], (JoinPoint) state[2]);
        // The body is void, so run returns null.
        return null;
    }
}
