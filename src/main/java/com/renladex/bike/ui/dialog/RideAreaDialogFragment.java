package com.renladex.bike.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renladex.bike.R;

/**
 * Explains the ride area the first time it is asked for. Its button closes the dialog and runs
 * the caller's listener, which draws the area.
 */
public class RideAreaDialogFragment extends DialogFragment {
    private View.OnClickListener mListener;

    public static RideAreaDialogFragment showDialog(FragmentManager manager, View.OnClickListener listener) {
        RideAreaDialogFragment fragment = new RideAreaDialogFragment();
        fragment.mListener = listener;
        fragment.show(manager, "RideAreaDialogFragment");
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_ride_area, container, false);
        view.findViewById(R.id.btn_ride_area_ok).setOnClickListener(v -> {
            dismiss();
            if (mListener != null) {
                mListener.onClick(v);
            }
        });
        return view;
    }
}
