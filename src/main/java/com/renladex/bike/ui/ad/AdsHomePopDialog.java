package com.renladex.bike.ui.ad;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.renladex.bike.R;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.util.AdShowUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's pop-up ads: their images in a pager with a close button. Ads shown here are
 * marked as shown, so they do not pop up again.
 */
public class AdsHomePopDialog extends Dialog {

    private final List<Ads> ads;
    private final View.OnClickListener onCloseListener;

    /**
     * @param onCloseListener called when the close button is tapped (may be null); the dialog
     *                        closes either way
     */
    public static AdsHomePopDialog create(Context context, ArrayList<Ads> ads,
                                          @Nullable View.OnClickListener onCloseListener) {
        return new AdsHomePopDialog(context, ads, onCloseListener);
    }

    private AdsHomePopDialog(Context context, List<Ads> ads, View.OnClickListener onCloseListener) {
        super(context);
        this.ads = ads == null ? new ArrayList<>() : ads;
        this.onCloseListener = onCloseListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ads_home_pop);
        ViewPager pager = findViewById(R.id.ads_pop_pager);
        AdsPagerAdapter adapter = new AdsPagerAdapter();
        pager.setAdapter(adapter);
        adapter.setAds(ads);
        findViewById(R.id.ads_pop_close).setOnClickListener(v -> {
            if (onCloseListener != null) {
                onCloseListener.onClick(v);
            }
            dismiss();
        });
    }

    @Override
    public void show() {
        super.show();
        for (Ads ad : ads) {
            AdShowUtil.markShown(ad);
        }
    }
}
