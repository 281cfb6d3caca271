/*
 * AspectJ AroundClosure that resumes the getCollaberInternalFolder body; the state holds only the
 * service and the join point, and the result returns unchanged.
 */
package com.cybezo.model.coredata;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FileFolderService$AjcClosure41 extends AroundClosure {

    public FileFolderService$AjcClosure41(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return FileFolderService.getCollaberInternalFolder_aroundBody40((FileFolderService) state[0], (JoinPoint) state[1]);
    }
}
