/*
 * A vertical LinearLayout panel shown during a ride. It displays either a free-ride countdown,
 * with remaining seconds and a progress bar, or a tip text with a tappable trouble link. refresh()
 * picks the mode from the current bike and order in BikeManager and from freeChargeDuration in
 * AppSettings. The countdown is an inner CountDownTimer that updates the text and progress each
 * second and switches to the tip on finish; endLimitCountDown cancels it. Both modes are set
 * through a showCountDownUI that posts LockSuccessCountDowningEvent on the greenrobot EventBus.
 * setDriveMessage separately fills the drive info view with distance, time and cost text.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.RequiresApi;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.R;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.event.LockSuccessCountDowningEvent;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.spannable.NoLineCllikcSpan;
import com.renladex.bike.ui.FeedbackActivity;
import com.renladex.bike.ui.report.ReportFailureActivity;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.SpanableUtil;
import com.renladex.bike.util.StringFormatHelper;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.util.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class HomeTopSingleUsing extends LinearLayout {
    @BindView(R.id.tvBikeFailureCheck)
    TextView tvBikeFailureCheck;
    @BindView(R.id.tvLockRightNow)
    TextView mTVLockRightNow;
    @BindView(R.id.tv)
    TextView tvTip;
    @BindView(R.id.tvCheckCountDownTip)
    TextView tvCheckCountDownTip;
    @BindView(R.id.tvCheckCountDown)
    TextView mTVCheckCountDown;
    @BindView(R.id.pbCountDown)
    ProgressBar mPBCountDown;
    @BindView(R.id.tv_appeal)
    TextView tvAppeal;
    @BindView(R.id.rlLimit)
    RelativeLayout mRLLimit;
    @BindView(R.id.rlNoLimit)
    RelativeLayout mRLNoLimit;
    @BindView(R.id.vsContent)
    RelativeLayout mVSContent;
    @BindView(R.id.bike_info)
    TopViewDriveMessageView drivemessageView;

    @BindView(R.id.spBig)
    View mSPBig;
    @BindView(R.id.spSmall)
    View mSPSmall;

    /**
     * Null when no countdown exists. Its ticking flag lets refresh avoid restarting a running
     * timer.
     */
    private FreeLimitCountDownTimer mFreeLimitCountDown;

    private HomeTopPopWindow homeTopPopWindow;
    /**
     * Invoked with tvTip when the link in the tip text is tapped; if it is null, the tap does
     * nothing.
     */
    View.OnClickListener mTroubleListener;

    public HomeTopSingleUsing(Context context) {
        super(context);
        initView();
    }

    public HomeTopSingleUsing(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HomeTopSingleUsing(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HomeTopSingleUsing(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Orientation is set before inflating the layout into this view, so the inflated children
     * stack vertically.
     */
    private void initView() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_home_top_single_using, this);
        ButterKnife.bind(this, this);
    }

    public void setHomeTopPopWindow(HomeTopPopWindow homeTopPopWindow) {
        this.homeTopPopWindow = homeTopPopWindow;
    }

    /**
     * The checks run in order, and the first that matches returns. A kind 1 bike gets the tip text
     * plus an underlined appeal link. A temp-parked bike gets the content hidden. Missing or
     * non-positive free time, no order, no start time, or used time beyond the free time all get
     * the tip and link. A timer already ticking is left running. Otherwise a countdown starts. For
     * example, with freeChargeDuration 900 and an order started 300s ago: leftTime = 600, the
     * timer runs for 600000ms, and progress = 66.
     */
    public void refresh() {
        // Kind 1 bikes never get the countdown; any existing timer is stopped first.
        if (BikeManager.getInstance().getCurBike() != null && BikeManager.getInstance().getCurBike().kind == 1) {
            showCountDownUI(false);
            endLimitCountDown();
            tvTip.setText(R.string.P1_0_1_S5_2);
            tvAppeal.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tvAppeal.getPaint().setAntiAlias(true);
            tvAppeal.setVisibility(VISIBLE);
            return;
        }else {
            Bike curbike = BikeManager.getInstance().getCurBike();
            if (curbike!=null) {
                // A temp-parked bike hides the whole content area rather than showing the tip.
                if(BikeManager.getInstance().isBikeTempParking(curbike.code)){
                    endLimitCountDown();
                    showBtBikeTipInfo(false);
                    return;
                }
            }
        }

        // Stays 0 when settings are missing, which leads to the tip branch below.
        int freeChargeSeconds = 0;
        if (AppSettings.getInstance().getAppSettings() != null) {
            freeChargeSeconds = AppSettings.getInstance().getAppSettings().freeChargeDuration;
        }

        if (freeChargeSeconds <= 0) {
            showBtBikeTipInfo(true);
            return ;
        }

        Order.Item order = BikeManager.getInstance().getCurOrder();
        if (order == null) {
            DebugLog.i("should not be here");
            // 订单不存在这里不应该停留，这里为保险起见，隐藏倒计时.
            showBtBikeTipInfo(true);
            return;
        }

        DateTime orderStartedAt = order.startedAt;
        DateTime now = DateTime.now();
        if (orderStartedAt == null) {
            // 订单的开始时间不存在.
            showBtBikeTipInfo(true);
            return;
        }

        // 订单已经使用时长(秒)
        Duration duration = new Duration(orderStartedAt, now);
        // Integer division truncates, so 299.9s of riding counts as 299.
        long orderUsedTimeSeconds = duration.getMillis()/1000;
        // A used time exactly equal to the free time still starts a countdown, with leftTime 0.
        if (orderUsedTimeSeconds > freeChargeSeconds) {
            // 订单打车时长超过了免费时长.
            showBtBikeTipInfo(true);
            return;
        }

        // ticking is set in onTick and cleared in onFinish, so this only guards a timer that has
        // already ticked.
        if (null != mFreeLimitCountDown && mFreeLimitCountDown.ticking) {
            DebugLog.i("now is ticking, should not tick again");
            return;
        }

        tvBikeFailureCheck.setText(R.string.P1_0_3_Add_W60);
        mTVLockRightNow.setText(R.string.P1_0_3_Add_W61);
        tvCheckCountDownTip.setText(R.string.P1_0_3_Add_W62);
        long leftTime = freeChargeSeconds;
        // The earlier check keeps used time at or below free time, so the difference is never
        // negative. A negative used time (start time in the future) leaves the full free duration.
        if (orderUsedTimeSeconds >= 0) {
            // 这里假定正向耗时<=免费时长, 剩余免费时长=免费时长-正向耗时.
            leftTime = Math.abs(leftTime - orderUsedTimeSeconds);
        }
        DebugLog.i("order left time : " + leftTime);
        // Cancels any earlier timer before the new one replaces it in mFreeLimitCountDown.
        endLimitCountDown();
        showCountDownUI(true);
        startLimitCountDown(leftTime*1000, 1000); // 开始免费自行车限时倒计时
        // Percent of free time left, e.g. 600/900 gives 66 after the int cast truncates.
        startCountDownProgress((int)(leftTime*1.0/freeChargeSeconds * 100)); // 开始进度条
    }

    /**
     * totalTime is in milliseconds; the label is set now, in seconds, so it shows before the first
     * tick.
     */
    private void startLimitCountDown(long totalTime, long countTime) {
        // 倒计时文字以秒显示
        mTVCheckCountDown.setText(this.getResources().getString(R.string.home_top_single_using_countdown_unit, totalTime / 1000));
        mFreeLimitCountDown = new FreeLimitCountDownTimer(totalTime, countTime);
        mFreeLimitCountDown.start();
    }

    private void startCountDownProgress(int progress) {
        mPBCountDown.setProgress(progress);
        // Without leaving indeterminate mode, the bar would not display the progress value.
        mPBCountDown.setIndeterminate(false);
    }

    public void setOnClickTroubleTip(OnClickListener listener) {
        this.mTroubleListener = listener;
    }

    /**
     * The current order and AppSettings are dereferenced without null checks. The billing unit is
     * (minute/60)+1, so minute 45 gives 1, 60 gives 2 and 130 gives 3. The boolean passed with the
     * cost string is true when either a season ticket or a rental coupon was used.
     */
    public void setDriveMessage(String distance, int minute, String cost, int costTime) {
        BikeManager.getInstance().getCurBike();
        Order.Item order = BikeManager.getInstance().getCurOrder();
        String currency = AppSettings.getInstance().getAppSettings().getCurrency().customFormatting;
        Spanned rideText = GoBikeHtml.fromHtml(getContext(), R.string.P1_0_4_S2_5, currency,
                NumericUtil.doubleRemovedTrailZero(distance), StringFormatHelper.getCostTimeText(getContext(),costTime));
        Spanned billingUnitText = GoBikeHtml.fromHtml(getContext(), R.string.P1_0_4_S2_6,String.valueOf((minute/60)+1),
                getContext().getString(R.string.All_W15),getContext().getString(R.string.P1_0_3_W21));
        Spanned spanned;
        if (!order.isUsedSeasonTicket && !order.isUsedRentalCoupon) {
            spanned = GoBikeHtml.fromHtml(getContext(), R.string.P1_0_1_S5_7, cost,
                    order.isUsedSeasonTicket? R.drawable.icon_bike_finish_season : R.drawable.icon_bike_finish_season_tickets, false, currency,getContext().getString(R.string.P1_0_3_W23));
        } else {
            spanned = GoBikeHtml.fromHtml(getContext(), R.string.P1_0_1_S5_7, cost,
                    order.isUsedSeasonTicket? R.drawable.icon_bike_finish_season : R.drawable.icon_bike_finish_season_tickets,true, currency, getContext().getString(R.string.P1_0_3_W23));
        }

        drivemessageView.setText(rideText, billingUnitText, spanned);
    }

    /**
     * Only kind 1 bikes open the feedback form; getCurBike() must be non-null here.
     */
    @OnClick(R.id.tv_appeal)
    public void tvAppealClick() {
        if (BikeManager.getInstance().getCurBike().kind == 1) {
            FeedbackActivity.launchForm(getContext(), BikeManager.getInstance().getCurBike().code, "Failure", "BillingError");
        }
    }

    public interface OnShowCountDownListener {
        void onShowCountDown(boolean visible);
    }

    private OnShowCountDownListener mShowCountDownListener;

    /**
     * Toggles the limit and no-limit areas along with their big and small separators. Each call in
     * limit mode subscribes a click handler on the lock button; throttleFirst lets the first tap
     * through and drops the rest for 600ms. That handler opens ReportFailureActivity with the bike
     * code and show_can_billing = true only when the current order is Confirmed; otherwise it
     * sends a null code and false.
     */
    private void showCountDownUI(boolean isLimit) {
        if (mVSContent.getVisibility() != View.VISIBLE) {
            mVSContent.setVisibility(View.VISIBLE);
        }

        // 限时区域
        if (isLimit) {
            mRLLimit.setVisibility(View.VISIBLE);
            mRLNoLimit.setVisibility(View.GONE);
            mSPBig.setVisibility(View.VISIBLE);
            mSPSmall.setVisibility(View.GONE);

            RxView.clicks(mTVLockRightNow).throttleFirst(600, TimeUnit.MILLISECONDS).subscribe(aVoid -> {
                // 立即报修
                String bikeCode = null;
                boolean showCanBilling = false;
                if (BikeManager.getInstance().getCurOrder() != null
                        && OrderStatus.Confirmed.equals(
                        BikeManager.getInstance().getCurOrder().status)) {
                    bikeCode = BikeManager.getInstance().getCurBike().code;
                    showCanBilling = true;
                }
                Intent intent = new Intent(getContext(), ReportFailureActivity.class);
                intent.putExtra("bike_code", bikeCode);
                intent.putExtra("show_can_billing", showCanBilling);
                getContext().startActivity(intent);
            });

        } else {
            // 非限时区域
            mRLLimit.setVisibility(View.GONE);
            mRLNoLimit.setVisibility(View.VISIBLE);
            mSPBig.setVisibility(View.GONE);
            mSPSmall.setVisibility(View.VISIBLE);
        }
        // The event's flag is the inverse of isLimit: true means the limit area is hidden.
        EventBus.getDefault().post(new LockSuccessCountDowningEvent(!isLimit));
    }

    /**
     * 停止限时计时器
     */
    public void endLimitCountDown() {
        if (null != mFreeLimitCountDown) {
            mFreeLimitCountDown.cancel();
            mFreeLimitCountDown = null;

            // 隐藏倒计时
            showCountDownUI(false);
        }
    }

    /**
     * Always resets to the no-limit layout first. It then shows the tip and link, or hides the
     * content area. The appeal link is hidden either way.
     */
    private void showBtBikeTipInfo(boolean show) {
        showCountDownUI(false);
        if(show){
            mVSContent.setVisibility(View.VISIBLE);
                tvTip.setText(
                        GoBikeHtml.fromHtml(this.getContext()
                                ,getContext().getString(R.string.P1_0_3_W24)+ StringFormatHelper.getLinkFormat(getContext().getString(R.string.P1_0_3_W25))));
                // Makes the link in the tip text tappable in yellow and routes taps to
                // mTroubleListener.
                SpanableUtil.addHrefClick(tvTip, getResources().getColor(R.color.yellow_1), new NoLineCllikcSpan() {
                    @Override
                    public void onClick(View view) {
                        if(mTroubleListener != null){
                            mTroubleListener.onClick(tvTip);
                        }
                    }
                });
        }else{
            mVSContent.setVisibility(View.GONE);
        }
        tvAppeal.setVisibility(View.GONE);
    }

    /**
     * Its own showCountDownUI and showBtBikeTipInfo shadow the outer ones, so onFinish uses these
     * versions. Inside the class, showCountDownUI is only called with false, so its
     * FeedbackActivity click branch is not reached from here.
     */
    private final class FreeLimitCountDownTimer extends CountDownTimer {
        private boolean ticking = false;

        public FreeLimitCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Truncates, so 59999ms left shows 59.
            int leftSeconds = (int) (millisUntilFinished / 1000);
            DebugLog.i("onTick " + leftSeconds);
            ticking = true;
            mTVCheckCountDown.setText(getResources().getString(R.string.home_top_single_using_countdown_unit, leftSeconds));
            int freeChargeSeconds = 0;
            if (AppSettings.getInstance().getAppSettings() != null) {
                freeChargeSeconds = AppSettings.getInstance().getAppSettings().freeChargeDuration;
            }
            // The guard avoids dividing by zero when settings are missing. For example, 450 left
            // of 900 sets progress to 50.
            if (freeChargeSeconds>0) {
                mPBCountDown.setProgress((int)(leftSeconds * 1.0 / freeChargeSeconds * 100));
            }
        }

        @Override
        public void onFinish() {
            DebugLog.i("tick finish");
            // Clearing ticking lets a later refresh start a new timer, even though
            // mFreeLimitCountDown is still non-null.
            ticking = false;
            // Unlike the outer method, this path also notifies mShowCountDownListener; both post
            // LockSuccessCountDowningEvent.
            showBtBikeTipInfo(true);
        }

        private void showCountDownUI(boolean isLimit) {
            if (mVSContent.getVisibility() != View.VISIBLE) {
                mVSContent.setVisibility(View.VISIBLE);
            }

            // 限时区域
            if (isLimit) {
                mRLLimit.setVisibility(View.VISIBLE);
                mRLNoLimit.setVisibility(View.GONE);
                mSPBig.setVisibility(View.VISIBLE);
                mSPSmall.setVisibility(View.GONE);

                RxView.clicks(mTVLockRightNow).throttleFirst(600, TimeUnit.MILLISECONDS).subscribe(aVoid -> {
                    // 立即报修
                    FeedbackActivity.launchForm(getContext(), BikeManager.getInstance().getCurBike().code, "Failure", "BillingError");
                });
            } else {
                // 非限时区域
                mRLLimit.setVisibility(View.GONE);
                mRLNoLimit.setVisibility(View.VISIBLE);
                mSPBig.setVisibility(View.GONE);
                mSPSmall.setVisibility(View.VISIBLE);
            }

            if (mShowCountDownListener != null) {
                mShowCountDownListener.onShowCountDown(isLimit);
            }

            // 广播事件通知限时倒计时显示.
            EventBus.getDefault().post(new LockSuccessCountDowningEvent(!isLimit));// event的boolean参数，正好和showLimit取反.
        }

        private void showBtBikeTipInfo(boolean show) {
            showCountDownUI(false);
            if(show){
                mVSContent.setVisibility(View.VISIBLE);
                tvTip.setText(
                        GoBikeHtml.fromHtml(HomeTopSingleUsing.this.getContext()
                                ,getContext().getString(R.string.P1_0_3_W24)+ StringFormatHelper.getLinkFormat(getContext().getString(R.string.P1_0_3_W25))));
                SpanableUtil.addHrefClick(tvTip, getResources().getColor(R.color.yellow_1), new NoLineCllikcSpan() {
                    @Override
                    public void onClick(View view) {
                        if(mTroubleListener != null){
                            mTroubleListener.onClick(tvTip);
                        }
                    }
                });
            }else{
                mVSContent.setVisibility(View.GONE);
            }
            tvAppeal.setVisibility(View.GONE);
        }

    }
}
