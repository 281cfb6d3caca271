/*
 * Defers methods annotated with RxJavaDelay. When the annotation gives a positive delay, the call
 * is replaced by an RxJava timer that runs the original method once later, and the caller gets
 * null right away. The timer's Disposable is kept in the shared DisposableMap under the annotation
 * key, or under the method name when the key is empty, so that pending runs can be found and
 * cancelled. A run that completes takes its own Disposable back out. A delay of zero or less runs
 * the method at once and returns its result.
 */
package com.garvonix.aop.aspects;

import android.text.TextUtils;

import com.garvonix.aop.annotation.RxJavaDelay;
import com.garvonix.aop.utils.DisposableMap;
import com.garvonix.aop.utils.RxJavaHelper;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class RxJavaDelayAspect {
    private static final String POINTCUT_METHOD =
            "execution(@com.garvonix.aop.annotation.RxJavaDelay * *(..))";
    private static final String TAG              = "RxJavaDelayAspect";

    @Pointcut("execution(!synthetic * *(..)) && withinAnnotatedClass()")
    public void methodInsideAnnotatedType() {
    }

    @Pointcut("execution(@com.garvonix.aop.annotation.RxJavaDelay * *(..)) || methodInsideAnnotatedType()")
    public void onDelayMethod() {
    }

    @Pointcut("within(@com.garvonix.aop.annotation.RxJavaDelay *)")
    public void withinAnnotatedClass() {
    }

    @Around("onDelayMethod() && @annotation(delay)")
    public Object onDelayMethod(final ProceedingJoinPoint joinPoint, final RxJavaDelay delay) throws Throwable {
        String key = delay.key();
        if (TextUtils.isEmpty(key)) {
            key = joinPoint.getSignature().getName();
        }
        long delayTime = delay.delay();
        boolean asyn = delay.asyn();
        int priority = delay.priority();
        TimeUnit timeUnit = delay.timeUnit();
        Object obj = null;
        // Example: a delay of 500 with milliseconds returns null now and runs the body once the
        // timer fires, about half a second later; the body's own return value is dropped.
        if (delayTime > 0) {
            final String finalKey = key;
            Scheduler scheduler = RxJavaHelper.scheduler(priority);

            // A one-slot array lets the callback reach the Disposable that subscribe returns,
            // since a local variable assigned afterwards cannot be captured.
            final Disposable[] disposable = new Disposable[1];
            disposable[0] = Observable.timer(delayTime, timeUnit)
                    .subscribeOn(scheduler)
                    .observeOn(!asyn ? AndroidSchedulers.mainThread() : scheduler)
                    .subscribe(new Consumer<Long>() {

                        @Override
                        public void accept(Long aLong) throws Exception {
                            try {
                                joinPoint.proceed();
                                // This run leaves the key's entry only after it did not throw;
                                // other runs pending under the key stay there.
                                DisposableMap.get().remove(finalKey, disposable[0]);
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                    });
            // Added under the key, beside any run still pending there, so each pending run can be
            // looked up and disposed before it fires.
            DisposableMap.get().add(key, disposable[0]);
        } else {
            obj = joinPoint.proceed();
        }
        return obj;
    }

}
