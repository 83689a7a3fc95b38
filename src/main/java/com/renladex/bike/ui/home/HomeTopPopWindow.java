/*
 * A RelativeLayout, not a PopupWindow, that stacks two panels in one FrameLayout and shows one of
 * them: the not-in-use panel or the riding panel. startBike reads the current order from
 * BikeManager to pick the panel and to decide whether the close button's row is shown.
 * OrderStateEvent from SDKEventBus also decides that row. Wherever the row's visibility is set,
 * the change is reported through OnCloseVisibleChangeLitener along with the height it takes.
 * dismiss hides the whole view and fires OnDismissListener. The view registers on SDKEventBus when
 * it is built, and onDestroy unregisters it.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.R;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.event.OrderStateEvent;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.ui.MainActivity;
import com.bratarel.loginlib.event.SDKEventBus;

//不是PopWindow子类
public class HomeTopPopWindow extends RelativeLayout {
    /**
     * Taken from MainActivity.getInstance() in initView; the constructor's context is not used for
     * it.
     */
    private MainActivity activity;
    private OnDismissListener mOnDismissListener;
    private OnCloseVisibleChangeLitener mCloseVisibleListener;
    /**
     * Holds both panels; showUsing and showUnuse keep exactly one of them VISIBLE.
     */
    @BindView(R.id.viewswitcher)
    FrameLayout mViewSwitcher;
    private HomeTopUnUse homeTopUnUse;
    private HomeTopBikeUsing homeTopBikeUsing;
    /**
     * Callers show or hide the close button's parent row, never the button itself.
     */
    @BindView(R.id.tv_colse)
    View tvClose;

    public interface OnDismissListener {
        void onDismiss();
    }

    public interface OnCloseVisibleChangeLitener{
        /**
         * height is the close button's height when show is true and 0 when it is false.
         */
        void onChanged(boolean show, int height);
    }

    private HomeTopPopWindow(Context context) {
        super(context);
        initView();
    }

    public HomeTopPopWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setOnCloseVisibleChangeListener(OnCloseVisibleChangeLitener listener) {
        this.mCloseVisibleListener = listener;
    }

    /**
     * Inflation and ButterKnife.bind must come first, because mViewSwitcher stays null until bind
     * runs. The dismiss call runs inside the constructor, before any listener can be set, so it
     * only hides the view and reports nothing.
     */
    private void initView() {
        activity = MainActivity.getInstance();
        LayoutInflater.from(getContext()).inflate(R.layout.layout_home_top_popwindow, this);
        ButterKnife.bind(this, this);

        homeTopUnUse = new HomeTopUnUse(getContext());
        homeTopBikeUsing = new HomeTopBikeUsing(getContext());

        mViewSwitcher.addView(homeTopUnUse);
        mViewSwitcher.addView(homeTopBikeUsing);
        homeTopBikeUsing.setVisibility(View.GONE);
        homeTopBikeUsing.setHomeTopPopWindow(this);
        dismiss();
        SDKEventBus.getDefault().register(this);

        // Setting a click listener makes each panel clickable, so taps on it are consumed here
        // instead of reaching views behind it.
        homeTopBikeUsing.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        homeTopUnUse.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void setActivity(MainActivity activity) {
    }

    /**
     * These getters delegate to the not-in-use panel even while it is hidden.
     */
    public TopViewAddressView getTopViewAddressView() {
        return homeTopUnUse.getTopViewAddressView();
    }

    public TopBikeInfoView getTopBikeInfoView() {
        return homeTopUnUse.getTopBikeInfoView();
    }

    public HomeTopSubscribeView getHomeTopSubscribeView() {
        return homeTopUnUse.getHomeTopSubscribeView();
    }

    public void endReportCountDown() {
        if (homeTopBikeUsing != null) {
            homeTopBikeUsing.endReportCountDown();
        }
    }

    @OnClick(R.id.tv_colse)
    public void close() {
        dismiss();
    }

    /**
     * Reports 0 when hiding. When showing before the first layout pass, getHeight() is still 0, so
     * it falls back to the close drawable's intrinsic height. For example, startBike called right
     * after inflation reports the drawable's height.
     */
    private void notifyCloseVisibleChange(boolean show) {
        if (mCloseVisibleListener == null) {
            return;
        }

        int closeHeight = 0;
        if (show) {
            closeHeight = tvClose.getHeight();
            if(closeHeight == 0){
                //未获取到控件高度时，从drawable拿高度
                Drawable drawable = getResources().getDrawable(R.drawable.home_pop_close);
                if(drawable != null){
                    closeHeight = drawable.getIntrinsicHeight();
                }
            }
        }

        mCloseVisibleListener.onChanged(show, closeHeight);
    }

    /**
     * Pending or Confirmed hides the close row, and any other status shows it. This handler does
     * not swap panels or change this view's own visibility.
     */
    public void onEvent(OrderStateEvent event) {
        if (event.order.status == OrderStatus.Pending || event.order.status == OrderStatus.Confirmed) {
            ((View) tvClose.getParent()).setVisibility(View.GONE);
            notifyCloseVisibleChange(false);
        } else {
            ((View) tvClose.getParent()).setVisibility(View.VISIBLE);
            notifyCloseVisibleChange(true);
        }
    }

    /**
     * No order shows the not-in-use panel, the close row and this view. A Completed order shows
     * the same panel and row but leaves this view's visibility unchanged. Any other status makes
     * the view visible and hides the close row. Pending then shows the not-in-use panel and
     * Confirmed shows the riding panel; any other status keeps whichever panel was already up.
     */
    public void startBike() {
        Order.Item order = BikeManager.getInstance().getCurOrder();
        if (order == null) {
            showUnuse();
            ((View) tvClose.getParent()).setVisibility(View.VISIBLE);
            setVisibility(VISIBLE);
            notifyCloseVisibleChange(true);
            return;
        }

        if (order.status == OrderStatus.Completed) {
            // 订单结束时
            showUnuse();
            ((View) tvClose.getParent()).setVisibility(View.VISIBLE);
            notifyCloseVisibleChange(true);
            return;
        }

        setVisibility(VISIBLE);
        ((View) tvClose.getParent()).setVisibility(View.GONE);
        notifyCloseVisibleChange(false);
        if (order.status == OrderStatus.Pending) {// 待确认订单
            showUnuse();
        } else if (order.status == OrderStatus.Confirmed) {
            showUsing();
        }
    }

    /**
     * The hidden panel is reset and the shown one is refreshed; showUnuse does the mirror image.
     */
    private void showUsing() {
        homeTopBikeUsing.setVisibility(VISIBLE);
        homeTopUnUse.setVisibility(GONE);
        homeTopUnUse.reset();
        homeTopBikeUsing.refresh();
    }

    private void showUnuse() {
        homeTopBikeUsing.setVisibility(GONE);
        homeTopUnUse.setVisibility(View.VISIBLE);
        homeTopUnUse.refresh();
        homeTopBikeUsing.reset();
    }

    /**
     * With no current bike, both panels are reset and the view is dismissed. With a bike but no
     * order, only the not-in-use panel is refreshed. In every case the riding panel's report
     * countdown is ended.
     */
    public void reset() {
        Bike bike = BikeManager.getInstance().getCurBike();
        if (bike == null) {
            homeTopBikeUsing.setVisibility(GONE);
            homeTopUnUse.setVisibility(View.VISIBLE);
            homeTopBikeUsing.reset();
            homeTopUnUse.reset();
            dismiss();
        } else {
            Order.Item order = BikeManager.getInstance().getCurOrder();
            if (order == null) {
                homeTopUnUse.refresh();
            }
        }
        homeTopBikeUsing.endReportCountDown();
    }

    /**
     * Performs the same cleanup as reset with no bike, after leaving the event bus.
     */
    public void onDestroy() {
        SDKEventBus.getDefault().unregister(this);
        homeTopBikeUsing.setVisibility(GONE);
        homeTopUnUse.setVisibility(View.VISIBLE);
        homeTopBikeUsing.reset();
        homeTopUnUse.reset();
        dismiss();
    }

    /**
     * The dismiss listener is fired on every call, even when the view was already GONE.
     */
    public void dismiss() {
        setVisibility(GONE);
        if (null != mOnDismissListener) {
            mOnDismissListener.onDismiss();
        }
        notifyCloseVisibleChange(false);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void setOnTroubleClickListener(View.OnClickListener listener) {
        if (homeTopBikeUsing != null) {
            homeTopBikeUsing.setOnTroubleClickListener(listener);
        }
    }

    /**
     * Reads the riding panel's bikeFinishDialog field directly; null means no dialog was created.
     */
    public void dismissBikeFinishDialog() {
        if (homeTopBikeUsing.bikeFinishDialog != null && homeTopBikeUsing.bikeFinishDialog.isShowing()) {
            homeTopBikeUsing.bikeFinishDialog.dismiss();
        }
    }

    public boolean bikeFinishDialogIsShowing() {
        return homeTopBikeUsing.bikeFinishDialog != null && homeTopBikeUsing.bikeFinishDialog.isShowing();
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.mOnDismissListener = listener;
    }
}
