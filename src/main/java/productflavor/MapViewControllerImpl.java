package productflavor;

import android.content.Context;
import android.os.Bundle;

import com.renladex.bike.amap.MapViewController;
import com.renladex.bike.model.response.Bike;

import java.util.ArrayList;

/**
 * The Google flavour's map layer. The Google map (GMapView) already draws the bikes, so this
 * flavour adds no second map: it keeps the last nearby bikes and has nothing to do on the
 * lifecycle calls.
 */
public class MapViewControllerImpl implements MapViewController {
    private final Context context;
    private final ArrayList<Bike> nearbyBikes = new ArrayList<>();

    public MapViewControllerImpl(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onDestroy() {
        nearbyBikes.clear();
    }

    @Override
    public void requestBikesAroundMapCenter() {
    }

    @Override
    public void setNearbyBikes(ArrayList<Bike> bikes) {
        nearbyBikes.clear();
        if (bikes != null) {
            nearbyBikes.addAll(bikes);
        }
    }

    public ArrayList<Bike> getNearbyBikes() {
        return nearbyBikes;
    }
}
