/*
 * Stores an exception as its toString text, or "" for null, and rebuilds a plain Exception with
 * that whole text as its message; empty or null text gives null.
 */
package com.cybezo.model.coredata.convert;

import android.text.TextUtils;

import com.zenverel.core.PropertyConverter;

/**
 * 异常类的数据库转换类
 */

public class ExceptionConverter implements PropertyConverter<Exception, String> {
    @Override
    public String convertToProperty(Exception value) {
        return value != null ? value.toString() : "";
    }

    @Override
    public Exception convertToValue(String text) {
        return TextUtils.isEmpty(text) ? null : new Exception(text);
    }
}
