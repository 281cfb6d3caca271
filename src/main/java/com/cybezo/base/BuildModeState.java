/*
 * String names for the build modes, compared by plain string equality against Constants.buildMode,
 * plus a source-only marker annotation.
 */
package com.cybezo.base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BuildModeState {
    //公有云模式
    public static final String modePublic = "PUBLIC";
    //混合模式
    public static final String modeHybrid = "HYBRID";
    //混合模式（先定制化加载数据，再做相关操作）
    public static final String modeHybridCustom = "HYBRID_CUSTOM";
    //私有云模式
    public static final String modePrivate = "PRIVATE";


    @Retention(RetentionPolicy.SOURCE)
    public @interface mode {
    }
}
