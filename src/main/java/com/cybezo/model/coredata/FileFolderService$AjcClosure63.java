package com.cybezo.model.coredata;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FileFolderService$AjcClosure63 extends AroundClosure {

    public FileFolderService$AjcClosure63(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot one is converted with Conversions.longValue and slot two is cast to List; run always
        // returns null.
        FileFolderService.updateAllFolderCache_aroundBody62((FileFolderService) state[0], Conversions.longValue(state[1]), (List) state[2], (JoinPoint) state[3]);
        return null;
    }
}
