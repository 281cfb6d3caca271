package com.cybezo.ext.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that ViewBinder fills with the view of the given id. When text is set and the view
 * is a TextView, ViewBinder also sets that string resource as its text.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewBind {

    /**
     * The id of the view, looked up under the root passed to ViewBinder.
     */
    int id();

    /**
     * A string resource shown by the view when it is a TextView; 0 leaves the text alone.
     */
    int text() default 0;
}
