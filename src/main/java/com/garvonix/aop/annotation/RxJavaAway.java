/*
 * Declares a runtime method annotation whose only member, key, has no default, so every use must
 * name one.
 */
package com.garvonix.aop.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 确保*唯一请求*，同一时刻只存在*一个*请求
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface RxJavaAway {
    String key();
}
