package com.jallenia.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;

/**
 * JSON helpers for the messages exchanged with Unity.
 */
public class FastJsonTools {

    /**
     * Reads a JSON object into a map of its values as text.
     */
    public static HashMap<String, String> parseJsonToHashMap(String json) {
        return JSON.parseObject(json, new TypeReference<HashMap<String, String>>() {
        });
    }

    public static String createJsonString(Object object) {
        return JSON.toJSONString(object);
    }
}
