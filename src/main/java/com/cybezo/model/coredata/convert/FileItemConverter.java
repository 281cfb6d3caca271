/*
 * Turns a FileItem into a JSON string for a database column and parses it back into a FileItem
 * with the same JSON helper.
 */
package com.cybezo.model.coredata.convert;

import com.zenverel.core.PropertyConverter;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.json.JSON;

public class FileItemConverter implements PropertyConverter<FileItem, String> {

    @Override
    public String convertToProperty(FileItem value) {
        return JSON.toJSONString(value);
    }

    @Override
    public FileItem convertToValue(String text) {
        return JSON.parseObject(text, FileItem.class);
    }

}
