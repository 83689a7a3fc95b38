/*
 * A plain Dialog whose content is set by a Params object filled through its Builder. onCreate
 * binds each part. A zero string or drawable id hides that part. Each button, and the image when
 * it has a listener, closes the dialog and then runs its listener. The close icon, shown only on
 * request, just closes it.
 */
package com.renladex.bike.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.renladex.bike.R;

/**
 * A dialog with a title, a picture, a message and up to two buttons. Each button runs its listener
 * and closes the dialog.
 */
public class TextImageDialog extends Dialog {
    /**
     * Read once in onCreate, so changes after the dialog is first created are not shown.
     */
    private final Params params;

    public TextImageDialog(Context context, Params params) {
        super(context);
        this.params = params;
    }

    /**
     * Builder chain: set the parts, build, then pass the result to show.
     */
    public static Params.Builder paramsBuilder(Context context) {
        return new Params.Builder(context);
    }

    /**
     * Creates and shows at once; the returned dialog lets the caller dismiss it later.
     */
    public static TextImageDialog show(Context context, Params params) {
        TextImageDialog dialog = new TextImageDialog(context, params);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_text_image);

        TextView title = findViewById(R.id.tv_text_image_title);
        TextView message = findViewById(R.id.tv_text_image_message);
        ImageView image = findViewById(R.id.iv_text_image);
        TextView left = findViewById(R.id.btn_text_image_left);
        TextView right = findViewById(R.id.btn_text_image_right);
        View close = findViewById(R.id.iv_text_image_close);

        bindText(title, params.titleId);
        bindText(message, params.messageId);
        // Zero means no image; a set image is tappable only when it has a listener.
        if (params.imageId != 0) {
            image.setImageResource(params.imageId);
            image.setVisibility(View.VISIBLE);
            if (params.imageListener != null) {
                image.setOnClickListener(wrap(params.imageListener));
            }
        } else {
            image.setVisibility(View.GONE);
        }
        // Each button gets a closing listener even with a null listener, so a visible button
        // always closes the dialog.
        bindButton(left, params.leftTextId, params.leftListener);
        bindButton(right, params.rightTextId, params.rightListener);
        // The close icon keeps its listener while hidden; it is simply not reachable.
        close.setVisibility(params.showClose ? View.VISIBLE : View.GONE);
        close.setOnClickListener(v -> dismiss());
    }

    /**
     * Hides the view for id 0, so an unset title, message or button text takes no space.
     */
    private void bindText(TextView view, int textId) {
        if (textId != 0) {
            view.setText(textId);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void bindButton(TextView button, int textId, View.OnClickListener listener) {
        bindText(button, textId);
        button.setOnClickListener(wrap(listener));
    }

    /**
     * Closes first, then runs the caller's code, so that code can open another dialog.
     */
    private View.OnClickListener wrap(View.OnClickListener listener) {
        return v -> {
            dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        };
    }

    /**
     * Fields start at 0, null and false, so any unset part is hidden.
     */
    public static class Params {
        int titleId;
        int messageId;
        int imageId;
        View.OnClickListener imageListener;
        int leftTextId;
        View.OnClickListener leftListener;
        int rightTextId;
        View.OnClickListener rightListener;
        boolean showClose;

        public static class Builder {
            /**
             * One Params per Builder; build hands out this same object, so later setter calls
             * still change it.
             */
            private final Params params = new Params();

            public Builder(Context context) {
            }

            public Builder setTitle(int titleId) {
                params.titleId = titleId;
                return this;
            }

            public Builder setMessage(int messageId) {
                params.messageId = messageId;
                return this;
            }

            public Builder setImageId(int imageId, View.OnClickListener listener) {
                params.imageId = imageId;
                params.imageListener = listener;
                return this;
            }

            public Builder setLeftButton(int textId, View.OnClickListener listener) {
                params.leftTextId = textId;
                params.leftListener = listener;
                return this;
            }

            public Builder setRightButton(int textId, View.OnClickListener listener) {
                params.rightTextId = textId;
                params.rightListener = listener;
                return this;
            }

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
