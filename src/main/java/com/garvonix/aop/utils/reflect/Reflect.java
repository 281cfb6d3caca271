/*
 * Wraps one object so that a method can be found by name and argument values and invoked
 * reflectively. call looks the method up with findMethod, which walks the class and then its
 * superclasses and takes the first declared method whose name matches and whose parameters accept
 * the arguments, as judged by accepts. wrap lets boxed arguments match primitive parameters. A
 * missing object or method, a denied access and an exception thrown by the invoked method all
 * surface as ReflectException.
 */
package com.garvonix.aop.utils.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls methods of an object by name, as the annotations name them.
 */
public class Reflect {

    /**
     * The target; when it is null every call throws before any lookup.
     */
    private final Object object;

    private Reflect(Object object) {
        this.object = object;
    }

    public static Reflect on(Object object) {
        return new Reflect(object);
    }

    /**
     * Calls the method called name that takes args, declared by the object's class or a
     * superclass, whatever its visibility.
     *
     * @return what the method returned, null for void
     * @throws ReflectException when there is no such method, or when it throws
     */
    public Object call(String name, Object... args) throws ReflectException {
        if (object == null) {
            throw new ReflectException("no object to call " + name + " on");
        }
        Method method = findMethod(object.getClass(), name, args);
        if (method == null) {
            throw new ReflectException("no method " + name + " on " + object.getClass().getName());
        }
        try {
            // Lets private and protected methods, including those declared by a superclass, be
            // invoked.
            method.setAccessible(true);
            return method.invoke(object, args);
        } catch (IllegalAccessException e) {
            throw new ReflectException("cannot access " + name, e);
        } catch (InvocationTargetException e) {
            // The method's own exception becomes the cause, unwrapped from
            // InvocationTargetException.
            throw new ReflectException(name + " threw", e.getCause());
        }
    }

    private static Method findMethod(Class<?> type, String name, Object[] args) {
        // Subclass declarations are checked before superclass ones; within a class the unspecified
        // order of getDeclaredMethods decides which of two accepting overloads is returned.
        for (Class<?> t = type; t != null; t = t.getSuperclass()) {
            for (Method method : t.getDeclaredMethods()) {
                if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
                    return method;
                }
            }
        }
        return null;
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // A null argument fits any reference parameter but no primitive one, since invoke
            // cannot unbox null.
            if (args[i] == null) {
                if (types[i].isPrimitive()) {
                    return false;
                }
            } else if (!wrap(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == byte.class) {
            return Byte.class;
        } else if (type == char.class) {
            return Character.class;
        }
        // Only void.class can reach this line.
        return Void.class;
    }
}
