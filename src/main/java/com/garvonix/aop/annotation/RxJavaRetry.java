/*
 * Declares a runtime method annotation for retry and polling settings: interval, count, a callback
 * named by string and an async flag, all with zero, empty or false defaults.
 */
package com.garvonix.aop.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解轮训与重试的额功能,一般用于方法返回值为空或者错误信息时进行一个重试机制
 * <p>1. 实现方法通用的功能，诸如打开关闭一些开关</p>
 * <p>2. 实现方法轮训的功能，诸如定时轮训某一个接口</p>
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface RxJavaRetry {
    long delay() default 0;//重试间隔,结合count达到固定次数的轮训效果

    int count() default 0;//重试次数

    String retryCallback() default "";//重试结果回调标志,带入参数,如成功或者失败后调用接口

    boolean asyn() default false;//是否启动异步轮询
}
