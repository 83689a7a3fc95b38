package com.renladex.bike.map;

import android.graphics.Bitmap;

/**
 * A marker on the map. Two handles of the same map marker are equal.
 */
public interface LLYMarker {
    void setObject(Object object);

    Object getObject();

    void setIcon(Bitmap bitmap);

    void setPosition(LLYLatLng latLng);

    LLYLatLng getPosition();

    void setVisible(boolean visible);

    void setDraggable(boolean draggable);

    /** Turns the icon clockwise, in degrees (the compass heading of the my-location marker). */
    void setRotateAngle(float angle);

    void remove();

    /** Removes the marker and lets go of the object it carries. */
    void destroy();

    void showInfoWindow();

    void hideInfoWindow();
}
