/*
 * Logs a matched method's name and arguments before it runs, and its name and result after it
 * returns. Logging happens only while FAOP.isDebug is true. onMethod matches methods carrying
 * @MethodLog and non-synthetic methods of classes annotated with it. The advice also binds the
 * @MethodLog found on the executed method itself.
 */
package com.garvonix.aop.aspects;

import android.util.Log;

import com.garvonix.aop.FAOP;
import com.garvonix.aop.annotation.MethodLog;

import java.util.Arrays;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;

@Aspect
public class MethodLogAspect {
    private static final String TAG = "MethodLogAspect";

    @Pointcut(value = "execution(@com.garvonix.aop.annotation.MethodLog * *(..))" +
            " || methodInsideAnnotatedType()")
    public void onMethod() {
    }

    @Around(value = "onMethod() && @annotation(log)")
    public Object aroundJoinPoint(ProceedingJoinPoint joinPoint, MethodLog log) throws Throwable {
        // With debug off, the original call runs untouched and its value is handed back, so the
        // only cost is this check.
        if (!FAOP.isDebug) {
            return joinPoint.proceed();
        }
        // Before method執行前
        Log.d(TAG, joinPoint.getSignature().getName() + " Args : "
                + ((joinPoint.getArgs() != null) ? Arrays.deepToString(joinPoint.getArgs()) : ""));

        // An exception from the method propagates out of proceed, so a failing call logs its
        // arguments but no "Result" line.
        Object result = joinPoint.proceed();
        // After   method執行後
        // Return
        String type = ((MethodSignature) joinPoint.getSignature()).getReturnType().toString();
        // A void method's declared return type prints as "void", so the word is logged instead of
        // the null that proceed returns.
        Log.d(TAG, joinPoint.getSignature().getName() + " Result : "
                + (("void".equalsIgnoreCase(type)) ? "void" : result));
        return result;
    }

    /*匹配方法内*/
    @Pointcut(value = "execution(!synthetic * *(..)) && withinAnnotatedClass()")
    public void methodInsideAnnotatedType() {
    }

    /*匹配类中*/
    @Pointcut(value = "within(@com.garvonix.aop.annotation.MethodLog *)")
    public void withinAnnotatedClass() {
    }
}
