/*
 * Copies an ad into a flat Serializable form for local storage and back: fromAds keeps the shown
 * fields and lifts the nested image URL to a top-level field, and toAds rebuilds the nested data
 * only when a URL was kept.
 */
package com.renladex.bike.model;

import com.renladex.bike.model.response.Ads;

import java.io.Serializable;

/**
 * 存入本地缓存（SnappyDB）的广告：只保留展示所需字段，可还原为 Ads。
 */
public class AdsForSnappy implements Serializable {
    public int id;
    public String position;
    public String content;
    public String image;
    public String target;
    public int imageIndex;
    public String placeId;
    public String imageUrl;

    public AdsForSnappy() {
    }

    public static AdsForSnappy fromAds(Ads ads) {
        AdsForSnappy snappy = new AdsForSnappy();
        snappy.id = ads.id;
        snappy.position = ads.position;
        snappy.content = ads.content;
        snappy.image = ads.image;
        snappy.target = ads.target;
        snappy.imageIndex = ads.imageIndex;
        snappy.placeId = ads.placeId;
        // An ad without data stores a null URL.
        snappy.imageUrl = ads.data != null ? ads.data.imageUrl : null;
        return snappy;
    }

    public Ads toAds() {
        Ads ads = new Ads();
        ads.id = id;
        ads.position = position;
        ads.content = content;
        ads.image = image;
        ads.target = target;
        ads.imageIndex = imageIndex;
        ads.placeId = placeId;
        // A null URL gives back an ad with null data, not empty data; no other data field survives
        // the round trip.
        if (imageUrl != null) {
            ads.data = new Ads.Data();
            ads.data.imageUrl = imageUrl;
        }
        return ads;
    }
}
