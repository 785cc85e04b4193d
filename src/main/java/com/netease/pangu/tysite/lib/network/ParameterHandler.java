/*
 * Turns one argument of an annotated service method into entries of a JSONObject request body. A
 * Field handler puts the value under a fixed key. An Obj handler walks the value's class and each
 * superclass up to Object: it first puts every declared field carrying the Field annotation, then
 * invokes every such declared method that takes no parameters and puts its result. iterable() and
 * array() wrap a handler so that it is applied to each element in turn. Null values are skipped at
 * every level, so a null argument adds nothing.
 */
package com.netease.pangu.tysite.lib.network;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

abstract class ParameterHandler<T> {
    abstract void apply(JSONObject requestBuilder, T value);

    /**
     * Key under which ServiceMethod appends the raw argument; the base class returns null and only
     * Field overrides it.
     */
    String getPrimaryKey(){
        return null;
    }

    /**
     * Each element goes to the enclosing handler's apply, so a Field handler puts every element
     * under the same key and JSONObject.put keeps only the last one.
     */
    final ParameterHandler<Iterable<T>> iterable() {
        return new ParameterHandler<Iterable<T>>() {
            @Override void apply(JSONObject requestBuilder, Iterable<T> value) {
                if (value == null) return; // Skip null values.

                for (T element : value) {
                    ParameterHandler.this.apply(requestBuilder, element);
                }
            }
        };
    }

    /**
     * Like iterable() but for a Java array of any component type, primitives included; Array.get
     * boxes each element before the unchecked cast, and a non-array value makes Array.getLength
     * throw IllegalArgumentException.
     */
    final ParameterHandler<Object> array() {
        return new ParameterHandler<Object>() {
            @Override void apply(JSONObject requestBuilder, Object value) {
                if (value == null) return; // Skip null values.

                for (int i = 0, size = Array.getLength(value); i < size; i++) {
                    //noinspection unchecked
                    ParameterHandler.this.apply(requestBuilder, (T) Array.get(value, i));
                }
            }
        };
    }

    /**
     * Handler for a parameter carrying the Field annotation, keyed by that annotation's value.
     */
    static final class Field<T> extends ParameterHandler<T> {
        private final String name;

        Field(String name) {
            this.name = name;
        }

        @Override void apply(JSONObject requestBuilder, T value) {
            if (value == null) return; // Skip null values.
            // A failed put is reported to the caller as an IllegalArgumentException.
            try {
                requestBuilder.put(name,value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        String getPrimaryKey() {
            return name;
        }
    }

    /**
     * Fields are put before methods, so when a field and a getter share a key, the method's value
     * is put last and kept.
     */
    static final class Obj<T> extends ParameterHandler<T> {
        @Override
        void apply(JSONObject requestBuilder, T value) {
            if (value == null) return; // Skip null values.
            if(requestBuilder == null) requestBuilder = new JSONObject();
            java.lang.reflect.Field[] fields;
            Class<?> clazz = value.getClass();
            // Subclass members are visited before superclass members, so on a shared key the
            // superclass value overwrites the subclass one.
            while(clazz != Object.class){
                fields = clazz.getDeclaredFields();
                if(fields != null && fields.length != 0) {
                    for(java.lang.reflect.Field field : fields){
                        parameterFields(value,requestBuilder,field);
                    }
                }
                clazz = clazz.getSuperclass();
            }

            clazz = value.getClass();
            while(clazz != Object.class){
                Method methods[] = clazz.getDeclaredMethods();
                if(methods != null && methods.length != 0) {
                    for(Method method : methods){
                        parameterMethod(value,requestBuilder,method);
                    }
                }
                clazz = clazz.getSuperclass();
            }
        }
    }



    /**
     * 解析字段注解
     */
    private static  <T> void parameterFields(T instance, JSONObject requestBuilder,java.lang.reflect.Field field) {

            // Private fields must be made accessible before field.get can read them.
            field.setAccessible(true);

            try {
                com.netease.pangu.tysite.lib.network.annotation.Field fieldAnnotation = field.getAnnotation(com.netease.pangu.tysite.lib.network.annotation.Field.class);
                if(fieldAnnotation != null){
                    Object value = field.get(instance);
                    if(value != null){
                        try {
                            requestBuilder.put(fieldAnnotation.value(),value);
                        } catch (JSONException e) {
                            // A failed put is only logged and the remaining fields are still
                            // processed, unlike Field.apply which throws.
                            e.printStackTrace();
                        }

                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

    }

    private static  <T> void parameterMethod(T instance, JSONObject requestBuilder,Method method) {
        //带参数的方法不允许使用Field注解
        Annotation annotations[] = method.getAnnotations();
        if(annotations == null) return;
        for(Annotation annotation : annotations){

        if(annotation == null || !(annotation instanceof com.netease.pangu.tysite.lib.network.annotation.Field)) continue;
        // A method with parameters cannot be invoked without arguments, so carrying the Field
        // annotation on one aborts with IllegalArgumentException.
        if(method.getParameterTypes() != null && method.getParameterTypes().length > 0) throw  new IllegalArgumentException("do not annotation field on method that has parameters");
        try {

               Object value = method.invoke(instance);
               // A null result returns at once, which also skips any later annotations on this
               // method.
               if(value == null) return;
               requestBuilder.put(((com.netease.pangu.tysite.lib.network.annotation.Field) annotation).value(),value);

        } catch (IllegalAccessException | InvocationTargetException | JSONException e) {
            // Reflection and JSON failures propagate out of Obj.apply as IllegalArgumentException,
            // ending the whole expansion.
            throw new IllegalArgumentException(e);
        } }
    }

}
