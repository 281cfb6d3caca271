/*
 * Declares a runtime method annotation for repeated tasks: interval, key, run count, time unit,
 * initial delay and an expiry callback name.
 */
package com.garvonix.aop.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * 定时任务新玩法,数量可控,同时可控是否生效
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface RxJavaScheduled {
    // Only member without a default, so every use must give an interval.
    long interval();//定时轮询的间隔

    String key() default "h3c_key";//定时任务的Tag,可以指定取消对应标签的任务

    long count() default Long.MAX_VALUE;//执行轮询任务的数量,默认则无限轮询

    TimeUnit timeUnit() default TimeUnit.MILLISECONDS;//时间的单位

    long initialDelay() default 0;//一开始的延时

    String taskExpiredCallback() default "";//后续任务执行过期后执行的状态码方法
}
