package com.lanbero.gamesdk.common.utils;

import com.alibaba.fastjson.util.TypeUtils;

import java.util.Map;

public class SafeMap {
    /**
     * The value under key, or the default when the map, the key or the value is absent. A value
     * of another type than a non-null default is converted to the default's type (a game
     * message's JSON array arrives as a JSONArray, not an ArrayList); one that can't be converted
     * gives the default.
     */
    @SuppressWarnings("unchecked")
    public static <T> T transformTo(Map<String, Object> map, String key, T defaultValue) {
        Object value = map == null ? null : map.get(key);
        if (value == null) {
            return defaultValue;
        }
        if (defaultValue == null || defaultValue.getClass().isInstance(value)) {
            return (T) value;
        }
        try {
            T converted = (T) TypeUtils.castToJavaBean(value, defaultValue.getClass());
            return converted == null ? defaultValue : converted;
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
