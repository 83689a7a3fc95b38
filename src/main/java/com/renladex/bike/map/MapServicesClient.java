package com.renladex.bike.map;

import com.renladex.bike.gmap.GMapApiClient;

import rx.Observable;

/**
 * The map web services the screens call: walking routes and reverse geocoding, answered on the
 * main thread.
 */
public class MapServicesClient {
    private static final GMapApiClient sApiClient = new GMapApiClient();

    public static Observable<LLYWalkPath> calculateWalkRoute(LLYLatLng start, LLYLatLng end) {
        return sApiClient.walkRouteObservable(start, end);
    }

    /**
     * The point's address, with the place id of its city (the service cities are matched by it).
     * A point without an address ends in an error.
     */
    public static Observable<LLYAddress> geocodeAddressFromLocationObservable(LLYLatLng latLng) {
        return sApiClient.geocodeAddressFromLocationObservable(latLng.latitude, latLng.longitude, true)
                .flatMap(address -> address != null ? Observable.just(address)
                        : Observable.<LLYAddress>error(new IllegalStateException("no address at " + latLng.getAddress())));
    }
}
