/*
 * Shared base for persisted offline file records: a transfer state starting at wait, progress as
 * current against total, a completion time, a preview category and a save location. The Convert
 * annotations store state and kind as String columns, and subclasses decide where the FileItem
 * comes from.
 */
package com.cybezo.model.transfer;

import com.zenverel.annotation.Convert;
import com.cybezo.model.coredata.convert.OfflineStateConverter;
import com.cybezo.model.coredata.convert.RepresentationKindConverter;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;

import java.io.Serializable;

public abstract class AbsOfflineItem implements Serializable {
    @Convert(converter = OfflineStateConverter.class, dbType = String.class)
    private OfflineState state = OfflineState.wait;
    public String offlineUrl;
    public long total;
    public long current;
    public long finishedTime;
    @Convert(converter = RepresentationKindConverter.class, dbType = String.class)
    public PreviewType.Category kind;
    public String fileSaveIn;

    public void setState(OfflineState state) {
        this.state = state;
    }

    public OfflineState getState() {
        return state;
    }

    public abstract FileItem getFileItem();
}
