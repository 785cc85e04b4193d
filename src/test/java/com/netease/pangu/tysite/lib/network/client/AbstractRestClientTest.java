/*
 * Builds an okhttp Request through BaseRestClient.createHttpRequest for a GET and checks the url,
 * the User-Agent and caller headers, and the Host header.
 */
package com.netease.pangu.tysite.lib.network.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.netease.pangu.tysite.lib.network.HttpMethod;
import com.netease.pangu.tysite.lib.network.NetworkParams;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbstractRestClientTest {
    @Test
    public void getRequestAppendsQuerySkipsBytesAndSetsHeaders() {
        BaseRestClient client = new BaseRestClient();
        Map<String, String> header = new HashMap<>();
        header.put("Accept", "text/plain");
        header.put("X-None", null);
        // The header map mixes a real value with a null one to show both are handled.
        client.setHeader(header);
        client.setUserAgent("ua\u00e9");
        NetworkParams params = NetworkParams.obtainBuilder().setHttpMethod(HttpMethod.GET)
                .append("a", 1).append("f", new byte[]{1}).build();

        // Params are appended after the url's own query, and the byte[] value is left out of the
        // GET query.
        Request req = client.createHttpRequest("http://h.example:81/p?k=v", params);
        assertEquals("http://h.example:81/p?k=v&a=1", req.url().toString());
        // The non-ASCII character is written as a backslash-u escape; okhttp rejects such
        // characters in header values.
        assertEquals("ua\\u00e9", req.header("User-Agent"));
        // a caller header replaces the default of the same name; null values are left out
        assertEquals("[text/plain]", req.headers("Accept").toString());
        assertNull(req.header("X-None"));
        // Host keeps the port because it is not the default 80.
        assertEquals("h.example:81", req.header("Host"));
    }
}
