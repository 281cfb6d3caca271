/*
 * Before a matched method runs, looks up the Disposable stored in DisposableMap under away.key(),
 * disposes it and removes the entry. It then lets the method proceed and returns its value. When
 * nothing is stored under the key, the method just runs.
 */
package com.garvonix.aop.aspects;

import android.util.Log;

import com.garvonix.aop.annotation.RxJavaAway;
import com.garvonix.aop.utils.DisposableMap;

import io.reactivex.disposables.Disposable;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class RxJavaAwayAspect {
    private static final String TAG = "RxJavaAwayAspect";
    private static final String POINTCUT_METHOD = "execution(@com.garvonix.aop.annotation.RxJavaAway * *(..))";

    @Pointcut(value = "execution(@com.garvonix.aop.annotation.RxJavaAway * *(..))" +
            " || methodInsideAnnotatedType()")
    public void onDelayAwayMethod() {
    }

    @Around(value = "onDelayAwayMethod() && @annotation(away)")
    public Object aroundJoinPoint(final ProceedingJoinPoint joinPoint, RxJavaAway away) throws Throwable {
        String task = away.key();
        Disposable disposable = DisposableMap.get().get(task);
        if (disposable != null) {
            disposable.dispose();
            // Removing the entry means a second call with the same key finds nothing and does not
            // dispose again.
            DisposableMap.get().remove(task);
            Log.d(TAG, "away success .....");
        }
        // Unlike the async aspect, this advice returns proceed's result, so the caller still
        // receives the method's value.
        return joinPoint.proceed();
    }

    /*匹配方法内*/
    @Pointcut(value = "execution(!synthetic * *(..)) && withinAnnotatedClass()")
    public void methodInsideAnnotatedType() {
    }

    /*匹配类中*/
    @Pointcut(value = "within(@com.garvonix.aop.annotation.RxJavaAway *)")
    public void withinAnnotatedClass() {
    }
}
