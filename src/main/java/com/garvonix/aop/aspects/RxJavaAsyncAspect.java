/*
 * Runs a matched method on RxJava's io scheduler and returns to the caller without waiting,
 * discarding the method's return value. The resulting Disposable is stored in DisposableMap under
 * a task name, which RxJavaAwayAspect looks up by key to dispose it. The task name is
 * async.value() when that is not blank, otherwise "edtech_task".
 */
package com.garvonix.aop.aspects;

import android.util.Log;

import com.garvonix.aop.annotation.RxJavaAsync;
import com.garvonix.aop.utils.DisposableMap;
import com.garvonix.aop.utils.PreconditionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class RxJavaAsyncAspect {
    private static final String TAG = "AsyncRxJavaAspect";
    private static final String POINTCUT_METHOD = "execution(@com.garvonix.aop.annotation.RxJavaAsync * *(..))";

    @Pointcut(value = "execution(@com.garvonix.aop.annotation.RxJavaAsync * *(..))" +
            " || methodInsideAnnotatedType()")
    public void onAsyncMethod() {
    }

    @Around(value = "onAsyncMethod() && @annotation(async)")
    public void aroundJoinPoint(final ProceedingJoinPoint joinPoint, RxJavaAsync async) throws Throwable {
        Log.d(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXX ");
        final Disposable[] disposable = {null};
        disposable[0] = Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                // A failure in the method is printed and the stream completes normally. An error
                // would otherwise reach the bare subscribe(), which has no error handler and would
                // pass it to RxJava's global error handler.
                try {
                    joinPoint.proceed();
                    emitter.onComplete();
                } catch (Throwable e) {
                    e.printStackTrace();
                    // 执行出错时结束
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
        String task = "edtech_task";//默认任务
        String taskId = async.value();
        if (PreconditionUtils.isNotBlank(taskId)) {//如果设置了指定任务，按设置的任务注册
            task = taskId;
        }
        // The key stored here must equal the key() given to @RxJavaAway for that aspect to dispose
        // this task.
        DisposableMap.get().put(task, disposable[0]);
        Log.e(TAG, "task name " + task);
    }

    /*匹配方法内*/
    @Pointcut(value = "execution(!synthetic * *(..)) && withinAnnotatedClass()")
    public void methodInsideAnnotatedType() {
    }

    /*匹配类中*/
    @Pointcut(value = "within(@com.garvonix.aop.annotation.RxJavaAsync *)")
    public void withinAnnotatedClass() {
    }
}
