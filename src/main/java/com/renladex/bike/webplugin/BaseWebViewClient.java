/*
 * WebView client for an activity's pages that decides where each navigation goes. A payment result
 * redirect records its outcome in a shared static flag and closes the activity. Web URLs load in
 * the WebView, and other schemes are handed to the system. SSL errors ask the user, through a
 * dialog, whether to proceed. The activity is held weakly, so this client does not keep it alive.
 */
package com.renladex.bike.webplugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renladex.bike.R;
import com.renladex.bike.common.AppConstants;
import com.bratarel.loginlib.ui.dialog.CommonDialog;

import java.lang.ref.WeakReference;

public class BaseWebViewClient extends WebViewClient {

  private String url;
  private WeakReference<Activity> activityRef;

  /**
   * 检查PayPal支付结果
   *
   * @param url 支付完成后的跳转链接
   * @return 是否为支付结果页
   */
  private boolean checkPayPalResult(String url) {
    // Only URLs naming the redirection result page can count as a payment result.
    if (!url.contains("RedirectionResult.html")) {
      return false;
    }
    // For example, "RedirectionResult.html?Kind=Deposit&Success=true" sets PAY_STATUS true and
    // returns true. If the URL has neither Success value, the flag keeps its previous value, but
    // the URL still counts as a result.
    if (url.contains("Kind=Deposit")
        || url.contains("Kind=LianBean")
        || url.contains("Kind=Foregift")
        || url.contains("Kind=ParkingFine")) {
      if (url.contains("Success=true")) {
        AppConstants.PAY_STATUS = true;
      } else if (url.contains("Success=false")) {
        AppConstants.PAY_STATUS = false;
      }
      return true;
    } else {
      return false;
    }
  }

  public BaseWebViewClient(Activity activity) {
    this.activityRef = new WeakReference<Activity>(activity);
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    // A null URL is consumed, so nothing loads.
    if (url == null) return true;
    if (checkPayPalResult(url)) {
      if (activityRef.get() != null) {
        activityRef.get().finish();
      }
      return true;
    }

    // Returning false lets the WebView load the page itself.
    if (url.startsWith("http:") || url.startsWith("https:")) {
      return false;
    }
    // Otherwise allow the OS to handle it
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      // If no app handles the scheme, the exception lands in the catch and the URL is still
      // consumed.
      activityRef.get().startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
      return true;
    }

    return true;
  }

  public void onFormResubmission(WebView view, final Message dontResend, final Message resend) {
    // The form data is always resent, with no prompt.
    resend.sendToTarget();
  }

  public void onReceivedSslError(WebView webView, final SslErrorHandler handler, SslError error) {
    try {
      String hostname = error.getUrl().split("/")[2];
      String message = activityRef.get().getString(R.string.P0_2_W13).replace("{0}", hostname);
      CommonDialog.Params params =
          new CommonDialog.Params.Builder(activityRef.get()).setTitle(R.string.P0_2_W12)
              .setMessage(message)
              .setCancelButton(R.string.P0_2_W14, v -> {
                handler.cancel();
                activityRef.get().finish();
              })
              .setOkButton(R.string.P0_2_W15, v -> {
                handler.proceed();
              })
              .build();
      CommonDialog.show(activityRef.get(), params);
    } catch (Exception e) {
      // Without the user's confirmation the connection is not trusted
      handler.cancel();
    }
  }
}
