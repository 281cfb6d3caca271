package com.cybezo.difflist.display;

import java.util.List;

/**
 * A display list that shows its data as it is, under its headers.
 */
public class SimpleDisplayList<T> extends BaseDisplayList<T> {

    @Override
    protected List<T> arrange(List<T> data) {
        return data;
    }
}
