/*
 * Inflates its layout and keeps three text views. The code and the location are set separately
 * from data the caller gives. The around-bikes link stays hidden until a caller makes it visible
 * and gives it a listener. reset empties both texts and hides the link again.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.map.LatLngAddress;

/**
 * Code and address of the selected bike, with a link to the list of bikes standing around it.
 */
public class TopViewAddressView extends LinearLayout {
    private TextView mTVBikeCode;
    private TextView mTVBikeLocation;
    private TextView mTVAroundBikes;

    public TopViewAddressView(Context context) {
        super(context);
        initView();
    }

    public TopViewAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_top_address, this);
        mTVBikeCode = (TextView) findViewById(R.id.tv_top_bike_code);
        mTVBikeLocation = (TextView) findViewById(R.id.tv_top_bike_location);
        mTVAroundBikes = (TextView) findViewById(R.id.tv_top_around_bikes);
        // The link starts as GONE, so it shows only after setAroundBikesVisible(true).
        mTVAroundBikes.setVisibility(GONE);
    }

    public void setBikeCode(String bikeCode) {
        // A null code clears the line instead of being formatted. Any other code is placed into
        // the top_bike_code string.
        mTVBikeCode.setText(bikeCode == null ? "" : getContext().getString(R.string.top_bike_code, bikeCode));
    }

    public void setBikeLocation(LatLngAddress location) {
        // A null location and a location without an address both clear the text.
        mTVBikeLocation.setText(location == null || location.getAddress() == null ? "" : location.getAddress());
    }

    public void setAroundBikesClickListener(View.OnClickListener listener) {
        mTVAroundBikes.setOnClickListener(listener);
    }

    public void setAroundBikesVisible(boolean visible) {
        mTVAroundBikes.setVisibility(visible ? VISIBLE : GONE);
    }

    public void reset() {
        mTVBikeCode.setText("");
        mTVBikeLocation.setText("");
        // reset hides the link but leaves any click listener in place.
        mTVAroundBikes.setVisibility(GONE);
    }
}
