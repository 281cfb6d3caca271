/*
 * Formats an AspectJ join point's signature as a short readable string for log lines.
 */
package com.garvonix.aop.utils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.reflect.CodeSignature;

/**
 * Helpers for the aspects' log lines.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * The advised method as "Type.name(ParamType, ...)", e.g. "SplashPageActivity.a(Boolean)".
     */
    public static String getMethodDescribeInfo(JoinPoint joinPoint) {
        Signature signature = joinPoint.getSignature();
        StringBuilder builder = new StringBuilder();
        builder.append(signature.getDeclaringType().getSimpleName())
                .append('.')
                .append(signature.getName())
                .append('(');
        // Only code signatures, of methods and constructors, carry parameter types; any other
        // signature prints with empty parentheses.
        if (signature instanceof CodeSignature) {
            Class<?>[] types = ((CodeSignature) signature).getParameterTypes();
            for (int i = 0; i < types.length; i++) {
                if (i > 0) {
                    builder.append(", ");
                }
                // Simple names drop the package, so two types with the same name look alike; an
                // array shows as, e.g., String[].
                builder.append(types[i].getSimpleName());
            }
        }
        return builder.append(')').toString();
    }
}
