/*
 * Runtime-retained field annotation whose string value gives a JSON key name, readable through
 * reflection.
 */
package com.netease.pangu.tysite.utils.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JSONFieldName {
    public String value();
}
