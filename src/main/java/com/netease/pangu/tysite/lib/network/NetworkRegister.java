package com.netease.pangu.tysite.lib.network;

import com.netease.pangu.tysite.lib.network.converter.Converter;

import java.util.Map;

/**
 * NetworkEngine configurations
 */
public interface NetworkRegister {

    /**
     * getApiServer
     * @return String
     */
    String getApiServer();

    /**
     * getUserAgent
     * @return String
     */
    String getUserAgent();

    /**
     * custom headers
     * @return Map
     */
    Map<String, String> getHeader();

    /**
     * custom extra params
     * @return Map
     */
    Map<String, Object> getExtraParams();

    /**
     * Converter
     * @return Map
     */
    Map<Class<?>, Converter<?>> getConverters();
}
