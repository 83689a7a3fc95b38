/*
 * Gson reads a versioned set of texts in which each key maps to one string.
 */
package com.renladex.bike.api.volleyresponse;

import java.util.Map;

import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * 多语言字符串资源
 */
public class StringResourcesResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public int version;
        /**
         * Maps a resource key to its text.
         */
        public Map<String, String> contents;
    }
}
