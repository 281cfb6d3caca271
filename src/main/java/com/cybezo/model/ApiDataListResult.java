package com.cybezo.model;

import java.util.List;

/**
 * An answer that is a list of T (in items).
 */
public class ApiDataListResult<T> extends DataTypes.SimpleResponse {
    private static final long serialVersionUID = -3078766632312549577L;
    public List<T> items;

    public List<T> getItems() {
        return items;
    }
}
