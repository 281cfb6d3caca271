package com.cybezo.model.zip;

import java.io.Serializable;

/**
 * An entry inside an archive, as the server lists it. inner_id identifies the entry within its
 * archive.
 */
public class ZipInnerItem implements Serializable {
    private static final long serialVersionUID = -8009599071474005208L;
    public long inner_id;
    public String name;
    public long size;
    public boolean is_dir;
    /**
     * The file name's suffix, for the icon.
     */
    public String extension;
}
