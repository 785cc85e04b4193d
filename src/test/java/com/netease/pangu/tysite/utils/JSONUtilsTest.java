/*
 * Pins the rules of JSONUtils' reflective mapping between JSON and model classes. Decoding is
 * checked on nested objects, lists, absent or null-like values and default strings. List decoding
 * of primitive floats from text and numbers is checked, and so is encoding null strings and
 * integer map keys. The expected values show that JSON keys differ from getter names, so the
 * models map each field to its own key.
 */
package com.netease.pangu.tysite.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.pangu.tysite.comment.model.Comment;
import com.netease.pangu.tysite.comment.model.CommentSummary;
import com.netease.pangu.tysite.gameactivites.model.ActivityDefinition;
import com.netease.pangu.tysite.userinfo.model.VoiceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONUtilsTest {
    @Test
    public void decodeFollowsFieldNamesDefaultsNestedObjectsAndLists() throws Exception {
        JSONObject json = new JSONObject("{\"count\":2,\"hotList\":\"none\",\"dataList\":[{\"id\":7,"
                + "\"avatarId\":\"av\",\"fromNickName\":null,\"content\":\"(null)\",\"praised\":true,"
                + "\"curTime\":100,\"appCommentCount\":{\"articleId\":9},\"answerCommentList\":5}]}");
        CommentSummary summary = JSONUtils.decodeJsonToObject(CommentSummary.class, json);
        // The JSON key "count" fills the comment count, so field and key names need not match.
        assertEquals(2, summary.getCommentCount());
        // a value that is not an array gives an empty list
        assertEquals(Collections.emptyList(), summary.getHotCommentList());

        Comment c = summary.getCommentList().get(0);
        assertEquals(7, c.getId());
        assertEquals("av", c.getAvatar());
        // curTime fills the publish time and avatarId the avatar.
        assertEquals(100, c.getPublishTime());
        assertTrue(c.isPraised());
        // blank or null-like strings take the @JSONStrDefaultValue, else ""
        assertEquals("天谕玩家", c.getFromNickName());
        // Content "(null)" is a null-like string without its own default, so it becomes "".
        assertEquals("", c.getContent());
        // appCommentCount decodes into a nested object whose articleId is 9.
        assertEquals(9, c.getCommentCount().getArticleId());
        assertEquals(Collections.emptyList(), c.getAnswerCommentList());
        // a key that is absent leaves the field as constructed
        assertNull(c.getFromUrs());
        // Decoding a null object gives null, not an empty instance.
        assertNull(JSONUtils.decodeJsonToObject(Comment.class, null));
    }

    @Test
    public void decodeListTakesFloatsFromTextAndObjectsByClass() throws Exception {
        List<Float> floats = JSONUtils.decodeJsonToList(float.class, new JSONArray("[\"1.5\",2]"));
        // A numeric string "1.5" and an integer 2 both decode to float, giving 1.5f and 2f.
        assertEquals(Arrays.asList(1.5f, 2f), floats);
        List<VoiceInfo> voices = JSONUtils.decodeJsonToList(VoiceInfo.class, new JSONArray("[{\"timeLength\":3}]"));
        // VoiceInfo reads its duration from the key timeLength.
        assertEquals(3, voices.get(0).getDuration());
    }

    @Test
    public void encodeWritesNullTextAndIntegerMapKeysAsText() throws Exception {
        // Only some fields are set; name is left null to check how a null string is written.
        ActivityDefinition def = new ActivityDefinition();
        def.types = Arrays.asList(1, 2);
        def.tags = new ArrayList<>();
        def.props = new ArrayList<>();
        def.typeLvs = Collections.singletonMap(7, "lv");
        JSONObject json = JSONUtils.encodeObjectToJson(def);
        // A null string field is written as the text "null", not left out or as JSON null.
        assertEquals("null", json.getString("name"));
        assertEquals("[1,2]", json.getJSONArray("types").toString());
        // The Integer key 7 is written as the JSON key "7".
        assertEquals("lv", json.getJSONObject("typeLvs").getString("7"));
    }
}
