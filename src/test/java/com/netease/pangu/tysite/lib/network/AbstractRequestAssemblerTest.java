/*
 * Pins how AbstractRequestAssembler reads @RestParam fields across a class hierarchy, with Req
 * reusing Base's "id" key on its own field and adding an unannotated field. The map and JSON forms
 * keep annotated non-null values only, and the superclass wins on a shared key. The query string
 * lists every field, subclass first, and unPack fills fields from JSON or from a map.
 */
package com.netease.pangu.tysite.lib.network;

import static org.junit.Assert.assertEquals;

import com.netease.pangu.tysite.lib.network.annotation.RestParam;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbstractRequestAssemblerTest {
    static class Base extends AbstractRequestAssembler {
        @RestParam(field_name = "id") String baseId = "base";
        @RestParam long count;
    }

    static class Req extends Base {
        @RestParam(field_name = "id") String ownId = "own";
        @RestParam(required = true) String name;
        String plain = "p";
    }

    @Test
    public void mapAndJsonKeepNonNullAnnotatedFieldsAndSuperclassWinsOnSameKey() throws Exception {
        Req r = new Req();
        HashMap<String, Object> expected = new HashMap<>();
        expected.put("id", "base");
        // count is a primitive long, so it is never null and shows up as its default 0; name is
        // null and drops out.
        expected.put("count", 0L);
        assertEquals(expected, r.assembleMap());
        JSONObject json = r.assembleJson();
        assertEquals("base", json.get("id"));
        // Only id and count: name stays out for being null even though it is marked required.
        assertEquals(2, json.length());
    }

    @Test
    public void paramsListEveryFieldSubclassFirstWithNullAsEmpty() {
        // Here the unannotated plain is included, the null name becomes an empty value, and id
        // appears twice, own value then base value.
        assertEquals("id=own&name=&plain=p&id=base&count=0", new Req().assembleParams());
    }

    @Test
    public void paramsEncodeValuesAsUtf8() {
        Req r = new Req();
        r.name = "a&b=c d天";
        // & becomes %26, = becomes %3D, the space becomes +, and the character's three UTF-8 bytes
        // are percent-encoded.
        assertEquals("id=own&name=a%26b%3Dc+d%E5%A4%A9&plain=p&id=base&count=0", r.assembleParams());
    }

    @Test
    public void unPackFillsByKeyOrFieldNameAndSkipsMistypedValues() throws Exception {
        Req r = new Req();
        // "text" can't become a long, so count keeps 0 while the other keys fill; the single id
        // key lands in both fields that use it.
        r.unPack(new JSONObject("{\"id\":\"j\",\"plain\":\"q\",\"count\":\"text\"}"));
        assertEquals("j", r.ownId);
        assertEquals("j", r.baseId);
        assertEquals("q", r.plain);
        assertEquals(0, r.count);
        HashMap<String, Object> map = new HashMap<>();
        map.put("count", 5L);
        map.put("name", 7);
        // name is a String field given the Integer 7, which is stored as its string form.
        r.unPack(map);
        assertEquals(5, r.count);
        assertEquals("7", r.name);
    }
}
