package com.renladex.bike.settings;

import android.text.TextUtils;

import com.renladex.bike.api.volleyresponse.BusinessScopesResponse;
import com.renladex.bike.map.LLYLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The service cities and their ride areas (business scopes), as the app settings list them. Each
 * scope is one polygon of a city, named by the city's place id; a city may have several.
 * updateScopes() takes the list of the settings in use; the lookups read that copy.
 */
public class BusinessScopeUtil {

    private static volatile BusinessScopeUtil instance;

    private List<BusinessScopesResponse.Data.ScopeItem> scopes = new ArrayList<>();

    public static BusinessScopeUtil getInstance() {
        if (instance == null) {
            synchronized (BusinessScopeUtil.class) {
                if (instance == null) {
                    instance = new BusinessScopeUtil();
                }
            }
        }
        return instance;
    }

    private BusinessScopeUtil() {
        updateScopes();
    }

    /**
     * Takes the scopes of the app settings in use (after they were loaded or reloaded).
     */
    public void updateScopes() {
        List<BusinessScopesResponse.Data.ScopeItem> items = new ArrayList<>();
        List<BusinessScopesResponse.Data.ScopeItem> settingsScopes = AppSettings.getInstance().getAppSettings().businessScopes;
        if (settingsScopes != null) {
            for (BusinessScopesResponse.Data.ScopeItem item : settingsScopes) {
                if (item != null) {
                    items.add(item);
                }
            }
        }
        scopes = items;
    }

    /**
     * Every scope of the city with this place id (case-insensitive); an empty list for an unknown
     * or empty id.
     */
    public List<BusinessScopesResponse.Data.ScopeItem> getAllScopes(String placeId) {
        List<BusinessScopesResponse.Data.ScopeItem> result = new ArrayList<>();
        if (TextUtils.isEmpty(placeId)) {
            return result;
        }
        for (BusinessScopesResponse.Data.ScopeItem item : scopes) {
            if (placeId.equalsIgnoreCase(item.placeId)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * The service cities (place ids) that the place with this id belongs to: the city itself when
     * it is a service city, otherwise none.
     */
    public List<String> inWhichCitiesByPlaceId(String placeId) {
        List<String> result = new ArrayList<>();
        if (TextUtils.isEmpty(placeId)) {
            return result;
        }
        for (BusinessScopesResponse.Data.ScopeItem item : scopes) {
            if (placeId.equalsIgnoreCase(item.placeId)) {
                addCity(result, item.placeId);
            }
        }
        return result;
    }

    /**
     * The service cities (place ids) with a ride area that contains this position, in the order
     * of the settings.
     */
    public List<String> inWhichCitiesByPos(LLYLatLng position) {
        List<String> result = new ArrayList<>();
        if (position == null) {
            return result;
        }
        for (BusinessScopesResponse.Data.ScopeItem item : scopes) {
            if (contains(item.points, position.latitude, position.longitude)) {
                addCity(result, item.placeId);
            }
        }
        return result;
    }

    /**
     * The name of the service city with this place id, or null when it is not one.
     */
    public String getCityName(String placeId) {
        if (TextUtils.isEmpty(placeId)) {
            return null;
        }
        for (BusinessScopesResponse.Data.ScopeItem item : scopes) {
            if (placeId.equalsIgnoreCase(item.placeId)) {
                return item.cityName;
            }
        }
        return null;
    }

    /**
     * The place ids of all service cities, each once, in the order of the settings.
     */
    public List<String> allCities() {
        List<String> result = new ArrayList<>();
        for (BusinessScopesResponse.Data.ScopeItem item : scopes) {
            addCity(result, item.placeId);
        }
        return result;
    }

    private static void addCity(List<String> cities, String placeId) {
        if (TextUtils.isEmpty(placeId)) {
            return;
        }
        for (String city : cities) {
            if (city.equalsIgnoreCase(placeId)) {
                return;
            }
        }
        cities.add(placeId);
    }

    /**
     * Whether the polygon through these points (in order, closed back to the first) contains the
     * position: a ray cast along the longitude axis crosses its edges an odd number of times.
     * Fewer than three points enclose nothing.
     */
    public static boolean contains(LLYLatLng[] points, double latitude, double longitude) {
        if (points == null || points.length < 3) {
            return false;
        }
        boolean inside = false;
        for (int i = 0, j = points.length - 1; i < points.length; j = i++) {
            LLYLatLng a = points[i];
            LLYLatLng b = points[j];
            if (a == null || b == null) {
                continue;
            }
            if ((a.latitude > latitude) != (b.latitude > latitude)) {
                double crossLongitude = (b.longitude - a.longitude) * (latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude;
                if (longitude < crossLongitude) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }
}
