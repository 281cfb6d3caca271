/*
 * Stores an UploadState as its constant name; valueOf restores it and throws
 * IllegalArgumentException on an unknown name.
 */
package com.cybezo.model.coredata.convert;

import com.zenverel.core.PropertyConverter;
import com.cybezo.model.transfer.UploadState;

public class UploadStateConverter implements PropertyConverter<UploadState, String> {
    @Override
    public String convertToProperty(UploadState value) {
        return value.name();
    }

    @Override
    public UploadState convertToValue(String text) {
        return UploadState.valueOf(text);
    }

}
