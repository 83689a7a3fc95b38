/*
 * Shows an agreement article in a dialog that cannot be cancelled, and enables the next button
 * only while the checkbox is ticked. onCreate registers the dialog on the SDK event bus, and
 * initView then posts an article request for "Terms". The reply arrives in onEventMainThread,
 * which loads the HTML into the WebView. The close icon and the next button each call the listener
 * given to setButtonListener and then dismiss the dialog. isCloseVisibility and setButtonListener
 * return the dialog, so they can be chained before it is shown.
 */
package com.renladex.bike.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.util.SpanableUtil;
import com.renladex.bike.util.StringFormatHelper;
import com.jakewharton.rxbinding.widget.RxCompoundButton;
import com.bratarel.loginlib.event.ArticleRequestEvent;
import com.bratarel.loginlib.event.ArticleResponseEvent;
import com.bratarel.loginlib.event.SDKEventBus;

public class UserAgreementDialog extends Dialog {
    private WebView webView;
    private CheckBox checkBox;
    private TextView tvNext;
    private ConfirmButtonListener buttonListener;
    private boolean acceptAgreement;
    private ImageView ivClose;
    private TextView tvTitle;
    /**
     * Defaults to false, so the close icon stays hidden unless isCloseVisibility(true) is called.
     */
    private boolean showClose;

    public UserAgreementDialog(@NonNull Context context) {
        super(context, R.style.LLLoginSDK_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_agreement);
        // Registered before initView posts the article request, so the reply can reach
        // onEventMainThread. onStop, which dismissing runs, unregisters it.
        SDKEventBus.getDefault().register(this);
        // Together with setCancelable(false), this blocks outside touches and the back key, so the
        // dialog closes only through the close icon or the next button.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
        initListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Shown again after a dismiss: back on the bus, as onCreate put it the first time.
        if (!SDKEventBus.getDefault().isRegistered(this)) SDKEventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKEventBus.getDefault().unregister(this);
    }

    private void initView() {
        ivClose = findViewById(R.id.iv_Close);
        // showClose is read only here, so isCloseVisibility must be called before the dialog is
        // first shown.
        ivClose.setVisibility(showClose ? View.VISIBLE : View.GONE);
        tvTitle = findViewById(R.id.tv_Title);
        tvTitle.setText(R.string.P0_4_3_W1);
        webView = findViewById(R.id.webView);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webView.getSettings();
        // With single-column layout, overview mode and a fixed 100% text zoom, the article is laid
        // out to the dialog's width and its text size ignores the system font scale.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setTextZoom(100);//设置WebView网页缩放 100%
        webSettings.setJavaScriptEnabled(true);
        //https 页面中允许加载 http 资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // webView is already assigned at this point, so a reply delivered straight away still has
        // a view to load into.
        SDKEventBus.getDefault().post(new ArticleRequestEvent("Terms"));
        checkBox = findViewById(R.id.checkBox);
        checkBox.setText(R.string.P0_4_W3);
        // The resource text is wrapped by StringFormatHelper.getAgreementText and parsed with
        // Html.fromHtml so it can carry link spans; addHrefClick then makes those links clickable,
        // using the text_black colour.
        SpannableStringBuilder style = new SpannableStringBuilder();
        String text = checkBox.getText().toString();
        style.append(Html.fromHtml(StringFormatHelper.getAgreementText(getContext(),text)));
        checkBox.setText(style);
        SpanableUtil.addHrefClick(checkBox, getContext().getResources().getColor(R.color.text_black), null);
        tvNext = findViewById(R.id.tv_Next);
        tvNext.setText(R.string.P0_4_W4);
        // checkedChanges emits the current state when subscribed, so tvNext starts enabled only if
        // the checkbox starts ticked, and every later toggle enables or disables it to match.
        RxCompoundButton.checkedChanges(checkBox).subscribe(isChecked -> {
            acceptAgreement = isChecked;
            tvNext.setEnabled(acceptAgreement);
        });
    }

    /**
     * 选择关闭按钮是否显示
     */
    public UserAgreementDialog isCloseVisibility(boolean visible){
        showClose = visible;
        return this;
    }

    private void initListener() {
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a listener that also implements CancelButtonListener hears about the close
                // icon; a plain ConfirmButtonListener gets no call when the dialog is closed this
                // way.
                if (buttonListener != null && buttonListener instanceof CancelButtonListener) {
                    ((CancelButtonListener) buttonListener).onCancelButtonListener();
                }
                dismiss();
            }
        });
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onConfirmButtonListener();
                }
                dismiss();
            }
        });
    }

    public UserAgreementDialog setButtonListener(ConfirmButtonListener buttonListener) {
        this.buttonListener = buttonListener;
        return this;
    }

    /**
     * Replies with any status other than 200 leave the WebView unchanged. With a null base URL,
     * relative links in the HTML have no page to resolve against.
     */
    public void onEventMainThread(ArticleResponseEvent event) {
        if (event==null){
            return;
        }
        if (event.statusCode==200){
            webView.loadDataWithBaseURL(null, event.content, "text/html", "UTF-8", null);
        }
    }

    public interface ConfirmButtonListener {
        void onConfirmButtonListener();
    }

    /**
     * Because it extends ConfirmButtonListener, one object passed to setButtonListener can serve
     * both buttons.
     */
    public interface CancelButtonListener extends ConfirmButtonListener {
        void onCancelButtonListener();
    }
}
