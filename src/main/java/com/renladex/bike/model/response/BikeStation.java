/*
 * Station model: a parking polygon with name, address, bike count and capacity, whose centre is
 * worked out on demand and whose identity rests on id alone.
 */
package com.renladex.bike.model.response;

import com.renladex.bike.map.LLYLatLng;

import java.io.Serializable;

/**
 * 站点：一个多边形停车区域及其中心点。以 id 判断相等（作为 HashMap 的键）。
 */
public class BikeStation implements Serializable {
    public int id;
    public String name;
    public String address;
    public double latitude;
    public double longitude;
    public int bikeCount;
    public int capacity;
    public LLYLatLng[] points;

    /**
     * 中心点：有坐标时用坐标，否则取各边界点的平均值，并写回 latitude/longitude。
     */
    public LLYLatLng makeCenterPoint() {
        // A stored centre of exactly 0,0 counts as unset; with points (30,120) and (32,122) the
        // centre becomes (31,121) and is written back, so later calls skip the loop.
        if ((latitude == 0 && longitude == 0) && points != null && points.length > 0) {
            double lat = 0, lng = 0;
            for (LLYLatLng point : points) {
                lat += point.latitude;
                lng += point.longitude;
            }
            latitude = lat / points.length;
            longitude = lng / points.length;
        }
        return new LLYLatLng(latitude, longitude);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BikeStation)) return false;
        return id == ((BikeStation) o).id;
    }

    @Override
    public int hashCode() {
        // Matches equals, since both use only id.
        return id;
    }
}
