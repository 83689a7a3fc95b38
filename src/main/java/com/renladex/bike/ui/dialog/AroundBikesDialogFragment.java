/*
 * Lists the bikes around a chosen bike in a dialog, one row per entry, each showing code, battery
 * and rounded distance to the user. The list and click listener are handed in through instance and
 * kept in fields. A row tap closes the dialog first and then passes the row view to the listener,
 * which reads the entry from the view's tag.
 */
package com.renladex.bike.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.model.response.Bike;

import java.util.ArrayList;
import java.util.List;

/**
 * The bikes standing around the selected one. Each row carries its MyAroundBikeInfo as the view
 * tag; a tap closes the dialog and hands the row to the caller's listener.
 */
public class AroundBikesDialogFragment extends DialogFragment {
    /**
     * Starts empty, so a null list from instance gives a dialog with no rows instead of a failing
     * loop.
     */
    private List<MyAroundBikeInfo> mBikes = new ArrayList<>();
    private View.OnClickListener mOnItemClickListener;

    /**
     * One row's data; the row shows distanceToMe, while distance is carried along for the
     * listener.
     */
    public static class MyAroundBikeInfo {
        public Bike bike;
        /**
         * metres from the selected bike
         */
        public double distance;
        /**
         * metres from the user
         */
        public double distanceToMe;

        public MyAroundBikeInfo(Bike bike, double distance, double distanceToMe) {
            this.bike = bike;
            this.distance = distance;
            this.distanceToMe = distanceToMe;
        }
    }

    /**
     * The caller passes a null listener when rows need no action; a tap then only closes the
     * dialog.
     */
    public static AroundBikesDialogFragment instance(List<MyAroundBikeInfo> bikes, View.OnClickListener listener) {
        AroundBikesDialogFragment fragment = new AroundBikesDialogFragment();
        if (bikes != null) {
            fragment.mBikes = bikes;
        }
        fragment.mOnItemClickListener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_around_bikes, container, false);
        LinearLayout list = view.findViewById(R.id.ll_around_bikes);
        // Rows appear in list order. The distance is rounded to whole metres, so 123.6 shows as
        // 124.
        for (MyAroundBikeInfo info : mBikes) {
            View item = inflater.inflate(R.layout.item_around_bike, list, false);
            ((TextView) item.findViewById(R.id.tv_around_bike_code)).setText(info.bike.code);
            ((TextView) item.findViewById(R.id.tv_around_bike_battery))
                    .setText(getString(R.string.around_bike_battery, info.bike.powerBattery));
            ((TextView) item.findViewById(R.id.tv_around_bike_distance))
                    .setText(getString(R.string.around_bike_distance_to_me, (int) Math.round(info.distanceToMe)));
            // The listener gets only the view; the tag is how it learns which bike was tapped.
            item.setTag(info);
            item.setOnClickListener(v -> {
                // The dialog closes before the listener runs, so the listener can open its own
                // screen or dialog.
                dismiss();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(v);
                }
            });
            list.addView(item);
        }
        view.findViewById(R.id.iv_around_bikes_close).setOnClickListener(v -> dismiss());
        return view;
    }
}
