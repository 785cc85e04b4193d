/*
 * Checks that ParameterHandler.Field writes one key into a JSONObject: a null value adds nothing,
 * while the iterable and array forms leave the last element under the key.
 */
package com.netease.pangu.tysite.lib.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParameterHandlerTest {
    @Test
    public void fieldPutsValuesSkipsNullAndKeepsLastOfIterable() throws Exception {
        JSONObject json = new JSONObject();
        ParameterHandler.Field<Object> field = new ParameterHandler.Field<>("gbId");
        field.apply(json, null);
        assertFalse(json.has("gbId"));
        field.iterable().apply(json, Arrays.<Object>asList("a", "b"));
        // "a" and then "b" go to gbId; only "b" remains.
        assertEquals("b", json.getString("gbId"));
        field.array().apply(json, new int[]{1, 2, 3});
        // A primitive int array works as well, leaving its last value 3.
        assertEquals(3, json.getInt("gbId"));
    }
}
