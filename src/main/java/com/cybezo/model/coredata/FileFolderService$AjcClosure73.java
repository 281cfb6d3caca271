package com.cybezo.model.coredata;

import com.cybezo.model.item.BaseItem;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FileFolderService$AjcClosure73 extends AroundClosure {

    public FileFolderService$AjcClosure73(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Item in slot one, Conversions.booleanValue on slot two, join point last; run returns null once the
        // body completes.
        FileFolderService.insertItem_aroundBody72((FileFolderService) state[0], (BaseItem) state[1], Conversions.booleanValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
