package com.renladex.bike.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.util.NumericUtil;

/**
 * Three short lines about a ride: before unlocking the price, the walking distance and the walking
 * time to the bike; while riding whatever texts the ride panel gives it.
 */
public class TopViewDriveMessageView extends LinearLayout {
    private TextView mTVFirst;
    private TextView mTVSecond;
    private TextView mTVThird;

    public TopViewDriveMessageView(Context context) {
        super(context);
        initView();
    }

    public TopViewDriveMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_top_drive_message, this);
        mTVFirst = (TextView) findViewById(R.id.tv_drive_message_1);
        mTVSecond = (TextView) findViewById(R.id.tv_drive_message_2);
        mTVThird = (TextView) findViewById(R.id.tv_drive_message_3);
    }

    public void setText(CharSequence first, CharSequence second, CharSequence third) {
        mTVFirst.setText(first);
        mTVSecond.setText(second);
        mTVThird.setText(third);
    }

    /**
     * @param price     price of one billing unit
     * @param metres    walking distance to the bike
     * @param minutes   walking time to the bike
     * @param billUnit  length of one billing unit in minutes
     */
    public void setDriveMessage(double price, int metres, int minutes, int billUnit) {
        String currency = AppSettings.getInstance().getAppSettings().getCurrency().customFormatting;
        String priceText = getContext().getString(R.string.top_drive_price,
                currency + NumericUtil.doubleRemovedTrailZero(price), billUnit);
        String distanceText = metres >= 1000
                ? getContext().getString(R.string.top_drive_distance_km,
                NumericUtil.doubleRemovedTrailZero(Math.round(metres / 100.0) / 10.0))
                : getContext().getString(R.string.top_drive_distance_m, metres);
        String timeText = getContext().getString(R.string.top_drive_walk_minutes, minutes);
        setText(priceText, distanceText, timeText);
    }

    public void clear() {
        setText("", "", "");
    }
}
