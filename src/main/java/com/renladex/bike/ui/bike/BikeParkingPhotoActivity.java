package com.renladex.bike.ui.bike;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.util.ImageLoader;

/**
 * The photo of where the ordered bike was parked, shown large.
 */
public class BikeParkingPhotoActivity extends BaseUiActivity {
    private static final String EXTRA_BIKE = "bike";

    public static void launchFrom(Context context, Bike bike) {
        Intent intent = new Intent(context, BikeParkingPhotoActivity.class);
        intent.putExtra(EXTRA_BIKE, bike);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigationBar.setTitleText(R.string.g_parking_photo_title);
        setContentView(R.layout.activity_bike_parking_photo);
        Bike bike = (Bike) getIntent().getSerializableExtra(EXTRA_BIKE);
        ((TextView) findViewById(R.id.tv_parking_photo_code)).setText(getString(R.string.g_parking_photo_code, bike.code));
        ImageLoader.displayImage((SimpleDraweeView) findViewById(R.id.sdv_parking_photo), bike.photoUrl);
    }
}
