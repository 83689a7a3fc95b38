/*
 * Turns a list of ads into pager pages, one image view per ad. setAds copies the list and notifies
 * the pager. instantiateItem builds the view for a position, loads the URL chosen by imageUrl and
 * opens the ad's target on a tap. destroyItem removes that view again.
 */
package com.renladex.bike.ui.ad;

import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.util.ImageLoader;
import com.renladex.bike.util.OpenAdsIntent;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of ads, each the ad's image from the server; a tap opens the ad's target.
 */
class AdsPagerAdapter extends PagerAdapter {

    private final List<Ads> ads = new ArrayList<>();

    /**
     * Copies the given ads, so later changes to the caller's list do not reach the pager; null
     * empties the pager.
     */
    void setAds(List<Ads> newAds) {
        ads.clear();
        if (newAds != null) {
            ads.addAll(newAds);
        }
        notifyDataSetChanged();
    }

    /**
     * Prefers the ad's own image field and falls back to data.imageUrl; an ad with an empty image
     * and no data yields null.
     */
    static String imageUrl(Ads ad) {
        if (!TextUtils.isEmpty(ad.image)) {
            return ad.image;
        }
        return ad.data == null ? null : ad.data.imageUrl;
    }

    @Override
    public int getCount() {
        return ads.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Reporting every page as gone makes the pager rebuild all pages after setAds, so no page
     * keeps an image from the earlier list.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Ads ad = ads.get(position);
        SimpleDraweeView draweeView = new SimpleDraweeView(container.getContext());
        draweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        ImageLoader.displayImage(draweeView, imageUrl(ad), true);
        // The ad is captured per page, so each view opens the target of the ad it was built for.
        draweeView.setOnClickListener(v -> OpenAdsIntent.openIntent(v.getContext(), ad.target, true));
        container.addView(draweeView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return draweeView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
