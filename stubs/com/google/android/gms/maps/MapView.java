/*
 * Stand-in for Google Play services (play-services-maps / play-services-base): the host app that
 * renders maps on a device is not here. Only the members the app calls, keeping the state a real map
 * would show so that it can be read back.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

/**
 * A plain view holding one {@link GoogleMap}. It draws no tiles: a flat background with the map's
 * polygons, lines, circles and markers as simple shapes at their projected places.
 */
public class MapView extends FrameLayout {
    private GoogleMap googleMap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    /** Hands the map to the callback on the main looper, as the real view does once it is ready. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (googleMap == null) {
                googleMap = new GoogleMap(this);
            }
            callback.onMapReady(googleMap);
        });
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(0xE8, 0xEE, 0xE4));
        if (googleMap == null) return;
        Projection projection = googleMap.getProjection();
        paint.setStrokeWidth(3f);
        for (Polygon polygon : googleMap.getPolygons()) {
            if (!polygon.isVisible() || polygon.getPoints().isEmpty()) continue;
            Path path = new Path();
            boolean first = true;
            for (LatLng point : polygon.getPoints()) {
                Point p = projection.toScreenLocation(point);
                if (first) path.moveTo(p.x, p.y); else path.lineTo(p.x, p.y);
                first = false;
            }
            path.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(polygon.getFillColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(polygon.getStrokeColor());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline polyline : googleMap.getPolylines()) {
            if (!polyline.isVisible()) continue;
            paint.setColor(polyline.getColor());
            Point previous = null;
            for (LatLng point : polyline.getPoints()) {
                Point p = projection.toScreenLocation(point);
                if (previous != null) canvas.drawLine(previous.x, previous.y, p.x, p.y, paint);
                previous = p;
            }
        }
        for (Circle circle : googleMap.getCircles()) {
            if (!circle.isVisible()) continue;
            Point c = projection.toScreenLocation(circle.getCenter());
            Point edge = projection.toScreenLocation(new LatLng(circle.getCenter().latitude
                    + circle.getRadius() / 111320.0, circle.getCenter().longitude));
            float radius = Math.abs(c.y - edge.y);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(c.x, c.y, radius, paint);
        }
        float density = getResources().getDisplayMetrics().density;
        for (Marker marker : googleMap.getMarkers()) {
            if (!marker.isVisible()) continue;
            Point p = projection.toScreenLocation(marker.getPosition());
            Bitmap icon = marker.getIcon().getBitmap();
            if (icon != null && Math.min(icon.getWidth(), icon.getHeight()) >= 8 * density) {
                // Only the part of the icon that falls on the canvas.
                int left = p.x - icon.getWidth() / 2, top = p.y - icon.getHeight();
                Rect onCanvas = new Rect(left, top, left + icon.getWidth(), top + icon.getHeight());
                if (onCanvas.intersect(0, 0, canvas.getWidth(), canvas.getHeight())) {
                    Rect part = new Rect(onCanvas);
                    part.offset(-left, -top);
                    canvas.drawBitmap(icon, part, onCanvas, null);
                }
            } else {
                // No icon, or one too thin to see: a dot in the icon's colour, outlined in white.
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(icon != null ? icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2)
                        : Color.rgb(0xD3, 0x2F, 0x2F));
                canvas.drawCircle(p.x, p.y - 8 * density, 8 * density, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(p.x, p.y - 8 * density, 8 * density, paint);
            }
        }
    }
}
