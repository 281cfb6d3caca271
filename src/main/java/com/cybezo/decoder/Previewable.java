/*
 * Declares what a preview page offers its host: whether it is active, a type code, the preview
 * parameters it renders, content visibility, its tap and long-press listeners, and a title.
 */
package com.cybezo.decoder;

import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.decoder.listener.OnPreviewStateListener;
import com.cybezo.decoder.listener.OnTouchPageListener;

public interface Previewable{
    /**
     * 这个Page是否激活
     */
    boolean isActive();

    int getType();
    /**
     * 返回预览相关信息
     */
    PreviewParams getPreviewParams();

    /**
     * 设置界面是否显示
     */
    void setContentVisible(boolean visible);

    /**
     * 为viewpager里的fragment设置相关点击等事件的监听
     */
    void setOnPreviewStateListener(OnPreviewStateListener listener);
    /**
     * 为viewpager里的fragment设置相关长按事件等的监听
     */
    void setOnTouchPageListener(OnTouchPageListener listener);
    /**
     * 设置预览相关信息
     */
    boolean setPreviewParams(PreviewParams params);

    /**
     * Title for this page; the fragment base class reads it from the stored preview parameters.
     */
    String getPreviewTitle();
}
