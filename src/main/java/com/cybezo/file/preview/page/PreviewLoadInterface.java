package com.cybezo.file.preview.page;

import com.cybezo.decoder.common.PreviewParams;

/**
 * A page that loads a file's preview and shows its progress, the preview, or why it failed.
 */
public interface PreviewLoadInterface {
    /**
     * @param progress     in thousandths of the whole load
     * @param subStructure the text shown under the progress (what is being done)
     */
    void updateProgress(int progress, String subStructure);

    /**
     * The preview is ready; params say where its content is.
     */
    void displayPreview(PreviewParams params);

    void onFailed(Exception exception, String desc);

    void hideLoadingDialog();
}
