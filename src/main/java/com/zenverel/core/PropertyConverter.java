package com.zenverel.core;

/**
 * Converts a field value of type P into the column value of type D that is stored, and back.
 */
public interface PropertyConverter<P, D> {
    /**
     * The column value to store for the field value.
     */
    D convertToProperty(P value);

    /**
     * The field value read back from a stored column value.
     */
    P convertToValue(D value);
}
