/*
 * Declares a runtime method annotation holding delay settings: an amount with its TimeUnit, a key,
 * a priority and an async flag.
 */
package com.garvonix.aop.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * 延时任务安全级别,实现类似于handler机制并添加控制是否异步执行,并在
 * 执行前校验优先级(以最高优先级为准)
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface RxJavaDelay {
    long delay() default 0;//间隔延时

    TimeUnit timeUnit() default TimeUnit.MILLISECONDS;//延时单位

    // Same default string as RxJavaScheduled's key, so unset keys coincide across both
    // annotations.
    String key() default "h3c_key";//中止延时任务的key

    int priority() default 5;//延迟优先级

    boolean asyn() default false;//是否异步启动延时
}
