/*
 * Marks a class field as a network parameter mapped to field_name, with required defaulting to
 * false; the annotation is readable by reflection at runtime.
 */
package com.netease.pangu.tysite.lib.network.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标识网络参数
 * 该注解只能加在属性上
 * field_name:该属性的映射文本字段
 * required：是否必需,默认为false
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RestParam {
    String field_name() default "";
    boolean required() default false;
}
