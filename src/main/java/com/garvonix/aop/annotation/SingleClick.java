/*
 * Declares a runtime method annotation whose value defaults to DEFAULT_DELAY_MILLIS.
 */
package com.garvonix.aop.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *    防止频繁点击
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface SingleClick {

    // Interface fields are implicitly public static final, so callers can read this constant
    // directly.
    long DEFAULT_DELAY_MILLIS = 600;

    long value() default DEFAULT_DELAY_MILLIS;
}
