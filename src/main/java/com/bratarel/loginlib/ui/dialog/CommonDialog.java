/*
 * Builds a Dialog from a Params object. Params.Builder fills the fields, the static show creates
 * and shows the dialog in one step, and onCreate applies the fields to the common layout when the
 * dialog is first created. A title or message that is null or empty is hidden, so it takes no
 * space. A button is hidden only when its text is null. cancelable controls both back-key cancel
 * and touch outside.
 */
package com.bratarel.loginlib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renladex.bike.R;

/**
 * The app's message dialog: an optional title, a message, up to two buttons (OK and cancel) and
 * an optional close mark. A button runs its listener, if any, and closes the dialog.
 */
public class CommonDialog extends Dialog {

    /**
     * Held by reference; the Params returned by build() still changes if its Builder is used again
     * before onCreate reads it.
     */
    private final Params params;

    /**
     * Returns the dialog so the caller can dismiss it later.
     */
    public static CommonDialog show(Context context, Params params) {
        CommonDialog dialog = new CommonDialog(context, params);
        dialog.show();
        return dialog;
    }

    /**
     * The context is only used to turn string resource ids into text.
     */
    public static Params.Builder paramsBuilder(Context context) {
        return new Params.Builder(context);
    }

    public CommonDialog(Context context, Params params) {
        super(context);
        this.params = params;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.llloginsdk_dialog_common);
        // When false, back and outside touches do nothing, so the buttons and the close mark are
        // the only ways to close the dialog.
        setCancelable(params.cancelable);
        setCanceledOnTouchOutside(params.cancelable);

        TextView title = (TextView) findViewById(R.id.llloginsdk_dialog_title);
        TextView message = (TextView) findViewById(R.id.llloginsdk_dialog_message);
        TextView ok = (TextView) findViewById(R.id.llloginsdk_dialog_ok);
        TextView cancel = (TextView) findViewById(R.id.llloginsdk_dialog_cancel);
        View close = findViewById(R.id.llloginsdk_dialog_close);

        title.setText(params.title);
        // TextUtils.isEmpty treats null and "" alike, so both hide the title.
        title.setVisibility(TextUtils.isEmpty(params.title) ? View.GONE : View.VISIBLE);
        message.setText(params.message);
        message.setVisibility(TextUtils.isEmpty(params.message) ? View.GONE : View.VISIBLE);
        bindButton(ok, params.okText, params.okListener);
        bindButton(cancel, params.cancelText, params.cancelListener);
        close.setVisibility(params.showClose ? View.VISIBLE : View.GONE);
        // The close mark only dismisses and runs no listener.
        close.setOnClickListener(v -> dismiss());
    }

    private void bindButton(TextView button, CharSequence text, View.OnClickListener listener) {
        // Only null hides the button; an empty string still shows a blank button.
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(v -> {
            // The dialog is dismissed first and the listener runs after, so an OK listener finds
            // the dialog already closed. A null listener just closes it.
            dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }

    /**
     * What the dialog shows; built with Params.Builder.
     */
    public static class Params {
        CharSequence title;
        CharSequence message;
        CharSequence okText;
        View.OnClickListener okListener;
        CharSequence cancelText;
        View.OnClickListener cancelListener;
        /**
         * Stays true unless setCancelable(false) is called.
         */
        boolean cancelable = true;
        boolean showClose;

        public static class Builder {
            private final Context context;
            /**
             * One Params per Builder; build() returns it without copying, so later setter calls
             * still change it.
             */
            private final Params params = new Params();

            public Builder(Context context) {
                this.context = context;
            }

            public Builder setTitle(@StringRes int resId) {
                // getText returns the resource as a CharSequence and keeps any styling it holds;
                // an unknown id throws Resources.NotFoundException.
                return setTitle(context.getText(resId));
            }

            public Builder setTitle(CharSequence title) {
                params.title = title;
                return this;
            }

            public Builder setMessage(@StringRes int resId) {
                return setMessage(context.getText(resId));
            }

            public Builder setMessage(CharSequence message) {
                params.message = message;
                return this;
            }

            public Builder setOkButton(@StringRes int resId, View.OnClickListener listener) {
                // Passing null as the listener gives a button that only closes the dialog.
                return setOkButton(context.getText(resId), listener);
            }

            public Builder setOkButton(CharSequence text, View.OnClickListener listener) {
                params.okText = text;
                params.okListener = listener;
                return this;
            }

            public Builder setCancelButton(@StringRes int resId, View.OnClickListener listener) {
                return setCancelButton(context.getText(resId), listener);
            }

            public Builder setCancelButton(CharSequence text, View.OnClickListener listener) {
                params.cancelText = text;
                params.cancelListener = listener;
                return this;
            }

            public Builder setCancelable(boolean cancelable) {
                params.cancelable = cancelable;
                return this;
            }

            /**
             * Shows a close mark that only closes the dialog.
             */
            public Builder setShowClose(boolean showClose) {
                params.showClose = showClose;
                return this;
            }

            public Params build() {
                return params;
            }
        }
    }
}
