/*
 * Declares a runtime method annotation marked @Keep so code shrinking leaves it in place;
 * isShowTips defaults to false.
 */
package com.garvonix.aop.annotation;

import android.support.annotation.Keep;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 检查Net的Bean
 *
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Keep
public @interface CheckNet {
    boolean isShowTips() default false;
}
