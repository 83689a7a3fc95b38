package com.renladex.bike.map;

import android.view.View;

import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;

import java.util.List;

/**
 * The map the home screen draws on: its markers and shapes, its camera and its user events.
 */
public interface LLYMap {

    interface OnMarkerClickListener {
        /** @return true when the tap was handled, so the map does nothing more */
        boolean onMarkerClick(LLYMarker marker);
    }

    interface OnMarkerDragListener {
        void onMarkerDragStart(LLYMarker marker);

        void onMarkerDrag(LLYMarker marker);

        void onMarkerDragEnd(LLYMarker marker);
    }

    interface OnCameraChangeListener {
        /** The camera moves because of the user's fingers. */
        void onCameraMove();

        /** The camera stopped, wherever the move came from. */
        void onCameraMoveFinish(LLYCameraPosition cameraPosition);

        void onCameraMoveCanceled();

        void onCameraMoveStarted(int reason);
    }

    interface OnMapClickListener {
        void onMapClick(LLYLatLng latLng);
    }

    interface InfoWindowAdapter {
        View getInfoWindow(LLYMarker marker);

        View getInfoContents(LLYMarker marker);
    }

    interface OnInfoWindowClickListener {
        void onInfoWindowClick(LLYMarker marker);
    }

    LLYBikeMarker addBikeMarker(Bike bike);

    LLYBikeStationMarker addBikeStationMarker(BikeStation station, boolean haveBike);

    LLYCircle addMyLocationCircle(LLYLatLng center, double radius);

    LLYMarker addMyLocationMarker(LLYLatLng latLng);

    LLYMarker addOutOfAreaMarker(LLYLatLng latLng);

    LLYMarker addWalkStartMarker(LLYLatLng latLng);

    /** A marker over the station telling its name and how far it is from myLocation. */
    LLYMarker addStationInfoMarker(BikeStation station, LLYLatLng myLocation);

    LLYPolyline addRideAreaUseDottedLine(List<LLYLatLng> points);

    /**
     * @param dotted the border is drawn apart as a dotted line, so the polygon has none
     * @param moveToArea the caller moves the camera to the area, so it is drawn without fill
     */
    LLYPolygon addRideAreaPolygon(List<LLYLatLng> points, boolean dotted, boolean moveToArea);

    /** The station's parking area, or null when the station has no outline. */
    LLYPolygon createBikeStationPolygon(BikeStation station);

    /** The point at the centre of the map, or null before the camera has one. */
    LLYLatLng getCameraPositionTarget();

    void animateCamera(LLYLatLng latLng, float zoom);

    /** Scrolls the map by the given pixels. */
    void animateCamera(float xPixel, float yPixel);

    void moveCamera(LLYLatLng latLng, float zoom);

    void moveCamera(LLYLatLng latLng);

    void moveCamera(LatLngBoundsBuilder boundsBuilder, int padding);

    /** The corners of the shown part of the map: near left, near right, far left, far right. */
    List<LLYLatLng> visibleRegion();

    void setOnCameraChangeListener(OnCameraChangeListener listener);

    void setOnMapClickListener(OnMapClickListener listener);

    void setOnMarkerClickListener(OnMarkerClickListener listener);

    void setOnMarkerDragListener(OnMarkerDragListener listener);

    void setInfoWindowAdapter(InfoWindowAdapter adapter);

    void setOnInfoWindowClickListener(OnInfoWindowClickListener listener);
}
