package com.renladex.bike.ui.unlock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.BluetoothLock;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.util.LLBluetoothDeviceFilter;
import com.bratarel.loginlib.util.ListUtil;

/**
 * Gets a bike code: typed in, as a scanner would read it from the bike's label.
 * <p>
 * Extra "bike_code_purpose": 1 unlocks the bike from the home screen's scan button, 2 unlocks it
 * when the Bluetooth search found no lock, 3 only answers the code (result extra "bike_code").
 * Every purpose sets that result. To unlock, a Bluetooth bike's lock is searched near the phone
 * and handed to BluetoothUnlockActivity; other bikes are opened by the server through
 * UnlockBikeActivity.
 */
public class GetBikeCodeActivity extends BaseUiActivity {
    public static final String EXTRA_PURPOSE = "bike_code_purpose";
    public static final String EXTRA_BIKE_CODE = "bike_code";
    public static final int PURPOSE_SCAN_UNLOCK = 1;
    public static final int PURPOSE_BLUETOOTH_UNLOCK = 2;
    public static final int PURPOSE_CODE_ONLY = 3;

    private EditText etBikeCode;
    private TextView tvTip;
    private int purpose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigationBar.setTitleText(R.string.g_bike_code_title);
        setContentView(R.layout.activity_get_bike_code);
        purpose = getIntent().getIntExtra(EXTRA_PURPOSE, PURPOSE_CODE_ONLY);
        etBikeCode = (EditText) findViewById(R.id.et_bike_code);
        tvTip = (TextView) findViewById(R.id.tv_bike_code_tip);
        findViewById(R.id.btn_bike_code_ok).setOnClickListener(v -> onClickOk());
    }

    private void onClickOk() {
        String bikeCode = etBikeCode.getText().toString().trim();
        if (TextUtils.isEmpty(bikeCode)) {
            tvTip.setText(R.string.g_bike_code_empty);
            return;
        }
        Intent result = new Intent();
        result.putExtra(EXTRA_BIKE_CODE, bikeCode);
        setResult(RESULT_OK, result);
        if (purpose != PURPOSE_SCAN_UNLOCK && purpose != PURPOSE_BLUETOOTH_UNLOCK) {
            finish();
            return;
        }
        unlock(bikeCode);
    }

    private void unlock(String bikeCode) {
        showLoadingDialog(this);
        com.renladex.bike.model.request.Bike request = new com.renladex.bike.model.request.Bike();
        request.bikeCode = bikeCode;
        ApiClient.requestGetBikes(this, request).subscribe(response -> {
            Bike bike = response.getData() == null ? null : ListUtil.getFirst(response.getData().items);
            if (bike == null) {
                dismisLoading();
                tvTip.setText(R.string.g_bike_code_unknown);
            } else if (bike.kind == 2) {
                unlockBluetoothBike(bike);
            } else {
                dismisLoading();
                UnlockBikeActivity.launchFrom(getContext(), bike, false);
                finish();
            }
        }, new ErrorCodeAction(getContext()) {
            @Override
            public void call(Throwable throwable, boolean handled) {
                super.call(throwable, handled);
                dismisLoading();
                if (!handled) {
                    tvTip.setText(R.string.g_bike_code_unknown);
                }
            }
        });
    }

    /**
     * Looks only for this bike's lock, whatever its signal.
     */
    private void unlockBluetoothBike(Bike bike) {
        BluetoothLock.findBikeWithBluetooth(this, new LLBluetoothDeviceFilter(this).pointLockCode(bike.lockCode), null)
                .subscribe(list -> {
                    dismisLoading();
                    if (list.isEmpty()) {
                        tvTip.setText(R.string.g_bike_code_lock_not_found);
                    } else {
                        BluetoothUnlockActivity.launchForm(getContext(), list);
                        finish();
                    }
                }, throwable -> {
                    dismisLoading();
                    tvTip.setText(R.string.g_bike_code_lock_not_found);
                });
    }
}
