/*
 * Serializes objects to JSON through one shared Gson instance; the class cannot be instantiated.
 */
package com.dalvotor.commonsdk_platformsdk.util;

import com.google.gson.Gson;

/**
 * Gson 转换工具
 */
public class GsonUtil {
    private static final Gson gson = new Gson();

    private GsonUtil() {
    }

    /**
     * 对象转成 json 字符串
     */
    public static String GsonToString(Object object) {
        return gson.toJson(object);
    }
}
