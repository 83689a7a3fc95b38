/*
 * Lets the user type a place name, geocodes it, and returns the chosen result to the caller. The
 * keyboard's search action and the search button both run search. search asks the geocoding client
 * about the trimmed keyword and puts at most one result into two lists kept side by side: mTips
 * holds the LLYTip and mAdapter holds the text shown. Tapping a row returns the LLYTip at that
 * position under EXTRA_CITY with RESULT_OK and closes the screen.
 */
package com.renladex.bike.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.gmap.GMapApiClient;
import com.renladex.bike.map.LLYTip;
import com.renladex.bike.map.LatLngAddress;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds a place by name. Each search adds the place the geocoding service answers to the list;
 * picking a place returns it as an LLYTip under "extra_city" with RESULT_OK.
 */
public class SearchLocationActivity extends BaseUiActivity {
    public static final String EXTRA_CITY = "extra_city";
    private static final String EXTRA_START_POINT = "start_point";
    private static final String EXTRA_IS_START = "is_start";
    private static final String EXTRA_SEARCH_CITY = "search_city";

    private final GMapApiClient mMapApiClient = new GMapApiClient();
    /**
     * Kept parallel to mAdapter: the row at position i shows the keyword of mTips.get(i), and the
     * item click relies on both lists having the same order and size.
     */
    private final List<LLYTip> mTips = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private EditText mETSearch;

    /**
     * @param startPoint the user's point when the search starts
     * @param isStart    whether the chosen place is a start point
     * @param city       the city searched in, may be null
     */
    public static void launchFromForResult(Activity activity, LatLngAddress startPoint, boolean isStart,
                                           int requestCode, String city) {
        Intent intent = new Intent(activity, SearchLocationActivity.class);
        intent.putExtra(EXTRA_START_POINT, startPoint);
        intent.putExtra(EXTRA_IS_START, isStart);
        intent.putExtra(EXTRA_SEARCH_CITY, city);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location);
        getNavigationBar().setTitleText(R.string.search_location_title);

        mETSearch = findViewById(R.id.et_search_location);
        // Only the keyboard's search action is consumed; returning false for any other action
        // leaves it to the default handling.
        mETSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });
        findViewById(R.id.btn_search_location).setOnClickListener(v -> search());

        mAdapter = new ArrayAdapter<>(this, R.layout.item_search_location, R.id.tv_search_location_name,
                new ArrayList<>());
        ListView list = findViewById(R.id.lv_search_location);
        list.setEmptyView(findViewById(R.id.tv_search_location_empty));
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent data = new Intent();
            data.putExtra(EXTRA_CITY, mTips.get(position));
            setResult(RESULT_OK, data);
            finish();
        });
    }

    /**
     * Does nothing for a blank keyword, so neither a request nor a loading dialog is started; for
     * example, three spaces trim to an empty string and return here.
     */
    private void search() {
        final String keyword = mETSearch.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        showLoadingDialog(this);
        mMapApiClient.geocodeLocationFromAddressObservable(keyword).subscribe(bean -> {
            dismisLoading();
            // Both lists are emptied before the answer is checked, so a search that finds nothing
            // also removes the previous result and the empty view shows.
            mTips.clear();
            mAdapter.clear();
            if (bean == null || bean.location == null) {
                ToastUtil.showToast(R.string.search_location_none);
                return;
            }
            // The keyword serves as both the name and the text of the tip; the geocode answer
            // supplies only the place id and the location.
            mTips.add(new LLYTip(keyword, keyword, bean.placeId, bean.location));
            mAdapter.add(keyword);
        }, throwable -> {
            dismisLoading();
            ToastUtil.showToast(R.string.search_location_none);
        });
    }
}
