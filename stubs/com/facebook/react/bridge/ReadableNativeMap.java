/*
 * Stand-in for React Native's ReadableNativeMap. Like the host's, its text form is JSON with the
 * JavaScript object's fields under "NativeMap".
 */
package com.facebook.react.bridge;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.Map;

public class ReadableNativeMap implements ReadableMap {
    private final Map<?, ?> map;

    public ReadableNativeMap(Map<?, ?> map) {
        this.map = map;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(Collections.singletonMap("NativeMap", map));
    }
}
