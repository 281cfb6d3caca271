/*
 * Declares a runtime method annotation whose value defaults to the string "Method" and whose
 * callBack name defaults to empty.
 */
package com.garvonix.aop.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Safe {
    /**
     * value
     */
    String value() default "Method";

    /**
     * 回调
     */
    String callBack() default "";
}
