/*
 * Lists the kinds of item the create flow can make; each constant holds the string that
 * paramString returns for the create requests.
 */
package com.cybezo.file.creatfolder.presenter;

import java.io.Serializable;

public enum CreateType implements Serializable {
    ydoc("ydoc"), yxls("yxls"), newFolder("newFolder"), CoEditDoc("1"), CoEditXls("3"), CoEditPPT("2"),
    markdown("md"), flowchart("draw");

    public String paramString() {
        return value;
    }

    private final String value;

    CreateType(String value) {
        this.value = value;
    }
}
