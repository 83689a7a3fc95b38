/*
 * Puts the home screen's content on a GoogleMap behind the shared map interface and turns Google's
 * callbacks back into the interface's types. Every marker added here passes through keep, which
 * files its handle under the Google marker in handles. The listeners look clicked, dragged or
 * info-window markers up through handle, so callers get back the very handle they were given, and
 * GMarker.remove drops the entry through forget. Drawable icons are drawn into bitmaps once per
 * resource and cached. Sizes are given in dp and scaled by the screen density, and the camera
 * listener records why a move started so later moves can be filtered.
 */
package com.renladex.bike.gmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.renladex.bike.R;
import com.renladex.bike.map.LLYBikeMarker;
import com.renladex.bike.map.LLYBikeStationMarker;
import com.renladex.bike.map.LLYCameraPosition;
import com.renladex.bike.map.LLYCircle;
import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LLYMap;
import com.renladex.bike.map.LLYMarker;
import com.renladex.bike.map.LLYPolygon;
import com.renladex.bike.map.LLYPolyline;
import com.renladex.bike.map.LatLngBoundsBuilder;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * {@link LLYMap} over a GoogleMap: the home screen's markers, areas and camera.
 */
public class GMap implements LLYMap {
    /**
     * Each line and fill pair shares its RGB; the fills add alpha 0x40, about a quarter opacity,
     * so the map stays visible beneath the area.
     */
    private static final int RIDE_AREA_COLOR = Color.rgb(0x00, 0x96, 0x88);
    private static final int RIDE_AREA_FILL_COLOR = Color.argb(0x40, 0x00, 0x96, 0x88);
    private static final int STATION_AREA_COLOR = Color.rgb(0x19, 0x76, 0xD2);
    private static final int STATION_AREA_FILL_COLOR = Color.argb(0x40, 0x19, 0x76, 0xD2);
    /**
     * The location circle's fill uses a lower alpha, 0x30, than the two area fills.
     */
    private static final int MY_LOCATION_COLOR = Color.rgb(0x21, 0x96, 0xF3);
    private static final int MY_LOCATION_FILL_COLOR = Color.argb(0x30, 0x21, 0x96, 0xF3);

    private final Context context;
    private final GoogleMap googleMap;
    /**
     * Pixels per dp, used to turn every dp size below into pixels; at density 2 the 24 dp fallback
     * icon is 48 pixels wide.
     */
    private final float density;
    /**
     * Each Google marker added or seen here maps to one handle; entries leave only through forget,
     * which GMarker.remove calls.
     */
    private final Map<Marker, GMarker> handles = new HashMap<>();
    /**
     * Icon bitmaps keyed by drawable resource id, drawn once and then reused for as long as this
     * GMap lives.
     */
    private final SparseArray<Bitmap> icons = new SparseArray<>();
    private final GMapUtil mapUtil = new GMapUtil();
    /**
     * Reason given by the latest move-started callback; the move callback reads it to decide
     * whether to pass the move on.
     */
    private int cameraMoveReason;

    public GMap(Context context, GoogleMap googleMap) {
        this.context = context;
        this.googleMap = googleMap;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    // ---- markers ----

    private <T extends GMarker> T keep(T handle) {
        // Putting again under the same Google marker replaces the handle stored before.
        handles.put(handle.getMarker(), handle);
        return handle;
    }

    /** The handle of a marker of this map, made on first sight for markers added elsewhere. */
    GMarker handle(Marker marker) {
        // A marker that was forgotten but still fires an event is registered again here with a new
        // plain GMarker.
        GMarker handle = handles.get(marker);
        return handle != null ? handle : keep(new GMarker(this, marker));
    }

    void forget(Marker marker) {
        handles.remove(marker);
    }

    /**
     * Coordinates are copied between the shared LLYLatLng and Google's LatLng wherever a value
     * crosses the interface, in both directions.
     */
    private static LatLng toLatLng(LLYLatLng latLng) {
        return new LatLng(latLng.latitude, latLng.longitude);
    }

    private static LLYLatLng toLLYLatLng(LatLng latLng) {
        return new LLYLatLng(latLng.latitude, latLng.longitude);
    }

    /** A drawable resource drawn into a bitmap, at its own size or 24 dp. */
    private Bitmap bitmapOf(int resId) {
        // A cache hit returns the shared bitmap, so every marker of that resource draws from one
        // bitmap object.
        Bitmap bitmap = icons.get(resId);
        if (bitmap == null) {
            Drawable drawable = ContextCompat.getDrawable(context, resId);
            // Drawables with no intrinsic size report -1; those fall back to 24 dp, for example 72
            // pixels at density 3.
            int fallback = Math.round(24 * density);
            int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : fallback;
            int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : fallback;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds must be set before draw, since a drawable's default bounds are empty and it
            // would paint nothing.
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            icons.put(resId, bitmap);
        }
        return bitmap;
    }

    /**
     * Kind 2 picks the Bluetooth bike drawable and any other kind the normal one;
     * BikeMarker.setIcon uses this too when no loaded icon exists.
     */
    BitmapDescriptor defaultBikeIcon(Bike bike) {
        return BitmapDescriptorFactory.fromBitmap(bitmapOf(bike.kind == 2
                ? R.drawable.map_marker_bike_bluetooth : R.drawable.map_marker_bike_normal));
    }

    @Override
    public LLYBikeMarker addBikeMarker(Bike bike) {
        // Anchor (0.5, 1.0) puts the icon's bottom centre on the bike's position; the other pin
        // markers below use the same anchor.
        Marker marker = googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(bike.latitude, bike.longitude))
                .icon(defaultBikeIcon(bike))
                .anchor(0.5f, 1.0f));
        // Registered as a BikeMarker so marker events hand back the type whose setIcon can swap in
        // a loaded icon.
        return keep(new BikeMarker(this, marker));
    }

    @Override
    public LLYBikeStationMarker addBikeStationMarker(BikeStation station, boolean haveBike) {
        // haveBike picks between the stocked and the empty station drawable; the marker sits at
        // the centre point the station computes.
        Marker marker = googleMap.addMarker(new MarkerOptions()
                .position(toLatLng(station.makeCenterPoint()))
                .icon(BitmapDescriptorFactory.fromBitmap(bitmapOf(haveBike
                        ? R.drawable.d_map_marker_station : R.drawable.d_map_marker_station_empty)))
                .anchor(0.5f, 1.0f));
        return keep(new GBikeStationMarker(this, marker));
    }

    @Override
    public LLYCircle addMyLocationCircle(LLYLatLng center, double radius) {
        // A 1 dp outline, since strokeWidth is density pixels, around a translucent disc; radius
        // is in metres, as Google circles take it.
        return new GCircle(googleMap.addCircle(new CircleOptions()
                .center(toLatLng(center))
                .radius(radius)
                .fillColor(MY_LOCATION_FILL_COLOR)
                .strokeColor(MY_LOCATION_COLOR)
                .strokeWidth(density)));
    }

    @Override
    public LLYMarker addMyLocationMarker(LLYLatLng latLng) {
        // A centred anchor keeps the dot on the exact location, and flat placement keeps its
        // rotation fixed to the map as the camera turns.
        Marker marker = googleMap.addMarker(new MarkerOptions()
                .position(toLatLng(latLng))
                .icon(BitmapDescriptorFactory.fromBitmap(bitmapOf(R.drawable.d_map_marker_my_location)))
                .anchor(0.5f, 0.5f)
                .flat(true));
        return keep(new GMarker(this, marker));
    }

    @Override
    public LLYMarker addOutOfAreaMarker(LLYLatLng latLng) {
        Marker marker = googleMap.addMarker(new MarkerOptions()
                .position(toLatLng(latLng))
                .icon(BitmapDescriptorFactory.fromBitmap(bitmapOf(R.drawable.out_of_ride_area0)))
                .anchor(0.5f, 1.0f));
        return keep(new GMarker(this, marker));
    }

    @Override
    public LLYMarker addWalkStartMarker(LLYLatLng latLng) {
        Marker marker = googleMap.addMarker(new MarkerOptions()
                .position(toLatLng(latLng))
                .icon(BitmapDescriptorFactory.fromBitmap(bitmapOf(R.drawable.d_map_marker_walk_start)))
                .anchor(0.5f, 1.0f));
        return keep(new GMarker(this, marker));
    }

    @Override
    public LLYMarker addStationInfoMarker(BikeStation station, LLYLatLng myLocation) {
        // A station without a name gets an empty title, so labelBitmap never measures null.
        String title = station.name != null ? station.name : "";
        // Without a location the label has one line; otherwise the straight-line distance is
        // rounded to whole metres, so 1234.6 m shows as "1235 m".
        String detail = myLocation == null ? null : String.format(Locale.US, "%d m",
                Math.round(mapUtil.calculateLineDistance(myLocation, station.makeCenterPoint())));
        Marker marker = googleMap.addMarker(new MarkerOptions()
                .position(toLatLng(station.makeCenterPoint()))
                .icon(BitmapDescriptorFactory.fromBitmap(labelBitmap(title, detail)))
                .anchor(0.5f, 1.0f));
        GMarker handle = keep(new GMarker(this, marker));
        // The station rides in the marker tag, so click and info-window handlers can read it back
        // with getObject.
        handle.setObject(station);
        return handle;
    }

    /** A white rounded label with a bold title and an optional second line. */
    private Bitmap labelBitmap(String title, String detail) {
        // Sizes follow density: at density 2 the padding is 16 px, the title text 28 px and the
        // detail text 24 px.
        Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setColor(Color.rgb(0x21, 0x21, 0x21));
        titlePaint.setTextSize(14 * density);
        titlePaint.setFakeBoldText(true);
        Paint detailPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        detailPaint.setColor(Color.rgb(0x61, 0x61, 0x61));
        detailPaint.setTextSize(12 * density);
        float padding = 8 * density;
        float width = titlePaint.measureText(title);
        if (detail != null) width = Math.max(width, detailPaint.measureText(detail));
        // Height is the title size plus, with a detail line, its size and half a padding between
        // them; at density 2 that is 28 + 24 + 8 = 60, and 92 pixels once padding is added above
        // and below.
        float height = titlePaint.getTextSize() + (detail != null ? detailPaint.getTextSize() + padding / 2 : 0);
        // Math.max keeps each side at least 1 pixel, since createBitmap rejects a zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(width + 2 * padding)),
                Math.max(1, Math.round(height + 2 * padding)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
        background.setColor(Color.WHITE);
        // The corner radius equals the padding, so the rounding stays inside the empty margin
        // around the text.
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), padding, padding, background);
        // drawText places text by its baseline, so the title's baseline sits one text size below
        // the top padding (44 at density 2) and the detail's half a padding plus its own size
        // lower (76).
        float y = padding + titlePaint.getTextSize();
        canvas.drawText(title, padding, y, titlePaint);
        if (detail != null) {
            canvas.drawText(detail, padding, y + padding / 2 + detailPaint.getTextSize(), detailPaint);
        }
        return bitmap;
    }

    // ---- areas ----

    private static List<LatLng> toLatLngs(Iterable<LLYLatLng> points) {
        // Keeps the points' order, which the polyline and polygons follow as their path.
        List<LatLng> latLngs = new ArrayList<>();
        for (LLYLatLng point : points) {
            latLngs.add(toLatLng(point));
        }
        return latLngs;
    }

    @Override
    public LLYPolyline addRideAreaUseDottedLine(List<LLYLatLng> points) {
        List<PatternItem> pattern = Arrays.<PatternItem>asList(new Dash(8 * density), new Gap(6 * density));
        return new GPolyline(googleMap.addPolyline(new PolylineOptions()
                .addAll(toLatLngs(points))
                .color(RIDE_AREA_COLOR)
                .width(2 * density)
                .pattern(pattern)));
    }

    @Override
    public LLYPolygon addRideAreaPolygon(List<LLYLatLng> points, boolean dotted, boolean moveToArea) {
        // The area the user asked to see is filled until the zoom changes; a refresh draws the
        // outline only. A dotted border is its own polyline, so the polygon has no stroke then.
        return new GPolygon(googleMap.addPolygon(new PolygonOptions()
                .addAll(toLatLngs(points))
                .fillColor(moveToArea ? RIDE_AREA_FILL_COLOR : Color.TRANSPARENT)
                .strokeColor(dotted ? Color.TRANSPARENT : RIDE_AREA_COLOR)
                .strokeWidth(dotted ? 0 : 2 * density)));
    }

    @Override
    public LLYPolygon createBikeStationPolygon(BikeStation station) {
        // A null station, or one with no points, yields null instead of a polygon, so callers must
        // check before using it.
        if (station == null || station.points == null || station.points.length == 0) {
            return null;
        }
        // Made hidden: the caller shows it, or only asks whether a point lies inside.
        return new GPolygon(googleMap.addPolygon(new PolygonOptions()
                .addAll(toLatLngs(Arrays.asList(station.points)))
                .fillColor(STATION_AREA_FILL_COLOR)
                .strokeColor(STATION_AREA_COLOR)
                .strokeWidth(2 * density)
                .visible(false)));
    }

    // ---- camera ----

    @Override
    public LLYLatLng getCameraPositionTarget() {
        // Null when the map has no camera position or target yet.
        CameraPosition position = googleMap.getCameraPosition();
        return position == null || position.target == null ? null : toLLYLatLng(position.target);
    }

    @Override
    public void animateCamera(LLYLatLng latLng, float zoom) {
        // The animateCamera variants glide to the new view; the moveCamera variants jump there at
        // once.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(toLatLng(latLng), zoom));
    }

    @Override
    public void animateCamera(float xPixel, float yPixel) {
        // Scrolls by screen pixels: positive x moves the view right, positive y down.
        googleMap.animateCamera(CameraUpdateFactory.scrollBy(xPixel, yPixel));
    }

    @Override
    public void moveCamera(LLYLatLng latLng, float zoom) {
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(toLatLng(latLng), zoom));
    }

    @Override
    public void moveCamera(LLYLatLng latLng) {
        // Recentres only, keeping the current zoom.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(toLatLng(latLng)));
    }

    @Override
    public void moveCamera(LatLngBoundsBuilder boundsBuilder, int padding) {
        // Only a GLatLngBoundsBuilder is accepted, and any other implementation fails this cast;
        // an empty builder gives null bounds and leaves the camera where it is.
        LatLngBounds bounds = ((GLatLngBoundsBuilder) boundsBuilder).build();
        if (bounds != null) {
            // padding is the number of pixels kept free at each edge of the map view.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
        }
    }

    @Override
    public List<LLYLatLng> visibleRegion() {
        // Corners come back in a fixed order, near-left, near-right, far-left, far-right, where
        // near is the bottom of the screen.
        VisibleRegion region = googleMap.getProjection().getVisibleRegion();
        return Arrays.asList(toLLYLatLng(region.nearLeft), toLLYLatLng(region.nearRight),
                toLLYLatLng(region.farLeft), toLLYLatLng(region.farRight));
    }

    // ---- listeners ----

    @Override
    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        // A null listener clears all four Google camera callbacks together, so none keeps calling
        // an old listener.
        if (listener == null) {
            googleMap.setOnCameraMoveStartedListener(null);
            googleMap.setOnCameraMoveListener(null);
            googleMap.setOnCameraMoveCanceledListener(null);
            googleMap.setOnCameraIdleListener(null);
            return;
        }
        googleMap.setOnCameraMoveStartedListener(reason -> {
            // Stored before forwarding, so the move callbacks that follow see this move's reason.
            cameraMoveReason = reason;
            listener.onCameraMoveStarted(reason);
        });
        // Only moves made by the user's fingers count as camera moves.
        googleMap.setOnCameraMoveListener(() -> {
            if (cameraMoveReason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                listener.onCameraMove();
            }
        });
        googleMap.setOnCameraMoveCanceledListener(listener::onCameraMoveCanceled);
        // Idle passes on the final target and zoom read from the map, whatever started the move.
        googleMap.setOnCameraIdleListener(() -> {
            CameraPosition position = googleMap.getCameraPosition();
            listener.onCameraMoveFinish(new LLYCameraPosition(toLLYLatLng(position.target), position.zoom));
        });
    }

    @Override
    public void setOnMapClickListener(OnMapClickListener listener) {
        googleMap.setOnMapClickListener(listener == null ? null
                : latLng -> listener.onMapClick(toLLYLatLng(latLng)));
    }

    @Override
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        // handle maps the Google marker back to its registered handle, so the listener sees the
        // object returned when the marker was added.
        googleMap.setOnMarkerClickListener(listener == null ? null
                : marker -> listener.onMarkerClick(handle(marker)));
    }

    @Override
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        // Each drag phase is forwarded with the marker's handle; a null listener removes Google's
        // drag listener.
        googleMap.setOnMarkerDragListener(listener == null ? null : new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                listener.onMarkerDragStart(handle(marker));
            }

            @Override
            public void onMarkerDrag(Marker marker) {
                listener.onMarkerDrag(handle(marker));
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                listener.onMarkerDragEnd(handle(marker));
            }
        });
    }

    @Override
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        // Both adapter methods receive the handle; Google asks getInfoWindow first and uses
        // getInfoContents only when that returns null.
        googleMap.setInfoWindowAdapter(adapter == null ? null : new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return adapter.getInfoWindow(handle(marker));
            }

            @Override
            public View getInfoContents(Marker marker) {
                return adapter.getInfoContents(handle(marker));
            }
        });
    }

    @Override
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        googleMap.setOnInfoWindowClickListener(listener == null ? null
                : marker -> listener.onInfoWindowClick(handle(marker)));
    }
}
