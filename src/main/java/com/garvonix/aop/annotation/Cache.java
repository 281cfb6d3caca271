/*
 * Declares a method annotation with a required key and an expiry that is -1 when left unset.
 */
package com.garvonix.aop.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Cache {
    /**
     * 缓存的KEY
     */
    String key();

    /**
     * 缓存存活时间,若为-1则无限期.
     */
    int expiry() default -1;
}
