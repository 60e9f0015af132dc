package com.android.volley.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field stored in a table column. isId makes it the primary key; autoGen lets SQLite
 * number an int or long key (a saved entity gets the new number back).
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name();

    boolean isId() default false;

    /**
     * Ignored unless isId is set too and the field is an int, Integer, long or Long.
     */
    boolean autoGen() default false;
}
