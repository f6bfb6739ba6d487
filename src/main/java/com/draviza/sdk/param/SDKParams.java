package com.draviza.sdk.param;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Key/value parameters handed to the SDK calls and passed on to its activities as the
 * "sdk_params" extra, so every value put here must itself be Serializable.
 */
public class SDKParams implements Serializable {
    private static final long serialVersionUID = 1L;

    private final HashMap<String, Object> values = new HashMap<>();

    public SDKParams() {
    }

    public SDKParams(SDKParams params) {
        values.putAll(params.values);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    /**
     * Returns def when the key is missing or holds null.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T def) {
        Object value = values.get(key);
        return value == null ? def : (T) value;
    }
}
