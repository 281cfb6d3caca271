/*
 * Names two methods by string; MethodHookAspect invokes them on the target object before and after
 * the annotated method or constructor runs.
 */
package com.garvonix.aop.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *    方法前后插桩
 *
 */
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
@Retention(RetentionPolicy.RUNTIME)
public @interface MethodHook {
    String beforeMethod() default "";
    String afterMethod() default "";
}
