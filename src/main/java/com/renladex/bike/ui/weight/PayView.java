package com.renladex.bike.ui.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renladex.bike.R;
import com.renladex.bike.model.request.Deposit;
import com.renladex.bike.model.response.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The payment vendors the app settings offer, one choice each. The chosen vendor is read with
 * getMethod(); vendors this version does not know (no code) are left out and reported by hasUnknownVendor().
 */
public class PayView extends RadioGroup {
    private final List<AppSettings.Payment> mPayments = new ArrayList<>();
    private boolean mHasUnknownVendor = false;
    private Deposit.PaymentMehod mMethod;
    private OnPayItemSelectChanaged mListener;

    public interface OnPayItemSelectChanaged {
        void onSelectChanaged();
    }

    public PayView(Context context) {
        super(context);
        initView();
    }

    public PayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        AppSettings.Data settings = com.renladex.bike.settings.AppSettings.getInstance().getAppSettings();
        if (settings != null && settings.payments != null) {
            for (AppSettings.Payment payment : settings.payments) {
                if (payment == null) {
                    continue;
                }
                if (payment.code == null) {
                    mHasUnknownVendor = true;
                    continue;
                }
                RadioButton item = new RadioButton(getContext());
                item.setId(View.generateViewId());
                item.setText(payment.name == null ? payment.code.name() : payment.name);
                item.setTextColor(getResources().getColor(R.color.pay_view_text));
                item.setTag(payment);
                addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                mPayments.add(payment);
            }
        }
        setOnCheckedChangeListener((group, checkedId) -> {
            View checked = findViewById(checkedId);
            mMethod = checked == null ? null : ((AppSettings.Payment) checked.getTag()).code;
            if (mListener != null) {
                mListener.onSelectChanaged();
            }
        });
    }

    public void setOnPayItemSelectChanaged(OnPayItemSelectChanaged listener) {
        this.mListener = listener;
    }

    /**
     * The chosen vendor, or null while none is chosen.
     */
    public Deposit.PaymentMehod getMethod() {
        return mMethod;
    }

    /**
     * True when the settings name a vendor this version cannot pay with, so the user should update.
     */
    public boolean hasUnknownVendor() {
        return mHasUnknownVendor;
    }
}
