/*
 * Checks how HttpResultConverter turns a raw response (HTTP status plus body text) into an
 * HttpResult. The second test checks the side effect on the cookie stored in LoginInfo.
 */
package com.netease.pangu.tysite.base.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.lib.network.BaseResult;
import com.netease.pangu.tysite.login.model.LoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpResultConverterTest {
    private final HttpResultConverter converter = new HttpResultConverter();

    /**
     * Builds the converter's input from a status code and a body, as the network layer would.
     */
    private HttpResult convert(int code, String raw) {
        BaseResult r = new BaseResult();
        r.setRawCode(code);
        r.setRaw(raw);
        return converter.convert(r);
    }

    @Test
    public void onlyStatus200ConvertsAndResCodeFallsBackToStatus() {
        assertNull(converter.convert(null));
        // A status other than 200 gives null, even when the body carries a resCode.
        assertNull(convert(500, "{\"resCode\":0}"));
        HttpResult r = convert(200, "{\"resReason\":\"ok\",\"data\":{\"a\":1}}");
        // With no resCode in the body, the result takes the status 200; the data object comes back
        // as its JSON text, and tyAvailable is true when the body does not mention it.
        assertEquals(200, r.resCode);
        assertEquals("ok", r.resReason);
        assertEquals("{\"a\":1}", r.data);
        assertTrue(r.tyAvailable);
        // An empty body still yields 200, but text that is not JSON yields 0.
        assertEquals(200, convert(200, "").resCode);
        assertEquals(0, convert(200, "not json").resCode);
    }

    @Test
    public void newCookieReplacesStoredOneUnlessNullText() {
        LoginInfo.getInstance().setUrsCookie("old");
        // " NULL " (padded, upper case) counts as no cookie, so the stored "old" stays.
        convert(200, "{\"newTycredidential\":\" NULL \"}");
        assertEquals("old", LoginInfo.getInstance().getUrsCookie());
        // A real value replaces the stored cookie, and tycredidentialAvailable false turns into
        // tyAvailable false.
        assertFalse(convert(200, "{\"resCode\":0,\"newTycredidential\":\"new\",\"tycredidentialAvailable\":false}").tyAvailable);
        assertEquals("new", LoginInfo.getInstance().getUrsCookie());
    }
}
