/*
 * Callback that hands a loaded folder child-count response to its listener.
 */
package com.cybezo.process.share.view;

import com.cybezo.model.process.FolderChildCountResp;

public interface FolderChildCountCallback {
    void onChildCountLoaded(FolderChildCountResp folderChildCountResp);
}
