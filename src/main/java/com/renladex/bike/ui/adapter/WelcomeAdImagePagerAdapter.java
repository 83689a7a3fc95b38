/*
 * Builds one full-size image page per welcome ad from the ad's local image file, and reports taps
 * together with the ad. setAdsInfos copies the list and notifies the pager. instantiateItem
 * creates and adds the image view for a position, and destroyItem removes it.
 */
package com.renladex.bike.ui.adapter;

import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages of welcome ads, each the ad's image from its downloaded file (GIFs play).
 */
public class WelcomeAdImagePagerAdapter extends PagerAdapter {

    /**
     * An ad with the local file of its image.
     */
    public static class AdsInfo {
        /**
         * Handed back unchanged to the click listener when its page is tapped.
         */
        public Ads ads;
        /**
         * A file path on the device; null leaves the page without an image, but the page can still
         * be tapped.
         */
        public String localPath;

        public AdsInfo(Ads ads, String localPath) {
            this.ads = ads;
            this.localPath = localPath;
        }
    }

    /**
     * Hears taps on a page.
     */
    public interface OnClickAdListener {
        void onClickAd(Ads ads);
    }

    private final List<AdsInfo> adsInfos = new ArrayList<>();
    private OnClickAdListener onClickAdListener;

    /**
     * Copies the given list so later changes by the caller do not reach the pager; null clears it.
     */
    public void setAdsInfos(List<AdsInfo> infos) {
        adsInfos.clear();
        if (infos != null) {
            adsInfos.addAll(infos);
        }
        notifyDataSetChanged();
    }

    public void setOnClickAdListener(OnClickAdListener listener) {
        onClickAdListener = listener;
    }

    @Override
    public int getCount() {
        return adsInfos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AdsInfo info = adsInfos.get(position);
        SimpleDraweeView draweeView = new SimpleDraweeView(container.getContext());
        // Center crop fills the whole page and cuts off whatever does not fit.
        draweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        if (info.localPath != null) {
            ImageLoader.displayImage(draweeView, Uri.fromFile(new File(info.localPath)).toString(), true);
        }
        draweeView.setOnClickListener(v -> {
            // The listener is read at tap time, so a listener set after the pages were built still
            // receives the taps.
            if (onClickAdListener != null) {
                onClickAdListener.onClickAd(info.ads);
            }
        });
        container.addView(draweeView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return draweeView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
