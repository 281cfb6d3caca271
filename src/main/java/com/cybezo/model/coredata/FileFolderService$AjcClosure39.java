/*
 * AspectJ AroundClosure that resumes the queryDepartmentFolder body, casting slot one to
 * Department; a value of another type there would throw ClassCastException before the body runs.
 */
package com.cybezo.model.coredata;

import com.cybezo.model.department.Department;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FileFolderService$AjcClosure39 extends AroundClosure {

    public FileFolderService$AjcClosure39(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return FileFolderService.queryDepartmentFolder_aroundBody38((FileFolderService) state[0], (Department) state[1], (JoinPoint) state[2]);
    }
}
