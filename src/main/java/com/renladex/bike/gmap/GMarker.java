/*
 * Wraps one Google marker so the shared marker interface can tag, move, show, rotate and remove
 * it. GMap creates these handles and keeps them in its table. remove and destroy take the marker
 * off the map and report back through forget, so the table drops it.
 */
package com.renladex.bike.gmap;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LLYMarker;

/**
 * {@link LLYMarker} over a Google marker. The map hands out one handle per marker, and handles
 * of the same marker are equal.
 */
public class GMarker implements LLYMarker {
    protected final GMap map;
    protected final Marker marker;

    GMarker(GMap map, Marker marker) {
        this.map = map;
        this.marker = marker;
    }

    public Marker getMarker() {
        return marker;
    }

    @Override
    public void setObject(Object object) {
        // The object is kept as the marker's tag, so it stays attached as long as the marker does.
        marker.setTag(object);
    }

    @Override
    public Object getObject() {
        return marker.getTag();
    }

    @Override
    public void setIcon(Bitmap bitmap) {
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    @Override
    public void setPosition(LLYLatLng latLng) {
        marker.setPosition(new LatLng(latLng.latitude, latLng.longitude));
    }

    @Override
    public LLYLatLng getPosition() {
        LatLng position = marker.getPosition();
        return new LLYLatLng(position.latitude, position.longitude);
    }

    @Override
    public void setVisible(boolean visible) {
        marker.setVisible(visible);
    }

    @Override
    public void setDraggable(boolean draggable) {
        marker.setDraggable(draggable);
    }

    @Override
    public void setRotateAngle(float angle) {
        // The angle is in degrees, clockwise, applied as the marker's rotation.
        marker.setRotation(angle);
    }

    @Override
    public void remove() {
        // forget follows the removal, so later events on this marker no longer find this handle.
        marker.remove();
        map.forget(marker);
    }

    @Override
    public void destroy() {
        remove();
        // destroy also clears the tag, so the removed marker no longer holds the attached object.
        marker.setTag(null);
    }

    @Override
    public void showInfoWindow() {
        marker.showInfoWindow();
    }

    @Override
    public void hideInfoWindow() {
        marker.hideInfoWindow();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GMarker)) return false;
        return marker.equals(((GMarker) o).marker);
    }

    @Override
    public int hashCode() {
        return marker.hashCode();
    }
}
