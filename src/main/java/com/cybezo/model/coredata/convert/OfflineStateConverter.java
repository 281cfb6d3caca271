/*
 * Stores an OfflineState as its constant name and restores it with valueOf, which throws
 * IllegalArgumentException for a name no constant has.
 */
package com.cybezo.model.coredata.convert;

import com.zenverel.core.PropertyConverter;
import com.cybezo.model.transfer.OfflineState;

/**
 * 离线状态的数据库转换类
 */

public class OfflineStateConverter implements PropertyConverter<OfflineState, String> {
    @Override
    public String convertToProperty(OfflineState value) {
        return value.name();
    }

    @Override
    public OfflineState convertToValue(String text) {
        return OfflineState.valueOf(text);
    }

}
