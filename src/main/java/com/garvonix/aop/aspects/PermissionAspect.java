/*
 * Wraps a matched method in a runtime permission request built from its bound @Permission
 * annotation. Before Android M, or when no target instance, Context or annotation is available,
 * the method just runs. Otherwise AopPermissionActivity.PermissionRequest receives the Context,
 * the annotation and a callback. The method runs only from permissionGranted. The other three
 * outcomes search the target object for handlers annotated with @PermissionMiss,
 * @PermissionNoAskDenied or @PermissionDenied and invoke them reflectively. The advice returns
 * nothing, so any value the intercepted method returns is discarded.
 */
package com.garvonix.aop.aspects;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.garvonix.aop.annotation.Permission;
import com.garvonix.aop.annotation.PermissionDenied;
import com.garvonix.aop.annotation.PermissionMiss;
import com.garvonix.aop.annotation.PermissionNoAskDenied;
import com.garvonix.aop.utils.ContextUtils;
import com.garvonix.aop.utils.permission.AopPermissionActivity;
import com.garvonix.aop.utils.permission.IPermission;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class PermissionAspect {

    @Pointcut(value = "execution(@com.garvonix.aop.annotation.Permission * *(..))" +
            " || methodInsideAnnotatedType()")
    public void onPermissionMethod() {
    }

    @Around(value = "onPermissionMethod() && @annotation(permission)")
    public void aroundJoinPoint(final ProceedingJoinPoint joinPoint, final Permission permission) throws Throwable {
        // Below API 23 there is no runtime permission request, so the method runs at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            joinPoint.proceed();
            return;
        }
        if (null == joinPoint) {
            Log.d("PermissionAspect", "==========joinPoint is null==========");
            return;
        }
        // getTarget is null for a static method, so there is no instance to search for handlers
        // and the method runs directly.
        final Object o = joinPoint.getTarget();
        if (null == o) {
            Log.d("PermissionAspect", "==========object is null==========");
            joinPoint.proceed();
            return;
        }
        final Context context = ContextUtils.getContext(joinPoint.getTarget());
        // If no Context can be resolved or no annotation was bound, the request is skipped and the
        // method simply runs.
        if (null == context || null == permission) {
            Log.d("PermissionAspect", "==========context is null==========");
            joinPoint.proceed();
            return;
        }
        // In the three non-granted outcomes the intercepted method is never called. The target is
        // told through its annotated handler methods instead.
        AopPermissionActivity.PermissionRequest(context, permission, new IPermission() {
            @Override
            public void permissionGranted() {
                try {
                    joinPoint.proceed();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            @Override
            public void missPermission(List<String> permissions) {
                Class<?> clazz = o.getClass();
                // getMethods gives public methods, including inherited ones, and
                // getDeclaredMethods gives every method declared on the class itself, including
                // private ones. Combined, they cover private handlers and inherited public ones.
                Method[] declaredMethods = clazz.getMethods();
                Method[] declaredMethods1 = clazz.getDeclaredMethods();
                Method[] methods = new Method[declaredMethods1.length + declaredMethods.length];
                System.arraycopy(declaredMethods, 0, methods, 0, declaredMethods.length);
                System.arraycopy(declaredMethods1, 0, methods, declaredMethods.length, declaredMethods1.length);
                if (methods.length == 0) {
                    return;
                }
                // Public methods declared on the class appear in both arrays. The LinkedHashSet
                // drops those duplicates while keeping order, so each handler is invoked once.
                for (Method method : new LinkedHashSet<>(Arrays.asList(methods))) {
                    if (method.isAnnotationPresent(PermissionMiss.class)) {
                        // Needed so that private or otherwise inaccessible handler methods can be
                        // invoked.
                        method.setAccessible(true);
                        // A @PermissionMiss handler takes exactly one parameter, the list of
                        // missing permissions. Meeting a handler with any other count ends the
                        // whole scan, so later handlers are not called.
                        if (method.getParameterTypes().length != 1) {
                            return;
                        }
                        PermissionMiss annotation = method.getAnnotation(PermissionMiss.class);
                        if (annotation == null) {
                            return;
                        }
                        try {
                            // Exceptions thrown inside a handler arrive wrapped in
                            // InvocationTargetException and are only printed.
                            method.invoke(o, permissions);
                        } catch (IllegalAccessException | InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void permissionNoAskDenied(int requestCode, List<String> permissions) {
                Class<?> clazz = o.getClass();
                Method[] declaredMethods = clazz.getMethods();
                Method[] declaredMethods1 = clazz.getDeclaredMethods();
                Method[] methods = new Method[declaredMethods1.length + declaredMethods.length];
                System.arraycopy(declaredMethods, 0, methods, 0, declaredMethods.length);
                System.arraycopy(declaredMethods1, 0, methods, declaredMethods.length, declaredMethods1.length);
                if (methods.length == 0) {
                    return;
                }
                for (Method method : new LinkedHashSet<>(Arrays.asList(methods))) {
                    if (method.isAnnotationPresent(PermissionNoAskDenied.class)) {
                        method.setAccessible(true);
                        // A @PermissionNoAskDenied handler takes two parameters, the request code
                        // then the permission list. Any other count stops the scan.
                        if (method.getParameterTypes().length != 2) {
                            return;
                        }
                        PermissionNoAskDenied annotation = method.getAnnotation(PermissionNoAskDenied.class);
                        if (annotation == null) {
                            return;
                        }
                        try {
                            method.invoke(o, requestCode, permissions);
                        } catch (IllegalAccessException | InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void permissionDenied(int requestCode, List<String> permissions) {
                Class<?> clazz = o.getClass();
                Method[] declaredMethods = clazz.getMethods();
                Method[] declaredMethods1 = clazz.getDeclaredMethods();
                Method[] methods = new Method[declaredMethods1.length + declaredMethods.length];
                System.arraycopy(declaredMethods, 0, methods, 0, declaredMethods.length);
                System.arraycopy(declaredMethods1, 0, methods, declaredMethods.length, declaredMethods1.length);
                if (methods.length == 0) {
                    return;
                }
                for (Method method : new LinkedHashSet<>(Arrays.asList(methods))) {
                    if (method.isAnnotationPresent(PermissionDenied.class)) {
                        method.setAccessible(true);
                        // A @PermissionDenied handler takes the same two parameters, request code
                        // then permission list. Any other count stops the scan.
                        if (method.getParameterTypes().length != 2) {
                            return;
                        }
                        PermissionDenied annotation = method.getAnnotation(PermissionDenied.class);
                        if (annotation == null) {
                            return;
                        }
                        try {
                            method.invoke(o, requestCode, permissions);
                        } catch (IllegalAccessException | InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

    }

    /*---------------------------------------切入点----------------------------------------*/

    /*匹配方法内*/
    @Pointcut(value = "execution(!synthetic * *(..)) && withinAnnotatedClass()")
    public void methodInsideAnnotatedType() {
    }

    /*匹配类中*/
    @Pointcut(value = "within(@com.garvonix.aop.annotation.Permission *)")
    public void withinAnnotatedClass() {
    }
}
