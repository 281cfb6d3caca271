package com.cybezo.file.preview;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.cybezo.io.preview.handler.LoadPreviewRequest;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;

/**
 * A file that can be edited online opens here: in the web editor of its kind (co-edit, or the
 * flowchart editor for drawings) instead of the read-only preview.
 */
public class CoEditActivity extends PreviewBrowserActivity {

    @Override
    protected LoadPreviewRequest buildRequest(@NonNull Bundle extras) {
        Object item = extras.getSerializable("ItemInfo");
        if (!(item instanceof FileItem)) {
            return null;
        }
        // setKind turns coedit into drawEdit for drawings.
        return new LoadPreviewRequest.Builder((FileItem) item).setKind(PreviewType.Category.coedit).build();
    }

    @Override
    public String getPageName() {
        return CoEditActivity.class.getSimpleName();
    }
}
