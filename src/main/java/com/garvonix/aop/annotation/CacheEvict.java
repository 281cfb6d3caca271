package com.garvonix.aop.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 清除相应缓存
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface CacheEvict {
    /**
     * Key
     */
    String key();

    /**
     * 清除所有缓存
     */
    boolean allEntries() default false;

    /**
     * 清除缓存的时机->方法执行前.
     * <p>默认是方法执行后执行</P>
     */
    boolean beforeInvocation() default false;
}
