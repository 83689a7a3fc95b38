package com.bratarel.loginlib.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renladex.bike.R;
import com.bratarel.loginlib.util.DimenUtil;

/**
 * The bar on top of a screen: a back button on the left (it acts as the system back key), a
 * centred title, and views the screen adds on the left or the right.
 */
public class NavigationBar extends LinearLayout {

    private LinearLayout leftContainer;
    private LinearLayout rightContainer;
    private TextView backView;
    private TextView titleView;
    private FrameLayout centerContainer;

    public NavigationBar(Context context) {
        super(context);
        init();
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.llloginsdk_nav_background));
        setMinimumHeight(DimenUtil.dpToPx(getContext(), 48));

        leftContainer = new LinearLayout(getContext());
        leftContainer.setOrientation(HORIZONTAL);
        leftContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(leftContainer, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        backView = newTextView();
        backView.setText(R.string.llloginsdk_back);
        backView.setOnClickListener(v -> {
            Activity activity = findActivity(getContext());
            if (activity != null) {
                activity.onBackPressed();
            }
        });
        leftContainer.addView(backView);

        centerContainer = new FrameLayout(getContext());
        addView(centerContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView = newTextView();
        titleView.setId(R.id.llloginsdk_nav_title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        centerContainer.addView(titleView);

        rightContainer = new LinearLayout(getContext());
        rightContainer.setOrientation(HORIZONTAL);
        rightContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        addView(rightContainer, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    private TextView newTextView() {
        TextView textView = new TextView(getContext());
        int padding = DimenUtil.dpToPx(getContext(), 12);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        return textView;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void setTitleText(@StringRes int resId) {
        titleView.setText(resId);
    }

    public void setTitleText(CharSequence title) {
        titleView.setText(title);
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Shows the layout in place of the title and returns its root view.
     */
    public View addCenterView(@LayoutRes int layoutRes) {
        titleView.setVisibility(GONE);
        View view = LayoutInflater.from(getContext()).inflate(layoutRes, centerContainer, false);
        centerContainer.addView(view);
        return view;
    }

    public void hideBackView() {
        backView.setVisibility(GONE);
    }

    /**
     * Adds a view after the back button.
     */
    public void addLeftView(View view, OnClickListener listener) {
        view.setOnClickListener(listener);
        leftContainer.addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Adds a text button on the left with an icon.
     *
     * @param iconRes  the icon drawn before the text
     * @param textRes  the text, 0 for none
     * @param widthPx  the button's width in pixels
     */
    public TextView addLeftView2(@DrawableRes int iconRes, @StringRes int textRes, int widthPx,
                                 OnClickListener listener) {
        TextView view = newTextView();
        view.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        if (textRes != 0) {
            view.setText(textRes);
        }
        view.setOnClickListener(listener);
        leftContainer.addView(view, new LayoutParams(widthPx, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * Adds a text button on the right with an icon before its (empty) text.
     */
    public TextView addRightView(@DrawableRes int iconRes, OnClickListener listener) {
        TextView view = newTextView();
        view.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        view.setOnClickListener(listener);
        rightContainer.addView(view);
        return view;
    }

    /**
     * Adds a text button on the right.
     */
    public TextView addRightView(CharSequence text, OnClickListener listener) {
        TextView view = newTextView();
        view.setText(text);
        view.setOnClickListener(listener);
        rightContainer.addView(view);
        return view;
    }
}
