/*
 * Marks a field to be set from the map key name(), or from the field's own name when that is
 * empty; required() makes a missing value an error.
 */
package com.zenvavan.utils.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD}) @Retention(RetentionPolicy.RUNTIME)
public @interface Parameter {
	boolean required() default false;
    String name() default "";
}
