/*
 * AspectJ AroundClosure that resumes the updateDepartmentCache body; the state has four slots: the
 * service, a Department, a list and the join point.
 */
package com.cybezo.model.coredata;

import com.cybezo.model.department.Department;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FileFolderService$AjcClosure55 extends AroundClosure {

    public FileFolderService$AjcClosure55(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        FileFolderService.updateDepartmentCache_aroundBody54((FileFolderService) state[0], (Department) state[1], (List) state[2], (JoinPoint) state[3]);
        // Nothing comes back from the body, so null is returned.
        return null;
    }
}
