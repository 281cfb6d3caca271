package com.garvonix.aop.callback;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * Decides, for each method annotated with Intercept, whether the call goes on. Set it with
 * FAOP.setInterceptor.
 */
public interface Interceptor {
    /**
     * @param type      the Intercept annotation's value, e.g. "storage"
     * @param joinPoint the held call; an interceptor that stops it may proceed it later itself
     * @return true to stop the call, false to let it run now
     */
    boolean intercept(String type, ProceedingJoinPoint joinPoint);
}
