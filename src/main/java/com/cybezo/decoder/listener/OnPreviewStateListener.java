package com.cybezo.decoder.listener;

/**
 * State changes of a preview page that its host reacts to.
 */
public interface OnPreviewStateListener {

    /**
     * A single tap on the decoded content, which toggles the host's bars.
     */
    void onDecoderScreenTap();
}
