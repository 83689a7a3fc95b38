/*
 * Base activity that supplies shared screen behavior: wrapped context and resources, analytics
 * hooks, a restart when the app locale changes, an input-blocking loading overlay, and camera,
 * phone and location permission checks. The overlay is one lazily inflated view placed in the
 * content frame, and being attached there is its only "showing" flag. dispatchTouchEvent and
 * onKeyDown read that flag together with the exempt views and key shield set by the show and
 * dismiss methods. Each permission check returns false and starts a request when access is
 * missing, and onRequestPermissionsResult reports the outcome with a toast.
 */
package com.bratarel.loginlib.ui;

import android.Manifest;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.globalization.RestringContextWrapper;
import com.renladex.bike.globalization.RestringResources;
import com.renladex.bike.globalization.ViewTransformerManager;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.WelcomeActivity;
import com.renladex.bike.util.DiskCacheUtil;
import com.renladex.bike.util.Util;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends FragmentActivity {

    /**
     * While the overlay shows, true makes onKeyDown swallow every key; dismisLoading restores
     * true.
     */
    private boolean shieldPhysicalKey = true;
    /**
     * Views that still receive touches while the overlay blocks everything else; null means none.
     */
    private View[] acceptEventView;

    protected @Nullable
    View loadingView;
    protected @Nullable
    ImageView progressView;

    private RestringResources wrappedResources;

    /**
     * Codes 0 to 2 are consumed in onRequestPermissionsResult and never reach super, so subclasses
     * need other codes for their own requests.
     */
    protected static final int REQUEST_CAMERA = 0;
    protected static final int REQUEST_CALL = 1;
    protected static final int REQUEST_LOCATION = 2;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped for fonts first and then for string replacement with the
        // default view transformers, so the string wrapper is outermost.
        super.attachBaseContext(RestringContextWrapper.wrap(CalligraphyContextWrapper.wrap
                        (newBase),
                ViewTransformerManager.default4Bike()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.v("savedInstanceState = " + savedInstanceState);
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        DebugLog.d("BaseActivity----------------------------start"+this);

        // After a locale change, a screen other than the main activity first launches it. The main
        // activity instance then starts the welcome screen and finishes itself, so getInstance
        // must return a live instance here.
        if (MainApplication.getApplication().currentLocaleChanged) {
            if (!(this instanceof MainActivity)) {
                MainActivity.launchFrom(this);
            }
            Intent intent = new Intent(this, WelcomeActivity.class);
            MainActivity.getInstance().startActivity(intent);
            MainActivity.getInstance().finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending API calls tagged with this activity's toString are cancelled, so requests
        // started here must use that same string as their tag.
        SDKApiClient.getInstance().cancelAll(this.toString());
    }

    public void showLoadingDialog(Context context) {
        // The overlay is inflated once and reused on later calls.
        if (loadingView == null) {
            loadingView = LayoutInflater.from(this).inflate(R.layout.loading_dialog,
                    null);
        }

        // The image lookup and a freshly loaded animation with a linear interpolator run on every
        // call, so showing again restarts the animation.
        progressView = (ImageView) loadingView.findViewById(R.id.loadingImg);
        Animation loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        progressView.startAnimation(loadingAnimation);

        // Adding only when the view has no parent avoids a second addView, which would throw for a
        // view that already has a parent.
        if (loadingView.getParent() == null) {
            FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(ViewGroup
                    .LayoutParams
                    .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lParams.gravity = Gravity.CENTER;
            getBaseRootView().addView(loadingView, lParams);
        }
    }

    public void showLoadingDialog(Context context, boolean
            shieldPhysicalKeyEvent, View... exceptTouchView) {
        // Exemptions and key shielding are set after the overlay appears and last until
        // dismisLoading resets them.
        showLoadingDialog(context);
        acceptEventView = exceptTouchView;
        shieldPhysicalKey = shieldPhysicalKeyEvent;
    }

    public void dismisLoading() {
        // Detaching the view is what makes loadingIsShow false; the defaults come back so that a
        // later plain show blocks everything again.
        getBaseRootView().removeView(loadingView);
        acceptEventView = null;
        shieldPhysicalKey = true;
    }

    public FrameLayout getBaseRootView() {
        return (FrameLayout) findViewById(android.R.id.content);
    }

    /**
     * 设置全屏Fragment
     *
     * @param fragment
     * @param tag
     */
    protected void showFullscreenFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The transaction is not added to the back stack, so Back does not undo the replacement.
        transaction.replace(android.R.id.content, fragment, tag);
        transaction.commit();
    }

    /**
     * 清除Fragment栈
     */
    protected void clearFragmentBackStack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack(0, FragmentManager
                    .POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Multi-touch is swallowed while the overlay shows, even over an exempt view.
        if (ev.getPointerCount() > 1 && loadingIsShow()) return true;
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        // Raw screen coordinates are tested against each exempt view; a hit passes the event on
        // normally whether or not the overlay is showing.
        if (acceptEventView != null) {
            for (View view : acceptEventView) {
                if (isTouchPointInView(view, x, y)) {
                    return super.dispatchTouchEvent(ev);
                }
            }
        }
        // Any other touch is consumed while the overlay is attached, so nothing beneath it reacts.
        if (loadingIsShow()) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (shieldPhysicalKey && loadingIsShow()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean loadingIsShow() {
        return loadingView != null && loadingView.getParent() != null;
    }

    private boolean isTouchPointInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        // Bounds are inclusive and use the measured size. A view at (100, 200) measuring 50 by 40
        // accepts x from 100 to 150 and y from 200 to 240; a null view never matches.
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        if (y >= top && y <= bottom && x >= left
                && x <= right) {
            return true;
        }
        return false;
    }

    @Override
    public Resources getResources() {
        // The platform resources are wrapped once and the same wrapper is returned afterwards, so
        // every lookup goes through RestringResources.
        if (wrappedResources == null) {
            wrappedResources = new RestringResources(super.getResources());
        }
        return wrappedResources;
    }

    protected Context getContext() {
        return this;
    }

    public @Nullable File takePhoto(int requestCode) {
        // Without camera permission a request starts and null is returned; the caller has to try
        // again after the result arrives.
        if (checkCameraPermission()) {
            Intent photo = new Intent();
            // The file is named by the current millisecond time under the upload image directory.
            // It is returned before the camera writes to it, so callers read it when the result
            // for requestCode arrives.
            File tempPhoto = new File(DiskCacheUtil.getUploadImage(getApplicationContext()),
                    String.format("%s.jpg", System.currentTimeMillis()));
            DebugLog.v("拍照时的照片路径: " + tempPhoto.getPath());
            Uri imgUri = FileProvider.getUriForFile(this, "com.renladex.bike.grc.provider", tempPhoto);
            photo.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
            photo.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // On API 21 and below, read and write grants for the output URI are also attached
            // through ClipData and intent flags.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                photo.setClipData(ClipData.newRawUri("", imgUri));
                photo.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent
                        .FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            startActivityForResult(photo, requestCode);
            return tempPhoto;
        }
        return null;
    }

    public boolean checkCameraPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(new String[]{Manifest.permission.CAMERA}, R.string.Auth_W16,
                    REQUEST_CAMERA);
            return false;
        }
        return true;
    }

    public boolean checkPhoneCallPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) !=
                PackageManager.PERMISSION_GRANTED) {
            requestPermission(new String[]{Manifest.permission.CALL_PHONE}, R.string.Auth_W12,
                    REQUEST_CALL);
            return false;
        }
        return true;
    }

    public boolean checkLocationPermission() {
        // When location services are off, a dialog offers the system location settings and false
        // is returned without requesting any permission.
        if (!Util.isLocationEnabled(this)) {
            CommonDialog.show(this, new CommonDialog.Params.Builder(this)
                    .setMessage(R.string.Auth_W8)
                    .setCancelButton(R.string.Auth_W9, null)
                    .setOkButton(R.string.Auth_W10, v -> startActivity(new Intent(Settings
                            .ACTION_LOCATION_SOURCE_SETTINGS)))
                    .build());
            return false;
        }
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest
                .permission.ACCESS_COARSE_LOCATION};
        // Both fine and coarse location must be granted; missing either one requests both.
        if (ActivityCompat.checkSelfPermission(this, permissions[0]) !=
                PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission
                (this, permissions[1]) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(permissions, R.string.Auth_W8, REQUEST_LOCATION);
            return false;
        }
        return true;
    }

    private void requestPermission(String[] permissions, @StringRes int reasonResId, int
            requestCode) {
        // Whether to explain first depends only on the first permission. In that case the request
        // is made only when the user taps OK, and Cancel makes none.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            CommonDialog.show(this, new CommonDialog.Params.Builder(this)
                    .setMessage(reasonResId)
                    .setCancelButton(R.string.Auth_W9, null)
                    .setOkButton(R.string.Auth_W10, v -> {
                        ActivityCompat.requestPermissions(this, permissions,
                                requestCode);
                    }).build());
        } else {
            ActivityCompat.requestPermissions(this, permissions,
                    requestCode);
        }
    }

    @CallSuper
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Camera and phone count as granted only with exactly one granted result. Location checks
        // only the first result, the fine permission, so coarse alone reads as denied.
        if (requestCode == REQUEST_CAMERA) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showToast(R.string.Auth_W19);
            } else {
                ToastUtil.showToast(R.string.Auth_W7);
            }
        } else if (requestCode == REQUEST_CALL) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showToast(R.string.Auth_W15);
            } else {
                ToastUtil.showToast(R.string.Auth_W7);
            }
        } else if (requestCode == REQUEST_LOCATION) {
            if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showToast(R.string.Auth_W11);
            } else {
                ToastUtil.showToast(R.string.Auth_W7);
            }
        } else {
            // Only codes other than the three above reach super.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
