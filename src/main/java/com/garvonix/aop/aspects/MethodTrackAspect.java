/*
 * Times a matched method and logs the duration at error level, tagged with the declaring class's
 * simple name, only while FAOP.isDebug is true. It matches methods annotated with @MethodTrack and
 * non-synthetic methods of classes annotated with it. A method-level @MethodTrack whose enable()
 * is false turns timing off for that method. A new TraceUtils is started before proceed and
 * stopped after it, and buildLogMessage formats its elapsed time.
 */
package com.garvonix.aop.aspects;

import android.text.TextUtils;
import android.util.Log;

import com.garvonix.aop.FAOP;
import com.garvonix.aop.annotation.MethodTrack;
import com.garvonix.aop.utils.TraceUtils;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;

@Aspect
public class MethodTrackAspect {

    private static final String TAG = "MethodTrackAspect";
    /**
     * buildLogMessage divides by this value to get the millisecond part and takes the remainder as
     * the nanosecond part of the elapsed time.
     */
    private static final int nanosPerMilli = 1000 * 1000;

    @Pointcut(value = "execution(@com.garvonix.aop.annotation.MethodTrack * *(..))" +
            " || methodInsideAnnotatedType()")
    public void executionMethodTrack() {
    }

    @Around(value = "executionMethodTrack()")
    public Object aroundJoinPoint(ProceedingJoinPoint joinPoint) throws Throwable {
        if (!FAOP.isDebug) {
            return joinPoint.proceed();
        }
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        // Only the method's own annotation is read. A method matched through an annotated class
        // gets null here and is still timed.
        MethodTrack methodTrack =
                methodSignature.getMethod().getAnnotation(MethodTrack.class);
        if (null != methodTrack) {
            if (!methodTrack.enable()) {
                return joinPoint.proceed();
            }
        }
        String fileName = methodSignature.getDeclaringType().getSimpleName();
        String methodName = methodSignature.getName();
        TraceUtils traceUtils = new TraceUtils();
        traceUtils.start();
        Object result = joinPoint.proceed();
        traceUtils.stop();
        String className = fileName;
        // getSimpleName returns an empty string for an anonymous class, so a fixed tag replaces
        // it.
        if (TextUtils.isEmpty(fileName)) {
            className = "Anonymous class";
        }
        Log.e(className, buildLogMessage(methodName, traceUtils.getElapsedTime()));
        return result;
    }

    /*匹配方法内*/
    @Pointcut(value = "execution(!synthetic * *(..)) && withinAnnotatedClass()")
    public void methodInsideAnnotatedType() {
    }

    /*匹配类中*/
    @Pointcut(value = "within(@com.garvonix.aop.annotation.MethodTrack *)")
    public void withinAnnotatedClass() {
    }

    private static String buildLogMessage(String methodName, long methodDuration) {
        String durationInMilliseconds;

        // Example: 25,000,000 logs "take 25 ms", 3,500,000 logs "take 3ms 500000ns", and 800,000
        // logs "take 800000ns". Below one million the remainder equals the whole value, and
        // exactly 10,000,000 falls into the second branch.
        if (methodDuration > 10000000) {
            durationInMilliseconds = String.format("%s() take %d ms", methodName, methodDuration / nanosPerMilli);
        } else if (methodDuration > 1000000) {
            durationInMilliseconds = String.format("%s() take %dms %dns", methodName, methodDuration / nanosPerMilli,
                    methodDuration % nanosPerMilli);
        } else {
            durationInMilliseconds = String.format("%s() take %dns", methodName, methodDuration % nanosPerMilli);
        }
        return durationInMilliseconds;
    }
}
