/*
 * Runtime-retained field annotation holding a default string value for the field, readable through
 * reflection at runtime.
 */
package com.netease.pangu.tysite.utils.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JSONStrDefaultValue {
    public String value();
}
