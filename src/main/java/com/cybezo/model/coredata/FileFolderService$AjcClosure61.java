/*
 * AspectJ AroundClosure that resumes the updateExternalCollabCache body; here the list sits in
 * slot one and the SpaceType in slot two, the reverse of getCollabExternalFolder's placement.
 */
package com.cybezo.model.coredata;

import com.cybezo.model.SpaceType;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FileFolderService$AjcClosure61 extends AroundClosure {

    public FileFolderService$AjcClosure61(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        FileFolderService.updateExternalCollabCache_aroundBody60((FileFolderService) state[0], (List) state[1], (SpaceType) state[2], (JoinPoint) state[3]);
        // Void body, so null is returned.
        return null;
    }
}
