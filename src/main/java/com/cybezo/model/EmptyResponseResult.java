package com.cybezo.model;

import java.io.Serializable;

/**
 * The answer of a call that returns no data.
 */
public class EmptyResponseResult implements Serializable {
    private static final long serialVersionUID = 2164389893316616283L;
}
