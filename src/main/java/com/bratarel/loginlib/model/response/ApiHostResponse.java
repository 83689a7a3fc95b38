/*
 * Holds the server's list of code/value pairs that map each named service to its base URL, and
 * looks one up by code. Four constants name the codes that are expected. buildTemp returns a fixed
 * list with one entry per constant, in the same shape as data.
 */
package com.bratarel.loginlib.model.response;

import java.util.ArrayList;
import java.util.List;

public class ApiHostResponse extends ResponseModel {
    public static class ApiKeyValue {
        public String code;
        public String value;
    }

    public static final String MembershipApiBaseUrl = "MembershipApiBaseUrl";
    public static final String InfrastructureApiBaseUrl = "InfrastructureApiBaseUrl";
    public static final String BikeApiBaseUrl = "BikeApiBaseUrl";
    public static final String BikeH5BaseUrl = "BikeH5BaseUrl";

    public List<ApiKeyValue> data;

    /**
     * Linear scan that returns the value of the first entry whose code equals the argument, so
     * with duplicate codes the earliest entry wins. It returns null when nothing matches. data and
     * every entry's code must be non-null, or the loop throws.
     */
    public String getApiUrl(String code) {
        for (ApiKeyValue entry : data) {
            if (entry.code.equals(code)) {
                return entry.value;
            }
        }
        return null;
    }


    public static List<ApiKeyValue> buildTemp() {
        List<ApiKeyValue> datas = new ArrayList<>();

        ApiKeyValue MembershipApiBaseUrl = new ApiKeyValue();
        MembershipApiBaseUrl.code = ApiHostResponse.MembershipApiBaseUrl;
        MembershipApiBaseUrl.value =  "http://membership-api.example";
        datas.add(MembershipApiBaseUrl);

        ApiKeyValue InfrastructureApiBaseUrl = new ApiKeyValue();
        InfrastructureApiBaseUrl.code = ApiHostResponse.InfrastructureApiBaseUrl;
        InfrastructureApiBaseUrl.value =  "http://infrastructure-api.example";
        datas.add(InfrastructureApiBaseUrl);

        ApiKeyValue BikeApiBaseUrl = new ApiKeyValue();
        BikeApiBaseUrl.code = ApiHostResponse.BikeApiBaseUrl;
        BikeApiBaseUrl.value =  "http://bike-api.example";
        datas.add(BikeApiBaseUrl);

        ApiKeyValue BikeH5BaseUrl = new ApiKeyValue();
        BikeH5BaseUrl.code = ApiHostResponse.BikeH5BaseUrl;
        BikeH5BaseUrl.value =  "http://bike-h5.example";
        datas.add(BikeH5BaseUrl);

        return datas;

    }

}
