package com.renladex.bike.ui.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.R;

/**
 * The buttons at the bottom of the home map. One state decides which buttons show and what they
 * say; the two unlock listeners stay the same while their texts change with the state.
 * <ul>
 * <li>0: riding a bike that is locked by hand, no button</li>
 * <li>1: a bike with a QR lock is selected, scan to unlock</li>
 * <li>2: a Bluetooth bike is selected, Bluetooth unlock and scan to unlock</li>
 * <li>3: no bike selected, Bluetooth unlock and scan to unlock</li>
 * <li>4: lock succeeded, return the bike</li>
 * <li>6: a command is running, a waiting button</li>
 * <li>8: riding a Bluetooth bike, park for now and return the bike</li>
 * <li>9: parked for now, return the bike and ride on</li>
 * </ul>
 */
public class LockButtonControllerImpl {
    private final TextView mBtnUnlockBt;
    private final TextView mBtnUnlockQr;
    private final TextView mBtnLock;
    private final TextView mBtnWaiting;
    private InterceptOnClickListener mOnUnlockBtClickListener;
    private InterceptOnClickListener mOnUnlockQrClickListener;
    private int mState = -1;

    public LockButtonControllerImpl(ViewGroup container) {
        View root = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_lock_buttons, container, true);
        mBtnUnlockBt = (TextView) root.findViewById(R.id.btn_unlock_bt);
        mBtnUnlockQr = (TextView) root.findViewById(R.id.btn_unlock_qr);
        mBtnLock = (TextView) root.findViewById(R.id.btn_lock);
        mBtnWaiting = (TextView) root.findViewById(R.id.btn_lock_waiting);
        mBtnWaiting.setEnabled(false);
        setState(3);
    }

    public void setOnUnlockBtClickListener(InterceptOnClickListener listener) {
        mOnUnlockBtClickListener = listener;
        mBtnUnlockBt.setOnClickListener(listener);
    }

    public void setOnUnlockQrClickListener(InterceptOnClickListener listener) {
        mOnUnlockQrClickListener = listener;
        mBtnUnlockQr.setOnClickListener(listener);
    }

    public InterceptOnClickListener getOnUnlockBtClickListener() {
        return mOnUnlockBtClickListener;
    }

    public InterceptOnClickListener getOnUnlockQrClickListener() {
        return mOnUnlockQrClickListener;
    }

    public void setOnLockBtClickListener(View.OnClickListener listener) {
        mBtnLock.setOnClickListener(listener);
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
        mBtnUnlockBt.setVisibility(View.GONE);
        mBtnUnlockQr.setVisibility(View.GONE);
        mBtnLock.setVisibility(View.GONE);
        mBtnWaiting.setVisibility(View.GONE);
        switch (state) {
            case 1:
                show(mBtnUnlockQr, R.string.lock_btn_scan_unlock);
                break;
            case 2:
            case 3:
                show(mBtnUnlockBt, R.string.lock_btn_bluetooth_unlock);
                show(mBtnUnlockQr, R.string.lock_btn_scan_unlock);
                break;
            case 4:
                show(mBtnLock, R.string.lock_btn_return_bike);
                break;
            case 6:
                show(mBtnWaiting, R.string.lock_btn_waiting);
                break;
            case 8:
                show(mBtnUnlockBt, R.string.lock_btn_park_for_now);
                show(mBtnUnlockQr, R.string.lock_btn_return_bike);
                break;
            case 9:
                show(mBtnUnlockBt, R.string.lock_btn_return_bike);
                show(mBtnUnlockQr, R.string.lock_btn_ride_on);
                break;
            default:
                break;
        }
    }

    private void show(TextView button, int textRes) {
        button.setText(textRes);
        button.setVisibility(View.VISIBLE);
    }
}
