/*
 * AspectJ AroundClosure that resumes the single-item replace body, which takes one BaseItem where
 * the two-list replace closure takes two lists.
 */
package com.cybezo.model.coredata;

import com.cybezo.model.item.BaseItem;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FileFolderService$AjcClosure7 extends AroundClosure {

    public FileFolderService$AjcClosure7(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        FileFolderService.replace_aroundBody6((FileFolderService) state[0], (BaseItem) state[1], (JoinPoint) state[2]);
        // The body is void, so null is returned.
        return null;
    }
}
