/*
 * Turns a call to a RxJavaScheduled method into a repeating task: the call runs the method once
 * directly and starts an RxJava interval that runs it again on each tick. Each tick's run number
 * flows from the map step to the subscriber. When that number reaches count minus one, the
 * subscriber stops the interval, takes its Disposable out of the shared DisposableMap and calls
 * the named expiry method on the target. The Disposable is also stored under the key, or under the
 * method name when the key is empty, so the task can be cancelled from outside.
 */
package com.garvonix.aop.aspects;

import android.text.TextUtils;
import android.util.Log;

import com.garvonix.aop.annotation.RxJavaScheduled;
import com.garvonix.aop.utils.DisposableMap;
import com.garvonix.aop.utils.PreconditionUtils;
import com.garvonix.aop.utils.reflect.Reflect;
import com.garvonix.aop.utils.reflect.ReflectException;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class RxJavaScheduledAspect {
    private static final String POINTCUT_METHOD =
            "execution(@com.garvonix.aop.annotation.RxJavaScheduled * *(..))";
    private static final String TAG              = "RxJavaScheduledAspect";
    /**
     * Holds the Disposable of the most recent call on this aspect instance; each call overwrites
     * it.
     */
    Disposable disposable;


    @Around("onScheduledMethod() && @annotation(scheduled)")
    public Object aroundJoinPoint(final ProceedingJoinPoint joinPoint, final RxJavaScheduled scheduled)
            throws Throwable {
        String key = scheduled.key();
        if (TextUtils.isEmpty(key)) {
            key = joinPoint.getSignature().getName();
        }
        final String finalKey = key;
        long initialDelay = scheduled.initialDelay();
        long period = scheduled.interval();
        long count = scheduled.count();
        TimeUnit timeUnit = scheduled.timeUnit();
        String taskExpiredCallback = scheduled.taskExpiredCallback();

        // The method runs once right away (below); each tick runs it again and emits the run number.
        final Disposable[] holder = new Disposable[1];
        // The first tick waits initialDelay plus one period, and later ticks come one period
        // apart. For example, an initialDelay of 0 with an interval of 1 second gives ticks at 1
        // s, 2 s and so on.
        holder[0] = Observable.interval(initialDelay + period, period, timeUnit)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) throws Exception {
                        try {
                            joinPoint.proceed();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        // Tick 0 becomes run 1, tick 1 becomes run 2, and so on; exceptions from
                        // the body have already been printed and swallowed, so the count still
                        // advances.
                        return aLong + 1;
                    }
                }).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        Log.d(TAG, "count: " + aLong);
                        // Example: with a count of 3 the task stops at tick 1 (run 2), which gives
                        // three runs together with the direct one. A count of 1 or less never
                        // matches, since run numbers start at 1, so the ticks go on until the task
                        // is disposed from outside.
                        if (aLong == count - 1) {
                            // The holder is set only once subscribe returns, so an early tick can
                            // still see null here.
                            if (holder[0] != null) {
                                holder[0].dispose();
                            }
                            DisposableMap.get().remove(finalKey, holder[0]);
                            doTaskExpiredCallback(joinPoint, taskExpiredCallback);
                        }
                    }
                });
        disposable = holder[0];
        DisposableMap.get().add(key, holder[0]);
        return joinPoint.proceed();
    }

    /**
     * Calls the no-argument method named by the annotation on the advised object. A blank name
     * skips the call, and a failed reflective call is only logged.
     */
    final void doTaskExpiredCallback(ProceedingJoinPoint joinPoint, String taskExpiredCallback) {
        if (PreconditionUtils.isNotBlank(taskExpiredCallback)) {
            try {
                Reflect.on(joinPoint.getTarget()).call(taskExpiredCallback);
            } catch (ReflectException e) {
                e.printStackTrace();
                Log.e(TAG, "no method " + taskExpiredCallback);
            }
        }
    }

    @Pointcut("execution(!synthetic * *(..)) && withinAnnotatedClass()")
    public void methodInsideAnnotatedType() {
    }

    @Pointcut("execution(@com.garvonix.aop.annotation.RxJavaScheduled * *(..)) || methodInsideAnnotatedType()")
    public void onScheduledMethod() {
    }

    @Pointcut("within(@com.garvonix.aop.annotation.RxJavaScheduled *)")
    public void withinAnnotatedClass() {
    }

}
