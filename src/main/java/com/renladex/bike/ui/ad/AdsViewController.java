package com.renladex.bike.ui.ad;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renladex.bike.R;
import com.renladex.bike.model.response.Ads;

import java.util.List;

/**
 * A banner of ads inside a container of the screen: the ads' images turn every few seconds, a
 * tap opens an ad, and the close button hands the container to the listener (which hides it).
 */
public class AdsViewController {

    /**
     * Called when the user closes the banner, with the banner's container.
     */
    public interface OnCloseClickListener {
        void onCloseClicked(ViewGroup ads);
    }

    private static final int AUTO_SCROLL_INTERVAL = 4000;

    private final ViewGroup adsView;
    private final ViewPager viewPager;
    private final AdsPagerAdapter adapter = new AdsPagerAdapter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnCloseClickListener onCloseClickListener;

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (adapter.getCount() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount(), true);
                handler.postDelayed(this, AUTO_SCROLL_INTERVAL);
            }
        }
    };

    /**
     * Puts the banner (pager and close button) into the container.
     */
    public AdsViewController(ViewGroup adsView) {
        this.adsView = adsView;
        View banner = LayoutInflater.from(adsView.getContext()).inflate(R.layout.layout_ads_banner, adsView, false);
        adsView.addView(banner);
        viewPager = banner.findViewById(R.id.ads_banner_pager);
        viewPager.setAdapter(adapter);
        banner.findViewById(R.id.ads_banner_close).setOnClickListener(v -> {
            if (onCloseClickListener != null) {
                onCloseClickListener.onCloseClicked(this.adsView);
            }
        });
    }

    public void setOnCloseClickListener(OnCloseClickListener listener) {
        onCloseClickListener = listener;
    }

    /**
     * Shows these ads from the first one.
     */
    public void setAdsData(List<Ads> ads) {
        handler.removeCallbacks(scrollRunnable);
        adapter.setAds(ads);
        viewPager.setCurrentItem(0, false);
        if (adapter.getCount() > 1) {
            handler.postDelayed(scrollRunnable, AUTO_SCROLL_INTERVAL);
        }
    }

    /**
     * Stops turning the pages (the screen is going away).
     */
    public void onDestroy() {
        handler.removeCallbacks(scrollRunnable);
    }
}
