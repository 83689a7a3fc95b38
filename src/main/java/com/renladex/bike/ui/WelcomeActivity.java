/*
 * Runs the launch splash screen. It shows a default image, asks WelcomeAdsUtil to request welcome
 * ads, and after 1.5 seconds picks a single flash ad, a rotating carousel of ads, or goes straight
 * to the main screen. The flash ad runs a 3-second countdown on its skip label, and the carousel
 * leaves once playback ends. Every exit path goes through finishAndGoMain. The shared Handler and
 * the countdown timer are cleared in onDestroy so that no delayed step fires after the screen is
 * gone.
 */
package com.renladex.bike.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.v4.view.PagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.AppBaseActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.model.AdsForSnappy;
import com.renladex.bike.model.WelcomeFlashInfo;
import com.renladex.bike.ui.ad.WelcomeAdsViewController;
import com.renladex.bike.ui.adapter.WelcomeAdImagePagerAdapter;
import com.renladex.bike.util.AdShowUtil;
import com.renladex.bike.util.OpenAdsIntent;
import com.renladex.bike.util.WelcomeAdsUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.model.response.ApiHostResponse;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * Holds the bound splash views and the state shared by the ad branches: the delay handler, the
 * carousel controller, the countdown timer and the filtered ad list.
 */
public class WelcomeActivity extends AppBaseActivity {
    @BindView(R.id.flFlash)
    FrameLayout mFLFlash;//活动广告 开始闪屏
    @BindView(R.id.ivDefaultAd)
    ImageView mIVDefaultAd;//默认广告
    @BindView(R.id.flAutoFlash)
    FrameLayout mFLAutoFlash;//活动广告 轮播广告
    @BindView(R.id.cbAutoFlash)
    ViewGroup mCBAutoFlash;// 自动播放无限循环图片轮播控件
    @BindView(R.id.sdvFlash)
    SimpleDraweeView mSDVFlash;// 活动单图广告图
    @BindView(R.id.tvSkipFlash)
    TextView mTVSkipFlash;// 活动单图广告 跳过
    @BindView(R.id.tvSkipAutoFlash)
    TextView mTVSkipAutoFlash;// 轮播活动图广告 跳过
    /**
     * One handler carries both the 1500 ms display decision and the delayed exit after the
     * carousel, so a single removeCallbacksAndMessages in onDestroy cancels both.
     */
    private final Handler mHandler = new Handler();
    private WelcomeAdsViewController mAutoFlashController;
    private AdCountDownTimer mAdCountDownTimer;
    /**
     * Used both as the carousel page interval and as the pause before leaving once the carousel
     * stops, so changing it changes both timings.
     */
    private static final int AUTO_PLAY_INTERVAL = 1700;
    /**
     * Created lazily in showAutoFlash and only appended to there, then filtered and sorted in
     * place before being handed to the carousel controller.
     */
    private List<WelcomeAdImagePagerAdapter.AdsInfo> mAdsInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.d("WelcomeActivity----------------------------start");
        // When the application flags a locale change, the flag is cleared and the whole process is
        // terminated instead of building this screen.
        if (MainApplication.getApplication().currentLocaleChanged) {
            MainApplication.getApplication().currentLocaleChanged = false;
            DebugLog.d("WelcomeActivity----------------------------kill");
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
            DebugLog.d("WelcomeActivity----------------------------kill0");
            return;
        }
        setContentView(R.layout.activity_welcome);
        ButterKnife.bind(this);
        // The default image is made visible first so that something is on screen during the ad
        // request and the 1.5 second wait.
        showDefault();
        WelcomeAdsUtil.getIns().requestWelcomeAds();

        // Whatever WelcomeAdsUtil reports after 1.5 seconds decides the branch, and any result
        // other than FLASH or AUTO_FLASH goes straight to the main screen.
        mHandler.postDelayed(() -> {
            WelcomeAdsUtil.EnmFlashBanner shows = WelcomeAdsUtil.getIns().whatToShow();
            DebugLog.i("show welcome:" + shows.toString());
            if (shows == WelcomeAdsUtil.EnmFlashBanner.FLASH)
                showFlash();
            else if (shows == WelcomeAdsUtil.EnmFlashBanner.AUTO_FLASH)
                showAutoFlash();
            else
                finishAndGoMain();
            // Both cache checks run after whichever branch was taken, even when that branch has
            // already finished the activity.
            AdShowUtil.detectToClearCache("Flashbanner");
            AdShowUtil.detectToClearCache("AutoFlashbanner");
        }, 1500);

    }


    /**
     * Success does nothing. A failure shows a dialog whose retry button calls refresh again, so
     * each retry starts a fresh request and may show another dialog.
     */
    private void refresh() {
        ApiClient.initServerAddressUrl()
                .subscribe(new Action1<ApiHostResponse>() {
                    @Override
                    public void call(ApiHostResponse response) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        CommonDialog.Params params = CommonDialog.paramsBuilder(WelcomeActivity.this)
                                .setMessage("请求地址失败,请重试")
                                .setOkButton("重试", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        refresh();
                                    }
                                })
                                .setCancelButton("取消", null).build();
                        CommonDialog.show(WelcomeActivity.this, params);
                    }
                });
    }

    private void showDefault() {
        DebugLog.i("show default");
        mIVDefaultAd.setVisibility(View.VISIBLE);// 默认广告图
        mFLFlash.setVisibility(View.GONE);// 活动单图广告图
        mFLAutoFlash.setVisibility(View.GONE);// 活动轮播广告图

    }

    private void showFlash() {
        DebugLog.i("show flash");
        WelcomeFlashInfo welcomeFlashInfo = WelcomeAdsUtil.getIns().getFlashInfo();
        // Missing flash info or an empty ad list skips the ad entirely.
        if (welcomeFlashInfo == null || ListUtil.isEmpty(welcomeFlashInfo.ads)) {
            finishAndGoMain();
            return;
        }

        // Only the first ad is considered. If it is null, null is passed to shouldShowAd, and that
        // call decides whether to continue.
        AdsForSnappy ad = ListUtil.getFirst(welcomeFlashInfo.ads);
        LocationInfo lastCityInfo = MainApplication.getApplication().getLastCityInfo();
        boolean should = AdShowUtil.shouldShowAd(ad != null ? ad.toAds() : null, lastCityInfo);
        if (!should) {
            finishAndGoMain();
            return;
        }

        mIVDefaultAd.setVisibility(View.GONE);// 默认广告图
        mFLFlash.setVisibility(View.VISIBLE);// 活动单图广告图
        mFLAutoFlash.setVisibility(View.GONE);// 活动轮播广告图

        mTVSkipFlash.setOnClickListener(v -> {
            finishAndGoMain();
        });
        // The image comes from the first local path, paired with the first ad by position, and is
        // loaded as a file URI.
        Uri uri = new Uri.Builder()
                .scheme("file")
                .path(ListUtil.getFirst(welcomeFlashInfo.localPath))
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)//自动播放gif动画
                .build();
        mSDVFlash.setController(controller);
        // throttleFirst drops extra taps within one second. A tap on an ad with no target does
        // nothing and the countdown keeps running. With a target, the splash finishes before the
        // ad intent opens.
        RxView.clicks(mSDVFlash)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(v -> {
                    if (!TextUtils.isEmpty(ad.target)) {
                        finishAndGoMain();
                        OpenAdsIntent.openIntent(getContext(), ad.target, true);
                    }
                });

        // The countdown starts only after the views and listeners are set, and finishAndGoMain
        // cancels it on any earlier exit.
        mAdCountDownTimer = new AdCountDownTimer();
        mAdCountDownTimer.start();
    }

    private void showAutoFlash() {
        DebugLog.i("show auto flash");
        WelcomeFlashInfo welcomeFlashInfo = WelcomeAdsUtil.getIns().getAutoFlashInfo();
        // The carousel needs both ads and local image paths, so an empty list of either leaves
        // immediately.
        if (welcomeFlashInfo == null || ListUtil.isEmpty(welcomeFlashInfo.ads) || ListUtil.isEmpty(welcomeFlashInfo.localPath)) {
            finishAndGoMain();
            return;
        }
        if (mAdsInfo == null) mAdsInfo = new ArrayList<>();
        // Ads and paths are paired by index up to the shorter list. For example, 3 ads and 2 paths
        // give 2 entries, and the third ad is dropped.
        int size = (welcomeFlashInfo.ads.size() < welcomeFlashInfo.localPath.size()) ? welcomeFlashInfo.ads.size() : welcomeFlashInfo.localPath.size();
        for (int i = 0; i < size; i++) {
            mAdsInfo.add(new WelcomeAdImagePagerAdapter.AdsInfo(welcomeFlashInfo.ads.get(i).toAds(), welcomeFlashInfo.localPath.get(i)));
        }

        LocationInfo lastCityInfo = MainApplication.getApplication().getLastCityInfo();
        // Entries whose ad fails shouldShowAd for the last known city are removed. Entries with a
        // null ad are kept, and the comparator treats them as equal to anything.
        for (Iterator<WelcomeAdImagePagerAdapter.AdsInfo> it = mAdsInfo.iterator(); it.hasNext(); ) {
            WelcomeAdImagePagerAdapter.AdsInfo adsInfo = it.next();
            if (adsInfo != null && adsInfo.ads != null) {
                boolean should = AdShowUtil.shouldShowAd(adsInfo.ads, lastCityInfo);
                if (!should) {
                    it.remove();
                }
            }
        }
        if (ListUtil.isEmpty(mAdsInfo)) {
            finishAndGoMain();
            return;
        }
        //排序
        Collections.sort(mAdsInfo, new Comparator<WelcomeAdImagePagerAdapter.AdsInfo>() {
            @Override
            public int compare(WelcomeAdImagePagerAdapter.AdsInfo o1,
                               WelcomeAdImagePagerAdapter.AdsInfo o2) {
                if (o1 == null || o2 == null) return 0;
                if (o1.ads == null || o2.ads == null) return 0;
                // Subtracting o1 from o2 gives descending order: imageIndex values 1, 3, 2 end up
                // as 3, 2, 1.
                return (o2.ads.imageIndex - o1.ads.imageIndex);
            }
        });
        //后台返回的index从大到小排序

        mIVDefaultAd.setVisibility(View.GONE);// 默认广告图
        mFLFlash.setVisibility(View.GONE);// 活动单图广告图
        mFLAutoFlash.setVisibility(View.VISIBLE);// 活动轮播广告图
        // Unlike the flash skip label, this one shows only the prefix text, with no countdown
        // number.
        mTVSkipAutoFlash.setText(getString(R.string.P3_2_W1));

        mTVSkipAutoFlash.setOnClickListener(v -> finishAndGoMain());
        // The controller is built once over the carousel container and reused on later calls.
        if (mAutoFlashController == null)
            mAutoFlashController = new WelcomeAdsViewController(mCBAutoFlash);
        mAutoFlashController.setAutoScrollInterval(AUTO_PLAY_INTERVAL);
        mAutoFlashController.setAdsData(mAdsInfo);
        mAutoFlashController.setOnPlayFinishListener(() -> stopAutoAndGo());

        mAutoFlashController.setOnClickAdListener(ads -> {
            if (ads != null && !TextUtils.isEmpty(ads.target)) {
                finishAndGoMain();
                OpenAdsIntent.openIntent(getContext(), ads.target, true);
            }
        });
        // With a single ad there is nothing to rotate, so it stops at once and leaves after
        // AUTO_PLAY_INTERVAL, that is 1.7 seconds.
        if (mAdsInfo.size() <= 1)
            stopAutoAndGo();
    }

    /**
     * Posting the exit on mHandler, rather than calling it directly, lets the last page stay
     * visible for one interval and lets onDestroy cancel the exit.
     */
    private void stopAutoAndGo() {
        mAutoFlashController.stopAutoPlay();
        mHandler.postDelayed(this::finishAndGoMain, AUTO_PLAY_INTERVAL);
    }

    @Override
    protected void onDestroy() {
        if (mAdCountDownTimer != null)
            mAdCountDownTimer.cancel();
        // Passing null removes every pending post, including the 1500 ms decision, so destroying
        // the screen early stops any ad from appearing.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void finishAndGoMain() {
        // The guard makes repeated triggers (skip tap, ad tap, timer end, delayed post) launch the
        // main screen only once.
        if (isFinishing())
            return;
        DebugLog.i("finish and go main");
        // Cancelling stops further ticks and prevents onFinish from calling this method again.
        if (mAdCountDownTimer != null) {
            mAdCountDownTimer.cancel();
            mAdCountDownTimer = null;
        }
        MainActivity.launchFrom(getContext());
        finish();
    }

    private final class AdCountDownTimer extends CountDownTimer {

        // 总倒计时3000ms, 每500ms更新一次
        public AdCountDownTimer() {
            // 3000 ms in total, with a tick every 500 ms.
            super(3000, 500);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Remaining time is shown in whole seconds, one above the truncated value: 2600 ms
            // gives 3, 2000 ms gives 3, and 500 ms gives 1.
            int total = (int) (millisUntilFinished / 1000 + 1);
            mTVSkipFlash.setText(getFormattedText(total));
        }

        @Override
        public void onFinish() {
            // Shows 0 at the end and then leaves the screen.
            mTVSkipFlash.setText(getFormattedText(0));
            finishAndGoMain();
        }

        private CharSequence getFormattedText(int total) {
            // The number carries a leading space, and the colour span runs from the end of tip1 to
            // the end of that number. For example, with a 4-character tip1 and " 3", the span
            // covers 4 to 6, so only the space and digit are yellow.
            String number = " " + String.valueOf(total);
            String tip1 = getString(R.string.P3_2_W1);
            String tip2 = getString(R.string.All_W14);
            SpannableString ss = new SpannableString(tip1 + number + tip2);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow_1)),
                    tip1.length(), tip1.length() + number.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return ss;
        }
    }

    /**
     * Pages through a fixed array of drawables, one ImageView per page, and only the last page
     * responds to taps by calling the close listener.
     */
    private static final class GuideAdapter extends PagerAdapter {

        @DrawableRes
        int[] imageResources;
        private View.OnClickListener mClickCloseListener;

        public GuideAdapter(@DrawableRes int[] imageResources, View.OnClickListener clickCloseListener) {
            this.imageResources = imageResources;
            this.mClickCloseListener = clickCloseListener;
        }

        @Override
        public int getCount() {
            // A null array yields zero pages.
            return imageResources != null ? imageResources.length : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(imageResources[position]);
            RxView.clicks(imageView)
                    .throttleFirst(800, TimeUnit.MILLISECONDS)
                    .subscribe(v -> {
                        // position + 1 equals the count only on the last page, and taps there are
                        // throttled to one per 800 ms.
                        if (position + 1 == getCount() && mClickCloseListener != null)
                            mClickCloseListener.onClick(imageView);
                    });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same ImageView that instantiateItem added and returned as the key.
            container.removeView((View) object);
        }
    }
}
