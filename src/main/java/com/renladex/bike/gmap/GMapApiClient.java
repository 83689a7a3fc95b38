/*
 * Calls Google's geocoding and directions web services and turns their JSON answers into the app's
 * address, place and walk-path types. Each public method builds a request URL and hands a parsing
 * lambda to call, which wraps it in an Observable. Inside, get fetches and parses the JSON, and
 * the small static helpers read fields, types and coordinates from it. An HTTP failure, network
 * error or malformed answer ends the Observable with an error instead of a value.
 */
package com.renladex.bike.gmap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renladex.bike.map.LLYAddress;
import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LLYWalkPath;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Google's map web services (geocoding and directions) over HTTP. The base address is the setting
 * {@code bike.mapsApiUrl}. Requests run on an io thread; answers come on the main thread, null
 * when the service found nothing.
 */
public class GMapApiClient {
    /**
     * Used when the system property is not set.
     */
    private static final String DEFAULT_MAPS_API_URL = "https://maps.googleapis.com/maps/api";

    /**
     * One HTTP client serves every request made by this instance.
     */
    private final OkHttpClient okHttpClient = new OkHttpClient();

    /** A forward-geocoded place: its centre, place id and the corners of its viewport. */
    public static class MapsGeocodingsBean {
        public LLYLatLng location;
        public String placeId;
        public LLYLatLng northeastLlyLatLng;
        public LLYLatLng southwestLatLng;
    }

    private static String baseUrl() {
        // Read on every request, so a property set later takes effect from the next call.
        return System.getProperty("bike.mapsApiUrl", DEFAULT_MAPS_API_URL);
    }

    private static String latLngParam(double latitude, double longitude) {
        // Locale.US keeps a dot as the decimal separator; seven decimals turn 25.03, 121.5 into
        // "25.0300000,121.5000000".
        return String.format(Locale.US, "%.7f,%.7f", latitude, longitude);
    }

    /**
     * Reverse geocoding: the first result's formatted address, and the name of its locality.
     *
     * @param cityPlaceId true to take the place id of the locality result (the city), false for
     *                    the first result's
     */
    public Observable<LLYAddress> geocodeAddressFromLocationObservable(double latitude, double longitude,
                                                                       boolean cityPlaceId) {
        return call(() -> {
            JsonObject json = get(baseUrl() + "/geocode/json?latlng=" + latLngParam(latitude, longitude));
            // A missing results list and an empty one both count as nothing found.
            JsonArray results = json.has("results") ? json.getAsJsonArray("results") : null;
            if (results == null || results.size() == 0) return null;
            JsonObject first = results.get(0).getAsJsonObject();
            LLYAddress address = new LLYAddress();
            address.address = string(first, "formatted_address");
            // Starts as the first result's place id; the loop below may replace it with the
            // locality's.
            address.placeId = string(first, "place_id");
            // city comes from the first result that has a locality component. With cityPlaceId,
            // the first result typed locality supplies the place id and ends the loop, so for
            // results [street, locality] the id is the second one's; with no such result the first
            // result's id stays.
            for (JsonElement resultElement : results) {
                JsonObject result = resultElement.getAsJsonObject();
                if (address.city == null) {
                    address.city = localityName(result);
                }
                if (cityPlaceId && hasType(result, "locality")) {
                    address.placeId = string(result, "place_id");
                    break;
                }
            }
            return address;
        });
    }

    /** Forward geocoding of a city name: its centre, place id and viewport. */
    public Observable<MapsGeocodingsBean> geocodeLocationFromAddressObservable(String address) {
        return call(() -> {
            // URL-encodes the name as UTF-8, so "New York" goes out as New+York.
            JsonObject json = get(baseUrl() + "/geocode/json?address=" + URLEncoder.encode(address, "UTF-8"));
            JsonArray results = json.has("results") ? json.getAsJsonArray("results") : null;
            if (results == null || results.size() == 0) return null;
            JsonObject first = results.get(0).getAsJsonObject();
            JsonObject geometry = first.getAsJsonObject("geometry");
            MapsGeocodingsBean bean = new MapsGeocodingsBean();
            bean.placeId = string(first, "place_id");
            bean.location = latLng(geometry.getAsJsonObject("location"));
            JsonObject viewport = geometry.has("viewport") ? geometry.getAsJsonObject("viewport") : null;
            // Without a viewport, both corners collapse onto the centre point.
            bean.northeastLlyLatLng = viewport != null ? latLng(viewport.getAsJsonObject("northeast")) : bean.location;
            bean.southwestLatLng = viewport != null ? latLng(viewport.getAsJsonObject("southwest")) : bean.location;
            return bean;
        });
    }

    /** A walking route from the directions service: the first leg of the first route. */
    public Observable<LLYWalkPath> walkRouteObservable(LLYLatLng start, LLYLatLng end) {
        return call(() -> {
            JsonObject json = get(baseUrl() + "/directions/json?origin=" + latLngParam(start.latitude, start.longitude)
                    + "&destination=" + latLngParam(end.latitude, end.longitude) + "&mode=walking");
            JsonArray routes = json.has("routes") ? json.getAsJsonArray("routes") : null;
            if (routes == null || routes.size() == 0) return null;
            JsonArray legs = routes.get(0).getAsJsonObject().getAsJsonArray("legs");
            if (legs == null || legs.size() == 0) return null;
            JsonObject leg = legs.get(0).getAsJsonObject();
            LLYWalkPath path = new LLYWalkPath();
            // The leg's distance and duration values, metres and seconds in this service; a leg
            // missing either throws here and the Observable ends with an error.
            path.distance = leg.getAsJsonObject("distance").get("value").getAsDouble();
            path.duration = leg.getAsJsonObject("duration").get("value").getAsDouble();
            path.endAddress = string(leg, "end_address");
            // Missing leg endpoints fall back to the requested start and end.
            path.start = leg.has("start_location") ? latLng(leg.getAsJsonObject("start_location")) : start;
            path.end = leg.has("end_location") ? latLng(leg.getAsJsonObject("end_location")) : end;
            path.steps = new ArrayList<>();
            // Steps keep the service's order, each recorded only by its start and end point.
            if (leg.has("steps")) {
                for (JsonElement stepElement : leg.getAsJsonArray("steps")) {
                    JsonObject step = stepElement.getAsJsonObject();
                    path.steps.add(new LLYWalkPath.Step(latLng(step.getAsJsonObject("start_location")),
                            latLng(step.getAsJsonObject("end_location"))));
                }
            }
            return path;
        });
    }

    private interface Call<T> {
        T call() throws IOException;
    }

    private static <T> Observable<T> call(Call<T> call) {
        // fromCallable turns any exception thrown while fetching or parsing into onError on the
        // subscriber.
        return Observable.fromCallable(call::call)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private JsonObject get(String url) throws IOException {
        Request request = new Request.Builder().url(url).get().build();
        // try-with-resources closes the response, and its body with it, on every path.
        try (Response response = okHttpClient.newCall(request).execute()) {
            // A status outside 2xx throws, with the code and URL in the message.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        // An absent field and a JSON null both read as null.
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static LLYLatLng latLng(JsonObject location) {
        return new LLYLatLng(location.get("lat").getAsDouble(), location.get("lng").getAsDouble());
    }

    private static boolean hasType(JsonObject object, String type) {
        // A missing types array counts as not having the type.
        JsonArray types = object.has("types") ? object.getAsJsonArray("types") : null;
        if (types == null) return false;
        for (JsonElement element : types) {
            if (type.equals(element.getAsString())) return true;
        }
        return false;
    }

    private static String localityName(JsonObject result) {
        JsonArray components = result.has("address_components") ? result.getAsJsonArray("address_components") : null;
        if (components == null) return null;
        for (JsonElement element : components) {
            JsonObject component = element.getAsJsonObject();
            // Returns the long name of the first component typed locality, or null when no
            // component is.
            if (hasType(component, "locality")) {
                return string(component, "long_name");
            }
        }
        return null;
    }
}
