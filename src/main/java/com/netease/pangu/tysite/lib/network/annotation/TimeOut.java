package com.netease.pangu.tysite.lib.network.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Connect和Read和Write的超时时间
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TimeOut {
    /**
     *读取数据超时时间
     */
    int readTimeOut() default 20_000;
    /**
     *写入数据超时时间
     */
    int writeTimeOut() default 20_000;
    /**
     *连接超时时间
     */
    int connectTimeOut() default 20_000;
}
