/*
 * AspectJ AroundClosure that resumes the updateQiyuCache body, with the service, a list and the
 * join point in its state array.
 */
package com.cybezo.model.coredata;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FileFolderService$AjcClosure53 extends AroundClosure {

    public FileFolderService$AjcClosure53(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        FileFolderService.updateQiyuCache_aroundBody52((FileFolderService) state[0], (List) state[1], (JoinPoint) state[2]);
        // The body is void, so run returns null.
        return null;
    }
}
