package com.veldato.module.common.net.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters of a GET request, in the order they were put.
 */
public class RequestParams {

    private final Map<String, String> params = new LinkedHashMap<>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    public Map<String, String> getParams() {
        return params;
    }
}
