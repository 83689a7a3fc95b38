/*
 * Inflates a layout holding one drive-message view and hands it out through a getter, so callers
 * set its texts. reset blanks it.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.renladex.bike.R;

/**
 * Price and walking details of the selected bike.
 */
public class TopBikeInfoView extends LinearLayout {
    private TopViewDriveMessageView mDriveMessageView;

    public TopBikeInfoView(Context context) {
        super(context);
        initView();
    }

    public TopBikeInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_top_bike_info, this);
        mDriveMessageView = (TopViewDriveMessageView) findViewById(R.id.top_drive_message);
    }

    public TopViewDriveMessageView getTopViewDriveMessageView() {
        return mDriveMessageView;
    }

    /**
     * reset only clears the three texts; it changes no visibility.
     */
    public void reset() {
        mDriveMessageView.clear();
    }
}
