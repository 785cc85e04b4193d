package com.netease.pangu.tysite.lib.network.converter;

import com.netease.pangu.tysite.lib.network.BaseResult;

/**
 * Converter defines the behavior converting the raw response to the result target data according to your specific situation.
 */

public interface Converter<T> {
    /**
     * Convert raw response to pre-defined Object
     *
     * @param baseRs The result of network call.
     * @return The converted object.
     */
    T convert(BaseResult baseRs);
}
