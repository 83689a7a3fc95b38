package com.bratarel.loginlib.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renladex.bike.R;
import com.bratarel.loginlib.ui.widget.NavigationBar;

/**
 * Base of the library's pages: a NavigationBar on top and containerView under it, where the page
 * inflates its content. Pages live in the activity's content frame (android.R.id.content);
 * pushFragmentToStack puts the next page there and keeps this one on the back stack.
 */
public class BaseUiFragment extends Fragment {

    protected NavigationBar navigationBar;
    protected ViewGroup containerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.llloginsdk_ui_base, container, false);
        // The page covers the page below it and takes its touches.
        view.setBackgroundColor(Color.WHITE);
        view.setClickable(true);
        navigationBar = (NavigationBar) view.findViewById(R.id.navigationBar);
        containerView = (ViewGroup) view.findViewById(R.id.llloginsdk_content);
        return view;
    }

    public void showLoadingDialog(Context context) {
        ((BaseActivity) getActivity()).showLoadingDialog(context);
    }

    public void dismisLoading() {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).dismisLoading();
        }
    }

    /**
     * Shows fragment in place of this page; back returns here.
     *
     * @param extras added to the fragment's arguments; may be null
     */
    public void pushFragmentToStack(Fragment fragment, String tag, Bundle extras) {
        if (extras != null) {
            Bundle args = fragment.getArguments() == null ? new Bundle() : fragment.getArguments();
            args.putAll(extras);
            fragment.setArguments(args);
        }
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }
}
