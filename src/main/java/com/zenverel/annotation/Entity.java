package com.zenverel.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose instances CoreData stores, one row each, in its own table.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Entity {
    /**
     * The table name; empty means the class's simple name.
     */
    String tableName() default "";

    /**
     * The primary key column, for an entity whose key field carries no {@link PrimaryKey} (for instance a
     * column renamed through {@link ColumnInfo}). Empty means the {@link PrimaryKey} field.
     */
    String primaryKey() default "";
}
