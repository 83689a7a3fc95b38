/*
 * Shows the parking photo and code of a bike passed in by launchFrom, and sends a like for that
 * photo. The Bike travels as a serializable extra, which onCreate reads once. onCreate then loads
 * the photo and wires the like button to requestLike with the photo URL. requestLike posts the
 * like under a loading dialog and shows the server's message as a toast.
 */
package com.renladex.bike.ui.bike;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.bratarel.loginlib.api.callback.base.LoadingApiCallback;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.util.ImageLoader;

import java.util.Map;

/**
 * The photo of where the ordered bike was parked, shown large, which the member can like.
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
        // launchFrom puts the bike under EXTRA_BIKE, and the cast expects exactly that type.
        Bike bike = (Bike) getIntent().getSerializableExtra(EXTRA_BIKE);
        ((TextView) findViewById(R.id.tv_parking_photo_code)).setText(getString(R.string.g_parking_photo_code, bike.code));
        ImageLoader.displayImage((SimpleDraweeView) findViewById(R.id.sdv_parking_photo), bike.photoUrl);
        // The URL is captured when the screen is created, so every tap likes the same photo.
        findViewById(R.id.btn_parking_photo_like).setOnClickListener(v -> requestLike(bike.photoUrl));
    }

    private void requestLike(String photoUrl) {
        showLoadingDialog(getContext());
        // The request is tagged with the context's string form, and the callback, built with this
        // activity, receives the response.
        ApiClient.requestPostPhotoLike(getContext().toString(), photoUrl, new LoadingApiCallback<ResponseModel>(BikeParkingPhotoActivity.this) {
            @Override
            public void onSuccess(Map<String, String> header, ResponseModel response) {
                // On success the loading dialog is closed and the server's own message is shown,
                // whatever it says.
                dismisLoading();
                ToastUtil.showToast(response.message);
            }
        });
    }
}
