/*
 * Lists every service city from BusinessScopeUtil by name; a tap stores that city's name and place
 * id as the service city in MainApplication, sets RESULT_OK and closes. The names and mPlaceIds
 * are filled in the same order, so a row position indexes both.
 */
package com.renladex.bike.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.settings.BusinessScopeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the service cities. Picking one makes it the service city (MainApplication) and returns
 * RESULT_OK; the caller reads the city from there.
 */
public class CityChooseActivity extends BaseUiActivity {
    /**
     * Place ids in row order, parallel to the adapter's names.
     */
    private final List<String> mPlaceIds = new ArrayList<>();

    public static void launchFromForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CityChooseActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_choose);
        getNavigationBar().setTitleText(R.string.city_choose_title);

        List<String> cityNames = new ArrayList<>();
        // allCities() gives each place id once, so no city appears twice.
        List<String> allCities = BusinessScopeUtil.getInstance().allCities();
        if (allCities != null) {
            for (String placeId : allCities) {
                mPlaceIds.add(placeId);
                // getCityName() returns the name of the first scope with this place id, or null
                // when none matches.
                cityNames.add(BusinessScopeUtil.getInstance().getCityName(placeId));
            }
        }
        TextView empty = findViewById(R.id.tv_city_empty);
        ListView list = findViewById(R.id.lv_cities);
        // With no cities, the empty-state text shows in place of the list.
        list.setEmptyView(empty);
        list.setAdapter(new ArrayAdapter<>(this, R.layout.item_city, R.id.tv_city_name, cityNames));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The position is valid for mPlaceIds because both lists were built together.
            String placeId = mPlaceIds.get(position);
            MainApplication.getApplication().setServiceCityInfo(
                    new LocationInfo(BusinessScopeUtil.getInstance().getCityName(placeId), placeId));
            setResult(RESULT_OK);
            finish();
        });
    }
}
