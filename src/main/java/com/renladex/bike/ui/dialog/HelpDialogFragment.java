/*
 * Shows one help picture with one button, both passed through the arguments. showDialog builds and
 * shows the fragment in one call. The click listener lives in a field.
 */
package com.renladex.bike.ui.dialog;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renladex.bike.R;

/**
 * A help picture with one button under it. The button closes the dialog and then runs the
 * caller's listener, if any.
 */
public class HelpDialogFragment extends DialogFragment {
    /**
     * Bundle keys that showDialog writes and onCreateView reads.
     */
    private static final String ARG_DRAWABLE = "drawable";
    private static final String ARG_BUTTON_TEXT = "button_text";

    /**
     * Null when the button should only close the dialog.
     */
    private View.OnClickListener mListener;

    public static HelpDialogFragment showDialog(FragmentManager manager, @DrawableRes int drawableRes,
                                                String btnText, View.OnClickListener listener) {
        HelpDialogFragment fragment = new HelpDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DRAWABLE, drawableRes);
        args.putString(ARG_BUTTON_TEXT, btnText);
        fragment.setArguments(args);
        // Set after the arguments and before show, so it is in place by the time the view is
        // built.
        fragment.mListener = listener;
        fragment.show(manager, "HelpDialogFragment");
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_help, container, false);
        ((ImageView) view.findViewById(R.id.iv_help_image)).setImageResource(getArguments().getInt(ARG_DRAWABLE));
        TextView button = view.findViewById(R.id.btn_help_ok);
        // Text comes from the arguments, so the caller chooses the button's label.
        button.setText(getArguments().getString(ARG_BUTTON_TEXT));
        button.setOnClickListener(v -> {
            // The dialog closes before the listener runs, so the listener may show something new.
            dismiss();
            if (mListener != null) {
                mListener.onClick(v);
            }
        });
        return view;
    }
}
