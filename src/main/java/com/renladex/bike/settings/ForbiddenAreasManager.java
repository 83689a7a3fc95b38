package com.renladex.bike.settings;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.ForbiddenAreasResponse;

import rx.Observable;
import rx.functions.Func1;

/**
 * Tells whether a position lies in a no-parking area. The server lists the forbidden areas around
 * the position (GET /forbiddenAreas); the position is then tested against each area's polygon.
 */
public class ForbiddenAreasManager {

    private static volatile ForbiddenAreasManager instance;

    public static ForbiddenAreasManager getInstance() {
        if (instance == null) {
            synchronized (ForbiddenAreasManager.class) {
                if (instance == null) {
                    instance = new ForbiddenAreasManager();
                }
            }
        }
        return instance;
    }

    private ForbiddenAreasManager() {
    }

    /**
     * Emits true when one of the listed forbidden areas contains the position, false when none
     * does (or none is listed), then completes. A failed request is passed on as an error.
     */
    public Observable<Boolean> inForbiddenAreas(final double longitude, final double latitude) {
        return ApiClient.requestForbiddenAreas(longitude, latitude)
                .map(new Func1<ForbiddenAreasResponse, Boolean>() {
                    @Override
                    public Boolean call(ForbiddenAreasResponse response) {
                        if (response.data == null || response.data.items == null) {
                            return false;
                        }
                        for (ForbiddenAreasResponse.Item area : response.data.items) {
                            if (area != null && BusinessScopeUtil.contains(area.points, latitude, longitude)) {
                                return true;
                            }
                        }
                        return false;
                    }
                });
    }
}
