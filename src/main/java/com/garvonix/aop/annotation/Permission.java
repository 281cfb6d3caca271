/*
 * Declares a runtime method annotation describing a permission request, with defaults for
 * everything except the permission names.
 */
package com.garvonix.aop.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p/>
 * Permission for other.
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Permission {
    // Only member without a default.
    String[] value();

    int requestCode() default 1;//请求码

    long interval() default 0;//间隔

    String rationale() default "";//提示权限确认信息

    // Text options come in pairs, a literal string and a matching Res string, both empty by
    // default.
    String rationaleRes() default "";//提示权限确认信息

    boolean showDialog() default false;//拒绝是否显示提示框

    boolean showSettings() default false;//用户拒绝以及勾选不再提示之后再次申请是否需要跳转到设置页

    String dialogContent() default "";//提示跳转信息

    String dialogContentRes() default "";//提示跳转信息
}
