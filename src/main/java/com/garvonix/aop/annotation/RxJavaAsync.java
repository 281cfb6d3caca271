/*
 * Declares a runtime method annotation carrying one string value, empty unless the use site sets
 * it.
 */
package com.garvonix.aop.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Rxjava with asyn
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface RxJavaAsync {
    String value() default "";
}
