/*
 * AspectJ around-advice that runs methods marked @MainThread, or non-synthetic methods inside a
 * class marked with it, on the Android main thread. On the main looper the body runs inline and
 * its exceptions propagate; elsewhere it is posted to the AppExecutors main-thread executor, the
 * caller returns at once, and failures are only logged.
 */
package com.garvonix.aop.aspects;

import android.os.Looper;
import android.util.Log;

import com.garvonix.aop.utils.AppExecutors;
import com.garvonix.aop.utils.Utils;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * <p/>
 * Handle main thread to execute.
 */
@Aspect
public class MainThreadAspect {

    private static final String TAG = "MainThreadAspect";

    private static final String POINTCUT_METHOD =
            "execution(@com.garvonix.aop.annotation.MainThread * *(..))";

    @Pointcut(value = "execution(@com.garvonix.aop.annotation.MainThread * *(..)) || methodInsideAnnotatedType()")
    public void method() { // method pointcut
    }

    /**
     * !synthetic leaves out compiler-generated methods such as bridges and accessors.
     */
    @Pointcut("execution(!synthetic * *(..)) && withinAnnotatedClass()")
    public void methodInsideAnnotatedType() {
    }

    @Pointcut("within(@com.garvonix.aop.annotation.MainThread *)")
    public void withinAnnotatedClass() {
    }

    @Around(value = "method()")
    public void aroundJoinPoint(final ProceedingJoinPoint point) throws Throwable {
        Log.d(TAG, Utils.getMethodDescribeInfo(point) + " ⇢ [当前线程]:" + Thread.currentThread().getName() + "，正在切换到主线程！");
        // 判断是否在主线程
        if (Looper.getMainLooper() == Looper.myLooper()) {
            point.proceed();
        } else {
            Log.d(TAG, Utils.getMethodDescribeInfo(point) + " ⇢ [当前线程]:" + Thread.currentThread().getName() + "，正在切换到主线程！");
            AppExecutors.get().mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    // Runnable.run cannot throw checked Throwables, so errors are caught and
                    // logged here.
                    try {
                        point.proceed();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        Log.d(TAG, throwable.getMessage() == null ? "异常为空" : throwable.getMessage());
                    }
                }
            });
        }
    }
}
