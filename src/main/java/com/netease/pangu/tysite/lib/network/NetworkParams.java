/*
 * Describes one request: three timeouts, an HTTP method and a JSONObject of parameters, assembled
 * through the nested Builder. The Builder starts each timeout at 20000 and the method at POST, and
 * build hands its values to the private constructor. getRequestBody turns the parameters into a
 * multipart form body. Byte arrays are sent as binary file parts and every other value as text.
 */
package com.netease.pangu.tysite.lib.network;

import java.util.Iterator;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: NetworkParams
 */
public class NetworkParams {
    /**
     * MEDIA_TYPE_JSON
     */
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * MEDIA_TYPE_STREAM
     */
    private static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    /**
     * connectTimeOut
     */
    private int connectTimeOut;

    /**
     * readTimeOut
     */
    private int readTimeOut;

    /**
     * writeTimeOut
     */
    private int writeTimeOut;

    /**
     * httpMethod
     */
    private HttpMethod httpMethod;

    /**
     * jsonObject
     */
    private JSONObject jsonObject;

    /**
     * @Title: toString
     */
    @Override
    public String toString() {
        // Omits the parameters, so two requests that differ only in their values print the same.
        return "connectTimeOut:" + connectTimeOut + "；readTimeOut:" + readTimeOut + "；writeTimeOut:" + writeTimeOut
                + "；httpMethod:" + httpMethod + "；";
    }

    /**
     * obtainBuilder
     * @return Builder
     */
    public static Builder obtainBuilder() {
        // The public entry point, since the Builder constructor is package-private.
        return new Builder();
    }

    /**
     * @param builder Builder
     */
    private NetworkParams(Builder builder) {
        connectTimeOut = builder.connectTimeOut;
        readTimeOut = builder.readTimeOut;
        writeTimeOut = builder.writeTimeOut;
        httpMethod = builder.httpMethod;
        // The JSONObject is shared, not copied, so appending to the builder after build also
        // changes this object's parameters.
        jsonObject = builder.jsonObject;
    }

    /**
     * getRequestBody
     * @return RequestBody
     */
    public RequestBody getRequestBody() {

        // Multipart form data when there are parameters; an empty body otherwise.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // A null or empty parameter set gives a zero-length body with no media type instead of an
        // empty multipart body.
        if (null == jsonObject || jsonObject.length() == 0) {
            return RequestBody.create((MediaType) null, new byte[0]);
        }

        Iterator<?> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            try {
                // A byte[] becomes a file part that uses the key as both field name and file name,
                // typed application/octet-stream. Any other value is sent as String.valueOf, so
                // JSONObject.NULL is sent as the text "null".
                if (jsonObject.get(key) instanceof byte[]) {
                    byte[] v = (byte[]) jsonObject.get(key);
                    body.addFormDataPart(key, key, RequestBody.create(MEDIA_TYPE_STREAM, v));
                } else {
                    body.addFormDataPart(key, String.valueOf(jsonObject.get(key)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return body.build();
    }

    /**
     * getParams
     * @return JSONObject
     */
    public JSONObject getParams() {
        // Returns the live JSONObject, not a copy.
        return jsonObject;
    }

    /**
     * @return connectTimeOut
     */
    public int getConnectTimeOut() {
        return connectTimeOut;
    }

    /**
     * @return readTimeOut
     */
    public int getReadTimeOut() {
        return readTimeOut;
    }

    /**
     * @return writeTimeOut
     */
    public int getWriteTimeOut() {
        return writeTimeOut;
    }

    /**
     * @return httpMethod
     */
    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    /**
     * Each setter returns the same builder so calls can chain. None checks its argument, so zero,
     * negative or null values pass through to the built params.
     */
    public static class Builder {

        /**
         * DEFAULT_CONNECTION_TIMEOUT
         */
        public static final int DEFAULT_CONNECTION_TIMEOUT = 20000;

        /**
         * DEFAULT_READ_TIMEOUT
         */
        public static final int DEFAULT_READ_TIMEOUT = 20000;

        /**
         * DEFAULT_WRITE_TIMEOUT
         */
        public static final int DEFAULT_WRITE_TIMEOUT = 20000;

        /**
         * connectTimeOut
         */
        private int connectTimeOut = DEFAULT_CONNECTION_TIMEOUT;

        /**
         * readTimeOut
         */
        private int readTimeOut = DEFAULT_READ_TIMEOUT;

        /**
         * writeTimeOut
         */
        private int writeTimeOut = DEFAULT_WRITE_TIMEOUT;

        /**
         * httpMethod
         */
        private HttpMethod httpMethod = HttpMethod.POST;

        /**
         * jsonObject
         */
        private JSONObject jsonObject = new JSONObject();

        /**
         * Builder
         */
        Builder() {

        }

        /**
         * @param timeout int
         * @return Builder
         */
        public Builder setConnectTimeOut(int timeout) {
            this.connectTimeOut = timeout;
            return this;
        }

        /**
         * @param method HttpMethod
         * @return Builder
         */
        public Builder setHttpMethod(HttpMethod method) {
            this.httpMethod = method;
            return this;
        }

        /**
         * @param timeOut int
         * @return Builder
         */
        public Builder setReadTimeOut(int timeOut) {
            this.readTimeOut = timeOut;
            return this;
        }

        /**
         * @param timeOut int
         * @return Builder
         */
        public Builder setWriteTimeOut(int timeOut) {
            this.writeTimeOut = timeOut;
            return this;
        }

        /**
         * @param key String
         * @param value Object
         * @return Builder
         */
        public Builder append(String key, Object value) {
            try {
                // put replaces an existing value for the key, and with a null value it removes the
                // key. A JSONException, such as for a NaN double, is printed, and the builder is
                // returned without that entry.
                jsonObject.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * build
         * @return NetworkParams
         */
        public NetworkParams build() {
            // Can be called repeatedly; every result shares this builder's JSONObject.
            return new NetworkParams(this);
        }
    }

}
