/*
 * Pages through help images given as drawable ids in the arguments. An inline PagerAdapter builds
 * one ImageView per page and reports a tapped page's id to an optional listener. A close icon ends
 * the dialog.
 */
package com.renladex.bike.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renladex.bike.R;

/**
 * Help pictures to page through. Tapping a picture tells the caller which picture it was.
 */
public class HelpViewPagerDialogFragment extends DialogFragment {
    /**
     * Bundle key for the image id array.
     */
    private static final String ARG_IMAGES = "images";

    /**
     * Kept in a field; a fragment built without one ignores taps on the pictures.
     */
    private OnImageClickListener mOnImageClickListener;

    /**
     * Gets the drawable id of the tapped picture, not its page position.
     */
    public interface OnImageClickListener {
        void onImageClick(int imageResId);
    }

    /**
     * No listener: taps on pictures do nothing.
     */
    public static HelpViewPagerDialogFragment newInstance(int[] imageResIds) {
        HelpViewPagerDialogFragment fragment = new HelpViewPagerDialogFragment();
        Bundle args = new Bundle();
        args.putIntArray(ARG_IMAGES, imageResIds);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the same arguments as the one-argument form and only adds the listener.
     */
    public static HelpViewPagerDialogFragment newInstance(int[] imageResIds, OnImageClickListener listener) {
        HelpViewPagerDialogFragment fragment = newInstance(imageResIds);
        fragment.mOnImageClickListener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_help_view_pager, container, false);
        // Read once here and captured by the adapter; a null array gives a pager with no pages.
        final int[] images = getArguments().getIntArray(ARG_IMAGES);
        ViewPager pager = view.findViewById(R.id.vp_help);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images == null ? 0 : images.length;
            }

            @Override
            public boolean isViewFromObject(View v, Object object) {
                // Each page's key object is its ImageView, so a page matches only its own view.
                return v == object;
            }

            @Override
            public Object instantiateItem(ViewGroup pagerContainer, int position) {
                // The id is captured per page, so each picture's tap reports its own id.
                final int imageResId = images[position];
                ImageView image = new ImageView(pagerContainer.getContext());
                image.setImageResource(imageResId);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(v -> {
                    if (mOnImageClickListener != null) {
                        mOnImageClickListener.onImageClick(imageResId);
                    }
                });
                // The pager shows only views the adapter adds itself.
                pagerContainer.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup pagerContainer, int position, Object object) {
                // Removes the page the pager no longer keeps, keeping the pager's views in step
                // with its pages.
                pagerContainer.removeView((View) object);
            }
        });
        view.findViewById(R.id.iv_help_close).setOnClickListener(v -> dismiss());
        return view;
    }
}
