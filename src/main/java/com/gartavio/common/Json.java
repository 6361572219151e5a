/*
 * Converts between JSON text and Java values. decode parses any object's string form with
 * JSONTokener, and decodeMap copies a top-level object's entries into a HashMap. The encode
 * methods write Maps, Collections, arrays and ParseObjects recursively into one shared
 * StringBuilder. Strings are quoted, numbers formatted, and anything else falls back to toString.
 */
package com.gartavio.common;

import android.util.Log;

import com.parse.ParseACL;
import com.parse.ParseObject;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed._u6e8u6e6u6e4;

public class Json {
    private Json() {}
    
    private static final String TAG = "Json";

    /**
     * ParseObjects pass through unchanged. Anything else is stringified and parsed, so "42" yields
     * an Integer and "[1,2]" a JSONArray.
     */
    static Object decode (Object o) throws JSONException {
        if (o == null) {
            return null;
        } else if (o instanceof ParseObject) {
            return o;
        } else {
            return new JSONTokener(o.toString()).nextValue();
        }
    }

    static Map<String, Object> decodeMap (String json) throws JSONException {
        if (json == null) {
            return null;
        }
        
        try {
            // A top-level value that is not an object, such as "[1]", fails this cast and is
            // rethrown as a JSONException.
            JSONObject valueMap = (JSONObject) decode(json);
            Map<String, Object> result = new HashMap<String, Object>();
            Iterator<String> keyIter = valueMap.keys();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                // opt keeps nested JSONObject and JSONArray values as they are, and null entries
                // as JSONObject.NULL; they are not turned into maps.
                result.put(key, valueMap.opt(key));
            }
            return result;
        
        } catch (ClassCastException cce) {
            String message = _u6e8u6e6u6e4._۟ۦۥ(1042);
            Log.e(_u6e8u6e6u6e4._۟ۦۥ(1041), message, cce);
            throw new JSONException(message);
        }
    }
    /**
     * A null top-level value returns null rather than the text "null".
     */
    static String encode (Object value) throws JSONException {
        if (value == null) {
            return null;
        }

        StringBuilder json = new StringBuilder();
        encode(json, value);

        return json.toString();    
    }

    /**
     * Dispatch order decides the output. For example, a Map {a=[1, "x"]} becomes {"a":[1,"x"]}.
     * Booleans and JSONArray reach the final toString branch.
     */
    static void encode (StringBuilder json, Object value) throws JSONException {
        if (value instanceof Map) {
            encodeMap(json, (Map) value);

        } else if (value instanceof Collection) {
            encodeCollection(json, (Collection) value);

        } else if (value.getClass().isArray()) {
            encodeArray(json, value);

        } else if (value instanceof ParseObject) {
            encodeParseObject(json, (ParseObject) value);

        } else if (value instanceof String) {
            json.append(JSONObject.quote((String) value));
        
        } else if (value instanceof Number) {
            // numberToString throws JSONException for NaN or infinite values.
            json.append(JSONObject.numberToString((Number) value));

        } else if (value instanceof JSONObject) {
            // hail mary
            json.append(value.toString());

        } else {
            // hail mary #2
            json.append(value.toString());
        }
    }

    static void encodeArray (StringBuilder json, Object array) throws JSONException {
        json.append('[');
        // Array.get boxes primitives, so new int[]{1, 2} encodes as [1,2].
        for (int i = 0; i < Array.getLength(array); i++) {
            if (i > 0) {
                json.append(',');
            }
            encode(json, Array.get(array, i));
        }
        json.append(']');
    }

    static void encodeCollection (StringBuilder json, Collection<?> collection)
            throws JSONException {
        json.append('[');
        int i = 0;
        for (Object value : collection) {
            // The post-increment puts a comma before every element except the first.
            if (i++ > 0) {
                json.append(',');
            }
            encode(json, value);
        }
        json.append(']');
    }

    static void encodeMap (StringBuilder json, Map<?, ?> map) throws JSONException {
        json.append('{');
        int i = 0;
        for (Object key : map.keySet()) {
            if (i++ > 0) {
                json.append(',');
            }
            json.append(JSONObject.quote(key.toString()));
            json.append(':');
            encode(json, map.get(key));
        }
        json.append('}');
    }

    /**
     * Skips ACL fields and prefers the JSONObject or JSONArray view of a field. It then appends
     * objectId and updatedAt under keys from the lookup, with commas still counted through i.
     */
    static void encodeParseObject (StringBuilder json, ParseObject value) throws JSONException {
        json.append('{');
        int i = 0;
        for (String key : value.keySet()) {
            if (value.get(key) instanceof ParseACL) {
                continue;
            }
            if (i++ > 0) {
                json.append(',');
            }
            json.append(JSONObject.quote(key.toString()));
            json.append(':');
            if (value.getJSONObject(key) != null) {
                encode(json, value.getJSONObject(key));
            } else if (value.getJSONArray(key) != null) {
                encode(json, value.getJSONArray(key));
            } else {
                encode(json, value.get(key));
            }
        }
        if (value.getObjectId() != null) {
            if (i++ > 0) {
                json.append(',');
            }
            json.append(JSONObject.quote(_u6e8u6e6u6e4._۟ۦۥ(1043)));
            json.append(':');
            encode(json, value.getObjectId());
        }
        if (value.getUpdatedAt() != null) {
            if (i++ > 0) {
                json.append(',');
            }
            json.append(JSONObject.quote(_u6e8u6e6u6e4._۟ۦۥ(1044)));
            json.append(':');
            // seconds since the epoch
            encode(json, value.getUpdatedAt().getTime() / 1000.0);
        }
        json.append('}');
    }

}
