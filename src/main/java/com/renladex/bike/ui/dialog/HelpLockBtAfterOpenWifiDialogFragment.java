/*
 * Shows a caller-chosen help layout with one button, both passed through the arguments together
 * with a text. showDialog builds and shows the fragment in one call. The click listener is kept in
 * a field.
 */
package com.renladex.bike.ui.dialog;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.R;

/**
 * Help shown before locking a Bluetooth bike again: the given help layout and one button, which
 * closes the dialog and runs the caller's listener. The layout must hold R.id.btn_help_ok; its
 * R.id.tv_help_text, if present, gets the text.
 */
public class HelpLockBtAfterOpenWifiDialogFragment extends DialogFragment {
    /**
     * Bundle keys for the layout id and the text.
     */
    private static final String ARG_LAYOUT = "layout";
    private static final String ARG_TEXT = "text";

    /**
     * Runs after the dialog closes; null means the button only closes it.
     */
    private View.OnClickListener mListener;

    public static HelpLockBtAfterOpenWifiDialogFragment showDialog(FragmentManager manager, @LayoutRes int layoutRes,
                                                                   String text, View.OnClickListener listener) {
        HelpLockBtAfterOpenWifiDialogFragment fragment = new HelpLockBtAfterOpenWifiDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT, layoutRes);
        args.putString(ARG_TEXT, text);
        fragment.setArguments(args);
        fragment.mListener = listener;
        fragment.show(manager, "HelpLockBtAfterOpenWifiDialogFragment");
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Any layout may be passed; only the two view ids below tie it to this class.
        View view = inflater.inflate(getArguments().getInt(ARG_LAYOUT), container, false);
        TextView text = view.findViewById(R.id.tv_help_text);
        // Layouts without this text view just skip the text, and the button still works.
        if (text != null) {
            text.setText(getArguments().getString(ARG_TEXT));
        }
        // The lookup has no null check, so every layout passed in needs this button id.
        view.findViewById(R.id.btn_help_ok).setOnClickListener(v -> {
            // Closing first leaves the listener free to show the next step.
            dismiss();
            if (mListener != null) {
                mListener.onClick(v);
            }
        });
        return view;
    }
}
