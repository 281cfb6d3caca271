/*
 * Stores a preview category as its enum constant name; reading goes through
 * PreviewType.Category.value2Category, not valueOf, so that method decides the mapping back.
 */
package com.cybezo.model.coredata.convert;

import com.zenverel.core.PropertyConverter;
import com.cybezo.model.item.PreviewType;

public class RepresentationKindConverter implements PropertyConverter<PreviewType.Category, String> {
    @Override
    public String convertToProperty(PreviewType.Category value) {
        return value.name();
    }

    @Override
    public PreviewType.Category convertToValue(String text) {
        return PreviewType.Category.value2Category(text);
    }

}
