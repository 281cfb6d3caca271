package com.garvonix.aop.aspects;

import android.util.Log;

import com.garvonix.aop.FAOP;
import com.garvonix.aop.annotation.Intercept;
import com.garvonix.aop.callback.Interceptor;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 *    拦截请求，交给FAOP的拦截器决定是否继续执行
 *
 */
@Aspect
public class InterceptAspect {

    private static final String TAG = "InterceptAspect";

    @Pointcut(value = "execution(@com.garvonix.aop.annotation.Intercept * *(..))")
    public void method() { // method pointcut
    }

    @Pointcut(value = "execution(@com.garvonix.aop.annotation.Intercept *.new(..))")
    public void constructor() {
    }

    /**
     * With no interceptor set, or one that lets the call pass, the method runs at once. An
     * intercepted call does not run here, and the caller gets null.
     */
    @Around(value = "(method() || constructor()) && @annotation(intercept)")
    public Object doInterceptMethod(ProceedingJoinPoint joinPoint, Intercept intercept) throws Throwable {
        Interceptor interceptor = FAOP.getInterceptor();
        if (interceptor == null) {
            return joinPoint.proceed();
        }
        String type = intercept == null ? "" : intercept.value();
        if (interceptor.intercept(type, joinPoint)) {
            Log.d(TAG, joinPoint.getSignature().getName() + " intercepted, type: " + type);
            return null;
        }
        return joinPoint.proceed();
    }
}
