/*
 * Response object holding a single long count of files, serializable for passing between
 * components.
 */
package com.cybezo.model.process;

import java.io.Serializable;

public class FolderChildCountResp implements Serializable{
    public long file_count;
}
