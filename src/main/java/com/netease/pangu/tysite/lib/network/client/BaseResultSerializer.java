/*
 * Wraps an HTTP status code and the unparsed response body into a BaseResult without reading or
 * checking either.
 */
package com.netease.pangu.tysite.lib.network.client;

import com.netease.pangu.tysite.lib.network.BaseResult;

class BaseResultSerializer {

    static BaseResult convert(int statusCode, String rawResponse) {

        BaseResult result = new BaseResult();
        result.setRaw(rawResponse);
        result.setRawCode(statusCode);
        return result;
    }
}
