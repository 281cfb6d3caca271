/*
 * AspectJ around-advice for methods and constructors marked @MethodHook and non-synthetic methods
 * of classes marked with it. It reads the annotation from the join point's signature, reflectively
 * calls the named before method on the target, proceeds with the original body, then calls the
 * named after method; a hook that cannot be called is logged and does not stop the body.
 */
package com.garvonix.aop.aspects;

import android.util.Log;

import com.garvonix.aop.annotation.MethodHook;
import com.garvonix.aop.utils.PreconditionUtils;
import com.garvonix.aop.utils.reflect.Reflect;
import com.garvonix.aop.utils.reflect.ReflectException;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.ConstructorSignature;
import org.aspectj.lang.reflect.MethodSignature;

/**
 *    方法插桩
 *
 */
@Aspect
public class MethodHookAspect {

    private static final String TAG = "MethodHookAspect";
    private final int ns = 1000000;

    @Pointcut(value = "execution(@com.garvonix.aop.annotation.MethodHook * *(..)) || methodInsideAnnotatedType()")
    public void method() { // method pointcut
    }

    @Pointcut(value = "execution(@com.garvonix.aop.annotation.MethodHook *.new(..))")
    public void constructor() {
    }

    @Around(value = "method()|| constructor()")
    public void aroundJoinPoint(final ProceedingJoinPoint point) throws Throwable {
        Signature signature = point.getSignature();
        MethodHook annotation;
        // 构造方法的签名不是 MethodSignature
        if (signature instanceof ConstructorSignature) {
            annotation = (MethodHook) ((ConstructorSignature) signature).getConstructor().getAnnotation(MethodHook.class);
        } else {
            annotation = ((MethodSignature) signature).getMethod().getAnnotation(MethodHook.class);
        }
        if (annotation == null) {
            return;
        }
        String beforeMethod = annotation.beforeMethod();
        String afterMethod = annotation.afterMethod();
        // Blank names skip the hook entirely, so either hook may be left unset.
        if (PreconditionUtils.isNotBlank(beforeMethod)) {
            try {
                // For a constructor execution the target is the object being built, so a before
                // hook sees it before the constructor body runs.
                Reflect.on(point.getTarget())
                        .call(beforeMethod);
            } catch (ReflectException e) {
                e.printStackTrace();
                Log.e(TAG, "no method " + beforeMethod);
            }
        }
        // If the body throws, the exception propagates and the after hook is not called.
        point.proceed();
        if (PreconditionUtils.isNotBlank(afterMethod)) {
            try {
                Reflect.on(point.getTarget())
                        .call(afterMethod);
            } catch (ReflectException e) {
                e.printStackTrace();
                Log.e(TAG, "no method " + afterMethod);
            }
        }
    }

    /**
     * !synthetic keeps compiler-generated methods out of the class-level match.
     */
    @Pointcut("execution(!synthetic * *(..)) && withinAnnotatedClass()")
    public void methodInsideAnnotatedType() {
    }

    @Pointcut("within(@com.garvonix.aop.annotation.MethodHook *)")
    public void withinAnnotatedClass() {
    }

}
