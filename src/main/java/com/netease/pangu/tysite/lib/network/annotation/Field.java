/*
 * Marks a service method parameter whose value is sent under the key given by value; encoded
 * defaults to false, and the annotation is kept at runtime for reflection.
 */
package com.netease.pangu.tysite.lib.network.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标识网络参数
 * 该注解只能加在参数上
 * value:该参数的映射文本字段
 * encoded：默认为false
 */
@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Field {
     String value();
     boolean encoded() default false;
}
