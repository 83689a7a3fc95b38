/*
 * Stand-in for Google Play services (play-services-maps / play-services-base): the host app that
 * renders maps on a device is not here. Only the members the app calls, keeping the state a real map
 * would show so that it can be read back.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(map -> position);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(map -> CameraPosition.fromLatLngZoom(latLng, map.getCameraPosition().zoom));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(map -> CameraPosition.fromLatLngZoom(latLng, clampZoom(zoom)));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(map -> CameraPosition.fromLatLngZoom(map.getCameraPosition().target, clampZoom(zoom)));
    }

    /** Moves the camera by the given screen pixels (positive y moves the view down). */
    public static CameraUpdate scrollBy(float xPixel, float yPixel) {
        return new CameraUpdate(map -> {
            Projection projection = map.getProjection();
            Point center = projection.toScreenLocation(map.getCameraPosition().target);
            LatLng target = projection.fromScreenLocation(
                    new Point(Math.round(center.x + xPixel), Math.round(center.y + yPixel)));
            return CameraPosition.fromLatLngZoom(target, map.getCameraPosition().zoom);
        });
    }

    /** Centres the bounds and takes the largest zoom at which they fit inside the padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(map -> {
            int width = Math.max(1, map.getViewWidth() - 2 * padding);
            int height = Math.max(1, map.getViewHeight() - 2 * padding);
            double worldAtZoom0 = Projection.TILE_DP * map.getDensity();
            double dx = Math.abs(Projection.mercatorX(bounds.northeast.longitude)
                    - Projection.mercatorX(bounds.southwest.longitude)) * worldAtZoom0;
            double dy = Math.abs(Projection.mercatorY(bounds.southwest.latitude)
                    - Projection.mercatorY(bounds.northeast.latitude)) * worldAtZoom0;
            double zoomX = dx > 0 ? Math.log(width / dx) / Math.log(2) : GoogleMap.MAX_ZOOM;
            double zoomY = dy > 0 ? Math.log(height / dy) / Math.log(2) : GoogleMap.MAX_ZOOM;
            float zoom = clampZoom((float) Math.min(zoomX, zoomY));
            return CameraPosition.fromLatLngZoom(bounds.getCenter(), zoom);
        });
    }

    private static float clampZoom(float zoom) {
        return Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, zoom));
    }
}
