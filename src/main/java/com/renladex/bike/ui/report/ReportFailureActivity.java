/*
 * Builds a fault report from the screen and sends it. The bike code comes from the launch extra or
 * from GetBikeCodeActivity. Fault kinds are toggled as tags whose positions index the settings'
 * bike-fault list. Each successful photo capture adds its file to a grid adapter. The submit
 * button is enabled only while a code is set and at least one tag is picked, and every change to
 * either re-checks it. Submitting uploads the photos in order, collects their URLs, posts the
 * feedback and closes the page on success.
 */
package com.renladex.bike.ui.report;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.lujun.androidtagview.TagContainerLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyrequest.UploadImageRequest;
import com.renladex.bike.model.request.FeedbackRequest;
import com.renladex.bike.model.response.AppSettings;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.ui.unlock.GetBikeCodeActivity;
import com.renladex.bike.ui.weight.ExpandableHeightGridView;
import com.renladex.bike.util.ImageLoader;
import com.renladex.bike.util.Util;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.bratarel.loginlib.util.DimenUtil;
import com.bratarel.loginlib.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;

/**
 * Reports a faulty bike: its code (given by the caller or scanned), the fault kinds picked from
 * the app settings' bike faults, a text of at most 140 characters and photos. Extras: "bike_code"
 * (String or null) and "show_can_billing" (true while the bike is ridden, which shows the billing
 * note).
 */
public class ReportFailureActivity extends BaseUiActivity {
    /**
     * The same limit drives the input filter and the remaining-characters counter.
     */
    private static final int MAX_INPUT_LENGTH = 140;
    /**
     * The request codes let onActivityResult tell a scan result from a photo result.
     */
    private static final int REQUEST_CODE_SCAN = 3;
    private static final int REQUEST_CODE_PHOTO = 4;

    @BindView(R.id.viewswitcher) ViewSwitcher scanViewSwitcher;
    @BindView(R.id.tv_scan) TextView tvScan;
    @BindView(R.id.tv_code) TextView tvCode;
    @BindView(R.id.tv_codeTag) TextView tvCodeLabel;
    @BindView(R.id.tv_re_scancode) TextView tvRescan;
    @BindView(R.id.scroll_content) RelativeLayout scrollContent;
    @BindView(R.id.et_label) EditText etLabel;
    @BindView(R.id.tvCameraTip) TextView tvCameraTip;
    @BindView(R.id.tvTakePhotoTitle) TextView tvTakePhotoTitle;
    @BindView(R.id.tv_character) TextView tvCharacter;
    @BindView(R.id.customer_service) TextView tvCustomerService;
    @BindView(R.id.btn_bottom) TextView btnBottom;
    @BindView(R.id.tv_extra_info) TextView tvExtraInfo;
    @BindView(R.id.gvFailure) ExpandableHeightGridView mGVFailure;
    @BindView(R.id.ivBike) ImageView mIVBike;
    @BindView(R.id.tclTags) TagContainerLayout mTCLTags;
    @BindView(R.id.tvSelectFailureType) TextView mTVSelectFailureType;
    @BindView(R.id.tv_icon_add_lable) TextView mTVAddLabel;
    /**
     * The colour and text size are used only for the service number's span.
     */
    @BindColor(R.color.yellow_1) int spanColor;
    @BindDimen(R.dimen.report_bike_failure_span_text_size) int spanSize;

    private String bikeCode;
    /**
     * The list is in the same order as the tags, so a tag position is an index into it.
     */
    private List<AppSettings.BikeFault> bikeFaults;
    /** The photos taken, shown in the failure grid. */
    private ArrayAdapter<File> photoAdapter;
    /**
     * This is the file the latest takePhoto call will write. It joins the grid only when that
     * capture returns RESULT_OK.
     */
    private File photoFile;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.P1_0_W12);
        setContentView(R.layout.activity_report_failure);
        // Binding must follow setContentView, because the bound ids live in that layout.
        ButterKnife.bind(this);
        tvScan.setText(R.string.report_scan_bike_code);
        tvCodeLabel.setText(R.string.report_bike_code);
        tvRescan.setText(R.string.report_rescan);
        mTVSelectFailureType.setText(R.string.report_select_fault);
        mTVAddLabel.setText(R.string.P2_8_2_W5);
        tvTakePhotoTitle.setText(R.string.report_photo_title);
        tvCameraTip.setText(R.string.report_camera_tip);
        btnBottom.setText(R.string.report_submit);
        tvExtraInfo.setText(R.string.report_billing_note);
        tvExtraInfo.setVisibility(getIntent().getBooleanExtra("show_can_billing", false) ? View.VISIBLE : View.GONE);

        // The service number is highlighted; tapping the line dials it.
        String tel = com.renladex.bike.settings.AppSettings.getInstance().getAppSettings().tel;
        SpannableString service = new SpannableString(getString(R.string.report_customer_service) + " " + tel);
        // The spans cover only the last tel.length() characters, which is the number. For example,
        // a 10-character label, a space and a 9-digit number make 20 characters, so the spans run
        // from 11 to 20.
        service.setSpan(new ForegroundColorSpan(spanColor), service.length() - tel.length(), service.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        service.setSpan(new AbsoluteSizeSpan(spanSize), service.length() - tel.length(), service.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvCustomerService.setText(service);
        tvCustomerService.setOnClickListener(v -> Util.callServiceTel(getContext()));

        // A missing extra gives null, which shows the scan prompt.
        showBikeCode(getIntent().getStringExtra("bike_code"));

        // Tapping a fault kind selects it, tapping it again deselects it.
        bikeFaults = com.renladex.bike.settings.AppSettings.getInstance().getAppSettings().bikeFaults;
        List<String> names = new ArrayList<>();
        for (AppSettings.BikeFault fault : bikeFaults) {
            // Tags show each fault's uiCode. Their order matches bikeFaults, which
            // onClickBtnBottom relies on.
            names.add(fault.uiCode);
        }
        mTCLTags.setTags(names);
        mTCLTags.setOnTagClickListener((position, text) -> {
            // Selection is toggled before the button is re-checked, so the button reflects the new
            // set of picks.
            mTCLTags.toggleSelectTagView(position);
            refreshBottomButtonStatus();
        });

        // getView is overridden to build each image itself. Because of that, the layout resource
        // passed as 0 is never inflated by the adapter.
        photoAdapter = new ArrayAdapter<File>(this, 0) {
            @Override public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view is reused, and every cell gets a height of 80 dp before its
                // photo is loaded from the file URI.
                SimpleDraweeView imageView = convertView != null ? (SimpleDraweeView) convertView : new SimpleDraweeView(getContext());
                imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DimenUtil.dpToPx(getContext(), 80)));
                ImageLoader.displayImage(imageView, Uri.fromFile(getItem(position)).toString());
                return imageView;
            }
        };
        mGVFailure.setAdapter(photoAdapter);
        mGVFailure.setExpanded(true);

        etLabel.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_INPUT_LENGTH)});
        // textChanges emits the current text on subscription, so the counter shows 140/140 at
        // once. After 25 characters it shows 115/140.
        RxTextView.textChanges(etLabel).subscribe(text -> tvCharacter.setText((MAX_INPUT_LENGTH - text.length()) + "/" + MAX_INPUT_LENGTH));
        // The button is re-checked once the tags exist. With a code from the extra but no tag
        // picked, it stays disabled.
        refreshBottomButtonStatus();
    }

    /**
     * Without a code the scan prompt shows; with one, the code and the rescan link.
     */
    private void showBikeCode(String code) {
        bikeCode = code;
        tvCode.setText(code);
        // Child 0 is the scan prompt and child 1 is the code with the rescan link.
        scanViewSwitcher.setDisplayedChild(code == null ? 0 : 1);
        refreshBottomButtonStatus();
    }

    /**
     * A report needs a bike code and at least one fault kind.
     */
    private void refreshBottomButtonStatus() {
        // Both conditions must hold: a code alone, or tags alone, leaves the button disabled.
        btnBottom.setEnabled(bikeCode != null && !mTCLTags.getSelectedTagViewPositions().isEmpty());
    }

    /**
     * GetBikeCodeActivity, started for purpose 3, answers with the bike code in the "bike_code"
     * extra.
     */
    @OnClick({R.id.tv_scan, R.id.tv_re_scancode})
    public void onClickScan() {
        Intent intent = new Intent(getContext(), GetBikeCodeActivity.class);
        // This purpose asks GetBikeCodeActivity only for a code, which it sends back in the
        // "bike_code" extra.
        intent.putExtra(GetBikeCodeActivity.EXTRA_PURPOSE, GetBikeCodeActivity.PURPOSE_CODE_ONLY);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    @OnClick(R.id.ivPhone)
    public void onClickPhone() {
        // Each tap replaces photoFile. A cancelled capture leaves the earlier file out of the
        // grid.
        photoFile = takePhoto(REQUEST_CODE_PHOTO);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans and cancelled photos change nothing.
        if (resultCode != RESULT_OK) return;
        if (requestCode == REQUEST_CODE_SCAN) {
            // A result without the extra gives null, which switches back to the scan prompt and
            // disables the button.
            showBikeCode(data.getStringExtra("bike_code"));
        } else if (requestCode == REQUEST_CODE_PHOTO) {
            // Only the file from the latest capture is added, because photoFile holds only that
            // one.
            photoAdapter.add(photoFile);
        }
    }

    /**
     * Uploads the photos one by one, then posts the report with their addresses.
     */
    @OnClick(R.id.btn_bottom)
    public void onClickBtnBottom(View v) {
        final FeedbackRequest request = new FeedbackRequest();
        request.bikeCode = bikeCode;
        request.content = etLabel.getText().toString().trim();
        List<Integer> positions = mTCLTags.getSelectedTagViewPositions();
        request.categories = new String[positions.size()];
        for (int i = 0; i < positions.size(); i++) {
            // A category is the fault id at the picked tag's position, in the order of the
            // selected positions. For example, picks at positions 2 and 0 give the ids of
            // bikeFaults entries 2 and 0.
            request.categories[i] = String.valueOf(bikeFaults.get(positions.get(i)).id);
        }
        List<File> photos = new ArrayList<>();
        for (int i = 0; i < photoAdapter.getCount(); i++) {
            photos.add(photoAdapter.getItem(i));
        }
        // One request object, with the kind "Fault", is shared by every upload.
        final UploadImageRequest uploadImageRequest = new UploadImageRequest();
        uploadImageRequest.kind = "Fault";
        showLoadingDialog(getContext());
        // concatMap runs the uploads one at a time in grid order, so the URLs line up with the
        // photos. With no photos, toList emits an empty list and the feedback is still posted. If
        // any upload fails, the chain stops before the feedback is sent.
        Observable.from(photos)
                .concatMap(photo -> ApiClient.requestUploadImage(uploadImageRequest, Collections.singletonList(photo)))
                .map(response -> response.data.url)
                .toList()
                .flatMap(urls -> {
                    // The collected URLs go into the request only after every upload has finished.
                    request.photoUrls = urls.toArray(new String[urls.size()]);
                    return ApiClient.feedback(getContext().toString(), request);
                })
                .subscribe(response -> {
                    dismisLoading();
                    ToastUtil.showToast(response.message);
                    // The page closes only after the server has answered; the answer's message is
                    // shown as a toast.
                    finish();
                }, new ErrorCodeAction(getContext()) {
                    @Override public void call(Throwable throwable) {
                        super.call(throwable);
                        // On failure the loading dialog closes and the page stays open with its
                        // inputs, so the user can submit again.
                        dismisLoading();
                    }
                });
    }
}
