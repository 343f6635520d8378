/*
 * Collects a request's form fields as strings in insertion order; OKVolley's form request encodes
 * them as the POST body and adds them to the cache key.
 */
package com.vellero.netengine;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 接口请求参数，按加入顺序保存为字符串，作为表单字段提交
 */
public class ApiParams {

    /**
     * LinkedHashMap keeps first-insertion order; putting an existing key again replaces the value
     * but keeps its original position.
     */
    private final Map<String, String> mParams = new LinkedHashMap<>();

    public ApiParams() {
    }

    public ApiParams(String key, String value) {
        with(key, value);
    }

    /**
     * 添加参数，同名参数会被覆盖
     *
     * @return 自身，便于链式调用
     */
    public ApiParams with(String key, String value) {
        mParams.put(key, value);
        return this;
    }

    public ApiParams with(String key, int value) {
        return with(key, String.valueOf(value));
    }

    public ApiParams with(String key, long value) {
        return with(key, String.valueOf(value));
    }

    /**
     * 所有参数，供OKVolley组装表单
     */
    Map<String, String> getParams() {
        // Returns the live map, not a copy.
        return mParams;
    }
}
