package com.cybezo.file.folderlist.adapters.element;

import java.io.Serializable;

/**
 * A note under the last row of a list (such as "search for more members"), shown by
 * FooterElementDelegate.
 */
public class FooterElement implements Serializable {
    public String text;

    public FooterElement(String text) {
        this.text = text;
    }
}
