/*
 * AspectJ AroundClosure that resumes the queryByFileids body, casting slot one to a Long array and
 * returning whatever the body produces without conversion.
 */
package com.cybezo.model.coredata;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FileFolderService$AjcClosure21 extends AroundClosure {

    public FileFolderService$AjcClosure21(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return FileFolderService.queryByFileids_aroundBody20((FileFolderService) state[0], (Long[]) state[1], (JoinPoint) state[2]);
    }
}
