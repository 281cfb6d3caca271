/*
 * AspectJ AroundClosure that resumes the updateFolderSubscribe body, using the same four-slot
 * shape as the file-subscribe closure.
 */
package com.cybezo.model.coredata;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FileFolderService$AjcClosure47 extends AroundClosure {

    public FileFolderService$AjcClosure47(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot one is unwrapped with Conversions.longValue and slot two with
        // Conversions.booleanValue before the call.
        FileFolderService.updateFolderSubscribe_aroundBody46((FileFolderService) state[0], Conversions.longValue(state[1]), Conversions.booleanValue(state[2]), (JoinPoint) state[3]);
        // The body is void, so null is returned.
        return null;
    }
}
