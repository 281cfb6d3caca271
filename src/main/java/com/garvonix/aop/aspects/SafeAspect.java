/*
 * Runs methods annotated with Safe inside a catch-all: any Throwable the method throws is logged
 * with the annotation's value and swallowed, and the caller gets null. If the annotation names a
 * callback, that method is invoked reflectively on the target with the Throwable as its argument.
 */
package com.garvonix.aop.aspects;

import android.util.Log;

import com.garvonix.aop.annotation.Safe;
import com.garvonix.aop.utils.PreconditionUtils;
import com.garvonix.aop.utils.reflect.Reflect;
import com.garvonix.aop.utils.reflect.ReflectException;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class SafeAspect {
    private static final String TAG = "SafeAspect";

    @Pointcut("execution(@com.garvonix.aop.annotation.Safe * *(..)) || methodInsideAnnotatedType()")
    public void method() {
    }

    @Pointcut("execution(!synthetic * *(..)) && withinAnnotatedClass()")
    public void methodInsideAnnotatedType() {
    }

    @Pointcut("within(@com.garvonix.aop.annotation.Safe *)")
    public void withinAnnotatedClass() {
    }

    @Around("method() && @annotation(safe)")
    public Object aroundJoinPoint(ProceedingJoinPoint joinPoint, Safe safe) throws Throwable {
        Object o = null;
        try {
            o = joinPoint.proceed();
            Log.e(TAG, "proceed ");
        } catch (Throwable t) {
            Log.d(TAG, safe.value());
            String callBack = safe.callBack();
            if (PreconditionUtils.isNotBlank(callBack)) {
                Log.e(TAG, callBack);
                try {
                    // A failed reflective call raises ReflectException, which is logged and not
                    // rethrown.
                    Reflect.on(joinPoint.getTarget()).call(callBack, t);
                } catch (ReflectException e) {
                    e.printStackTrace();
                    Log.e(TAG, "no method " + callBack);
                }
            }
        }
        // Holds the method's result on success, and null after a caught Throwable.
        return o;
    }

}
