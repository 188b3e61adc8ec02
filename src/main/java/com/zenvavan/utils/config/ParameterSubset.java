/*
 * Marks a Map field to receive the entries whose keys start with prefix(), with the prefix and one
 * separator character removed from each key.
 */
package com.zenvavan.utils.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD}) @Retention(RetentionPolicy.RUNTIME)
public @interface ParameterSubset {
    String prefix() default "";
}
