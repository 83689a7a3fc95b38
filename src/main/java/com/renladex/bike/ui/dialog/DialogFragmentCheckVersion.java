/*
 * Shows the newer version's name and description with an update button and a later button. The
 * version is stored in the arguments as a Serializable. The dialog cannot be cancelled by back or
 * an outside tap. When the version is forced, the later button is hidden, so update is the user's
 * only action.
 */
package com.renladex.bike.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.api.volleyresponse.VersionResponse;
import com.renladex.bike.event.OnCancelVersionUpdateEvent;
import com.renladex.bike.util.AppMarketJumpUtil;

import de.greenrobot.event.EventBus;

/**
 * Tells of a newer app version and what it brings. Update opens the app's market page; later
 * (not offered when the update is forced) closes the dialog and posts OnCancelVersionUpdateEvent so
 * the home screen can go on with its pop-up ads.
 */
public class DialogFragmentCheckVersion extends DialogFragment {
    /**
     * Bundle key for the version.
     */
    private static final String ARG_VERSION = "version";

    public static DialogFragmentCheckVersion instance(VersionResponse.Version version) {
        DialogFragmentCheckVersion fragment = new DialogFragmentCheckVersion();
        Bundle args = new Bundle();
        args.putSerializable(ARG_VERSION, version);
        fragment.setArguments(args);
        // With this off, only the later button can close the dialog.
        fragment.setCancelable(false);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_check_version, container, false);
        VersionResponse.Version version = (VersionResponse.Version) getArguments().getSerializable(ARG_VERSION);
        String name = "";
        if (version != null) {
            // Falls back to the version code when the name is empty. A null version shows an empty
            // name and description.
            name = TextUtils.isEmpty(version.name) ? version.code : version.name;
        }
        ((TextView) view.findViewById(R.id.tv_check_version_message))
                .setText(getString(R.string.check_version_message, name == null ? "" : name));
        ((TextView) view.findViewById(R.id.tv_check_version_description))
                .setText(version == null || version.description == null ? "" : version.description);
        view.findViewById(R.id.btn_check_version_update).setOnClickListener(v ->
                AppMarketJumpUtil.launchAppDetail(getContext(), "com.renladex.bike.grc", "com.android.vending"));
        View later = view.findViewById(R.id.btn_check_version_later);
        // A missing version counts as not forced, so later stays visible.
        later.setVisibility(version != null && version.isForced ? View.GONE : View.VISIBLE);
        later.setOnClickListener(v -> {
            // The event is posted only on this path; the update button leaves the dialog open.
            dismiss();
            EventBus.getDefault().post(new OnCancelVersionUpdateEvent());
        });
        return view;
    }
}
