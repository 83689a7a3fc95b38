/*
 * Gson reads data into one Version. Its code and name are kept as strings.
 */
package com.renladex.bike.api.volleyresponse;

import java.io.Serializable;

import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * 最新版本信息
 */
public class VersionResponse extends ResponseModel {
    public Version data;

    /**
     * Serializable so a Version can be passed in an Intent or a Bundle.
     */
    public static class Version implements Serializable {
        public String code;
        public String name;
        public String description;
        public String url;
        /**
         * Marks whether the update is forced.
         */
        public boolean isForced;
    }
}
