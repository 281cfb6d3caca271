/*
 * Declares a runtime method annotation whose requestCode defaults to 0, whereas Permission's
 * requestCode defaults to 1.
 */
package com.garvonix.aop.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p/>
 * Permission denied for other.
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface PermissionDenied {
    int requestCode() default 0;
}
