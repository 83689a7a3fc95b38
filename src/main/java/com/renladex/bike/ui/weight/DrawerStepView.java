/*
 * Draws one column per string in R.array.drawer_steps, each a dot above a label, splitting the
 * row's width equally. The dots and labels are kept in two lists in step order, and the setters
 * apply text size, dot background or the selected drawable through them. Only the dot at
 * mCurrentStep gets the selected drawable.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renladex.bike.R;
import com.bratarel.loginlib.util.DimenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer's row of account steps (sign up, deposit, verify, ride), each a dot over a label.
 * The dot of the current step shows the selected drawable.
 */
public class DrawerStepView extends LinearLayout {
    /**
     * Parallel to mLabels: index i in both lists belongs to the i-th string of the array.
     */
    private final List<ImageView> mDots = new ArrayList<>();
    private final List<TextView> mLabels = new ArrayList<>();
    /**
     * Index of the dot that setSelectedDrawable changes; it starts at the first step.
     */
    private int mCurrentStep = 0;

    public DrawerStepView(Context context) {
        super(context);
        initView();
    }

    public DrawerStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        // The number of columns is fixed here, once per view, by the number of strings in the
        // array.
        String[] steps = getResources().getStringArray(R.array.drawer_steps);
        // Each dot is 12dp square, converted to pixels for the screen's density.
        int dotSize = DimenUtil.dpToPx(getContext(), 12);
        for (String step : steps) {
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView dot = new ImageView(getContext());
            item.addView(dot, new LayoutParams(dotSize, dotSize));
            TextView label = new TextView(getContext());
            label.setText(step);
            label.setGravity(Gravity.CENTER);
            label.setTextColor(getResources().getColor(R.color.text_white));
            item.addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // Width 0 with weight 1 gives every column the same share: four steps in a 360px row
            // take 90px each.
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            mDots.add(dot);
            mLabels.add(label);
        }
    }

    /**
     * @param size text size in sp
     */
    public void setTextSize(int size) {
        for (TextView label : mLabels) {
            // The unit is fixed to sp, so the size scales with the user's font setting.
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    public void setImageViewBackgroudColor(@ColorInt int color) {
        for (ImageView dot : mDots) {
            // Only the background changes; a drawable set by setSelectedDrawable stays drawn over
            // it.
            dot.setBackgroundColor(color);
        }
    }

    public void setSelectedDrawable(@DrawableRes int drawableRes) {
        // Guards an empty step array, where index 0 would be out of range.
        if (mCurrentStep < mDots.size()) {
            mDots.get(mCurrentStep).setImageResource(drawableRes);
        }
    }
}
