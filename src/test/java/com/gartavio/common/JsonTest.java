/*
 * Tests Json, which encodes values to JSON text and decodes it back. Output keeps the map's
 * insertion order, writes lists and int arrays as arrays, escapes quotes, and writes a ParseObject
 * as its fields plus its object id. The second test pins down three rules: decoding a ParseObject
 * returns it unchanged, decodeMap refuses a top-level array, and encoding NaN throws.
 */
package com.gartavio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.parse.ParseACL;
import com.parse.ParseObject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed._u6e8u6e6u6e4;

@RunWith(RobolectricTestRunner.class)
public class JsonTest {

    @Test
    public void encodesValuesAndDecodesTheMapBack() throws Exception {
        ParseObject score = new ParseObject("Score");
        // The ACL is set yet absent from the expected text, as is the class name "Score", so
        // encode writes neither.
        score.setACL(new ParseACL());
        score.put("extra", new JSONObject("{\"level\":2}"));
        score.setObjectId("abc");
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("list", Arrays.asList(1, "two"));
        map.put("ints", new int[] {3, 4});
        map.put("name", "Dave \"D\"");
        map.put("points", 2.5);
        map.put("score", score);

        String json = Json.encode(map);

        // In the Java literal, \\\" stands for the two JSON characters \" that escape each quote.
        assertEquals("{\"list\":[1,\"two\"],\"ints\":[3,4],\"name\":\"Dave \\\"D\\\"\",\"points\":2.5,"
                + "\"score\":{\"extra\":{\"level\":2},\"" + _u6e8u6e6u6e4._۟ۦۥ(1043) + "\":\"abc\"}}", json);
        Map<String, Object> back = Json.decodeMap(json);
        // Only the keys are compared, because values change type on the way back; the score, for
        // one, returns as a JSONObject rather than a ParseObject.
        assertEquals(map.keySet(), back.keySet());
        assertEquals("abc", ((JSONObject) back.get("score")).getString(_u6e8u6e6u6e4._۟ۦۥ(1043)));
    }

    @Test
    public void decodeAndEncodeRules() throws Exception {
        ParseObject object = new ParseObject("Score");
        assertSame(object, Json.decode(object));
        // decodeMap needs a JSON object at the top level.
        assertThrows(JSONException.class, () -> Json.decodeMap("[1,2]"));
        // JSON has no form for NaN.
        assertThrows(JSONException.class, () -> Json.encode(Double.NaN));
    }
}
