package com.renladex.bike.gmap;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.Marker;
import com.renladex.bike.map.LLYBikeMarker;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.util.BikeIconManager;

/**
 * A bike's marker: the icon the bike names once BikeIconManager has loaded it, else the default
 * icon of its kind (Bluetooth or normal).
 */
public class BikeMarker extends GMarker implements LLYBikeMarker {

    BikeMarker(GMap map, Marker marker) {
        super(map, marker);
    }

    @Override
    public void setIcon(Bike bike) {
        Bitmap icon = bike.icon == null ? null : BikeIconManager.getIns().getIcon(bike.icon);
        if (icon != null) {
            setIcon(icon);
        } else {
            marker.setIcon(map.defaultBikeIcon(bike));
        }
    }
}
