/*
 * Ads are grouped by adPosition. Each group carries its ads as an ArrayList of the shared Ads
 * model.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.response.Ads;

import java.util.ArrayList;
import java.util.List;

import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * 广告组
 */
public class AdGroupsResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public int count;
        public List<AdGroup> items;

        public static class AdGroup {
            public String adPosition;
            /**
             * A group whose ads are missing from the answer leaves this field null, not empty.
             */
            public ArrayList<Ads> ads;
        }
    }
}
