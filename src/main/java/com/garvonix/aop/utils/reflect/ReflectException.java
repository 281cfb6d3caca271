package com.garvonix.aop.utils.reflect;

/**
 * A reflective call that could not be made, or that threw.
 */
public class ReflectException extends RuntimeException {

    public ReflectException(String message) {
        super(message);
    }

    public ReflectException(String message, Throwable cause) {
        super(message, cause);
    }
}
