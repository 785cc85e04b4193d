/*
 * Describes one service interface method: it is built once from the method's annotations and then
 * turns each call's arguments into a NetworkParams.Builder. Builder.build reads the method
 * annotations for the HTTP verb, path and timeouts. It then makes one ParameterHandler per
 * parameter from that parameter's Field or Obj annotation. assembleParameters pairs the arguments
 * with those handlers by position and appends each argument under its handler's key. It then
 * copies the HTTP method onto the builder, and copies the three timeouts only when a TimeOut
 * annotation was present.
 */
package com.netease.pangu.tysite.lib.network;

import com.netease.pangu.tysite.lib.network.annotation.Field;
import com.netease.pangu.tysite.lib.network.annotation.GET;
import com.netease.pangu.tysite.lib.network.annotation.Obj;
import com.netease.pangu.tysite.lib.network.annotation.POST;
import com.netease.pangu.tysite.lib.network.annotation.PUT;
import com.netease.pangu.tysite.lib.network.annotation.TimeOut;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

final class ServiceMethod<T> {
    private String url;
    private HttpMethod httpMethod = HttpMethod.POST;
    private ParameterHandler[] parameterHandlers;

    private int readTimeOut;
    private int writeTimeOut;
    private int connectTimeOut;
    /**
     * True only when the method had a TimeOut annotation; otherwise the three timeouts stay 0 and
     * are not passed on.
     */
    private boolean isTimeoutSettled = false;

    private ServiceMethod(Builder<T> builder) {
        this.url = builder.url;
        this.httpMethod = builder.httpMethod;
        this.parameterHandlers = builder.parameterHandlers;

        this.isTimeoutSettled = builder.isTimeoutSettled;
        this.readTimeOut = builder.readTimeOut;
        this.writeTimeOut = builder.writeTimeOut;
        this.connectTimeOut = builder.connectTimeOut;
    }

    String getUrl() {
        return url;
    }


    NetworkParams.Builder assembleParameters(Object... args){
        int argumentCount = args != null ? args.length : 0;

        NetworkParams.Builder argJsonBuilder = NetworkParams.obtainBuilder();

        // The arguments must match the parameter count exactly; a null args array counts as zero,
        // so it passes only for a method without parameters.
        if (argumentCount != parameterHandlers.length) {
            throw new IllegalArgumentException(
                    "the parameter should be the field count");
        }
        for (int p = 0; p < argumentCount; p++) {
            ParameterHandler handler = parameterHandlers[p];
            // A parameter without a Field or Obj annotation has a null handler, and its argument
            // is dropped.
            if (handler != null) {
                // Only the handler's key is used here, not its apply; the raw argument is appended
                // under that key, which is null for an Obj handler.
                argJsonBuilder.append(handler.getPrimaryKey(), args[p]);
            }

        }

        argJsonBuilder.setHttpMethod(httpMethod);

        if(isTimeoutSettled){
            argJsonBuilder.setWriteTimeOut(writeTimeOut);
            argJsonBuilder.setReadTimeOut(readTimeOut);
            argJsonBuilder.setConnectTimeOut(connectTimeOut);
        }

        return argJsonBuilder;
    }


    /**
     * Maps each of the eight primitive classes to its wrapper, e.g. int.class to Integer.class;
     * any other type, void.class included, is returned unchanged.
     */
    static Class<?> boxIfPrimitive(Class<?> type) {
        if (boolean.class == type) return Boolean.class;
        if (byte.class == type) return Byte.class;
        if (char.class == type) return Character.class;
        if (double.class == type) return Double.class;
        if (float.class == type) return Float.class;
        if (int.class == type) return Integer.class;
        if (long.class == type) return Long.class;
        if (short.class == type) return Short.class;
        return type;
    }

    /**
     * Captures a method's annotations on construction; build parses them, and calling build twice
     * on a builder whose method has a verb annotation throws, because httpMethod is already set by
     * the first pass.
     */
    static final class Builder<T> {
        private final Annotation[] methodAnnotations;
        private final Annotation[][] parameterAnnotationsArray;
        private String url;
        private HttpMethod httpMethod;
        private ParameterHandler<?>[] parameterHandlers;

        private int readTimeOut;
        private int writeTimeOut;
        private int connectTimeOut;
        private boolean isTimeoutSettled = false;

        public Builder(Method method) {
            this.methodAnnotations = method.getAnnotations();
            this.parameterAnnotationsArray = method.getParameterAnnotations();
        }

        public ServiceMethod build() {

            for (Annotation annotation : methodAnnotations) {
                parseMethodAnnotation(annotation);
            }

            // getParameterAnnotations gives one array per parameter, so parameterCount equals the
            // method's parameter count and the handlers line up with argument positions.
            int parameterCount = parameterAnnotationsArray == null ? 0 : parameterAnnotationsArray.length;
            parameterHandlers = new ParameterHandler<?>[parameterCount];

            for (int p = 0; p < parameterCount; p++) {
                Annotation[] parameterAnnotations = parameterAnnotationsArray[p];
                parameterHandlers[p] = this.parseParameter(parameterAnnotations);
            }

            return new ServiceMethod<>(this);
        }


        /**
         * Annotations other than GET, PUT, POST and TimeOut are ignored; a TimeOut with no values
         * set yields 20000 for each of the three timeouts from its defaults.
         */
        private void parseMethodAnnotation(Annotation annotation) {
            if (annotation == null) return;
            if (annotation instanceof GET) {
                this.parseHttpMethodAndPath(HttpMethod.GET,((GET) annotation).value());
            } else if (annotation instanceof PUT) {
                this.parseHttpMethodAndPath(HttpMethod.PUT ,((PUT) annotation).value());
            } else if (annotation instanceof POST) {

                this.parseHttpMethodAndPath(HttpMethod.POST ,((POST) annotation).value());
            }else if(annotation instanceof TimeOut){
                TimeOut timeOut = ((TimeOut)annotation);

                this.readTimeOut = timeOut.readTimeOut();
                this.writeTimeOut = timeOut.writeTimeOut();
                this.connectTimeOut = timeOut.connectTimeOut();
                isTimeoutSettled = true;
            }
        }

        /**
         * Only one verb is allowed per method, e.g. GET followed by POST throws an exception
         * naming both; an empty path leaves url as it was, so a verb without a value gives a null
         * url.
         */
        private void parseHttpMethodAndPath(HttpMethod method, String value) {
            if (this.httpMethod != null) {
                throw new IllegalArgumentException(
                        String.format("Only one HTTP method is allowed. Found: %s and %s.", this.httpMethod, method));
            }
            this.httpMethod = method;

            if (!value.isEmpty()) {
                this.url = value;
            }
        }


        /**
         * When several recognised annotations sit on one parameter, the last one in annotation
         * order wins; with none, the result is null.
         */
        private ParameterHandler<T> parseParameter(Annotation[] annotations) {
            ParameterHandler<T> result = null;

            for (Annotation annotation : annotations) {

                ParameterHandler<T> annotationAction = this.parseParameterAnnotation(annotation);
                if (annotationAction != null) {
                    result = annotationAction;
                }

            }
            return result;
        }

        private ParameterHandler<T> parseParameterAnnotation(Annotation annotation) {
            ParameterHandler<T> parameterHandler = null;
            if (annotation == null) return parameterHandler;


            if (annotation instanceof Field) {
                parameterHandler = new ParameterHandler.Field<T>(((Field) annotation).value());
            }else if(annotation instanceof Obj){
                parameterHandler = new ParameterHandler.Obj<T>();
            }
            return parameterHandler;

        }
    }
}
