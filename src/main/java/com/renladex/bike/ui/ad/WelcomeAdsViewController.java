/*
 * Plays the welcome ads in a pager it creates inside a container, moving one page per interval and
 * reporting when the last page is reached. setAdsData loads the adapter and starts play.
 * scrollRunnable advances the page and reschedules itself on the main looper while autoPlaying
 * holds, and finishPlay stops it and calls the finish listener. A pending step stays queued until
 * stopAutoPlay or finishPlay removes it.
 */
package com.renladex.bike.ui.ad;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.renladex.bike.model.response.Ads;
import com.renladex.bike.ui.adapter.WelcomeAdImagePagerAdapter;

import java.util.List;

/**
 * The welcome screen's carousel: shows the ads one after the other at a fixed interval and says
 * when the last one is on screen.
 */
public class WelcomeAdsViewController {

    /**
     * Called once the last ad is shown.
     */
    public interface OnPlayFinishListener {
        void onPlayFinish();
    }

    /**
     * Called with the ad that was tapped.
     */
    public interface OnClickAdListener {
        void onClickAd(Ads ads);
    }

    private static final int DEFAULT_INTERVAL = 3000;

    private final ViewPager viewPager;
    private final WelcomeAdImagePagerAdapter adapter = new WelcomeAdImagePagerAdapter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int autoScrollInterval = DEFAULT_INTERVAL;
    /**
     * True only while a list of two or more ads is playing; the runnable checks it first, so a
     * step that runs after play has stopped does nothing.
     */
    private boolean autoPlaying;
    private OnPlayFinishListener onPlayFinishListener;

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!autoPlaying) {
                return;
            }
            // Worked through for three ads: from page 0 the first step shows page 1 and
            // reschedules; the second step shows page 2, the last, and finishes at once without
            // waiting another interval. If the user has already swiped to the last page, next
            // equals the count and play finishes without moving.
            int next = viewPager.getCurrentItem() + 1;
            if (next >= adapter.getCount()) {
                finishPlay();
                return;
            }
            viewPager.setCurrentItem(next, true);
            if (next == adapter.getCount() - 1) {
                finishPlay();
            } else {
                handler.postDelayed(this, autoScrollInterval);
            }
        }
    };

    /**
     * The carousel fills the given container.
     */
    public WelcomeAdsViewController(ViewGroup container) {
        viewPager = new ViewPager(container.getContext());
        viewPager.setAdapter(adapter);
        container.addView(viewPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Takes effect for the next step that gets scheduled; a step already queued keeps its old
     * delay.
     */
    public void setAutoScrollInterval(int interval) {
        autoScrollInterval = interval;
    }

    /**
     * Shows the ads from the first and starts playing them.
     */
    public void setAdsData(List<WelcomeAdImagePagerAdapter.AdsInfo> adsInfos) {
        adapter.setAdsInfos(adsInfos);
        viewPager.setCurrentItem(0, false);
        startAutoPlay();
    }

    public void setOnPlayFinishListener(OnPlayFinishListener listener) {
        onPlayFinishListener = listener;
    }

    public void setOnClickAdListener(OnClickAdListener listener) {
        // Adapts this controller's listener to the adapter's own interface; null removes the
        // adapter's listener.
        adapter.setOnClickAdListener(listener == null ? null : listener::onClickAd);
    }

    public void startAutoPlay() {
        // Removing first keeps a second start from queuing two steps, which would move the pages
        // twice per interval.
        handler.removeCallbacks(scrollRunnable);
        // With zero or one ad nothing is scheduled, so the finish listener is not called from here
        // for such lists.
        autoPlaying = adapter.getCount() > 1;
        if (autoPlaying) {
            handler.postDelayed(scrollRunnable, autoScrollInterval);
        }
    }

    public void stopAutoPlay() {
        autoPlaying = false;
        handler.removeCallbacks(scrollRunnable);
    }

    private void finishPlay() {
        stopAutoPlay();
        if (onPlayFinishListener != null) {
            onPlayFinishListener.onPlayFinish();
        }
    }
}
