/*
 * Serializable model of one advertisement, with its slot, content, image, target and place; the
 * nested Data holds one more image URL.
 */
package com.renladex.bike.model.response;

import java.io.Serializable;

/**
 * 广告位中的一条广告
 */
public class Ads implements Serializable {
    public int id;
    public String position;
    public String content;
    public String image;
    public String target;
    public int imageIndex;
    public String placeId;
    public Data data;

    public static class Data implements Serializable {
        public String imageUrl;
    }
}
