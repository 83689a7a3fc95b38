package com.bratarel.loginlib.ui.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renladex.bike.R;

/**
 * A password field (a ClearEditText, hidden text) with a Show/Hide switch beside it.
 */
public class PasswordEditText extends LinearLayout {

    private ClearEditText clearEditText;
    private TextView toggleView;
    private boolean visible;

    public PasswordEditText(Context context) {
        super(context);
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        clearEditText = new ClearEditText(getContext());
        clearEditText.setId(R.id.llloginsdk_password_field);
        clearEditText.setSingleLine(true);
        addView(clearEditText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        toggleView = new TextView(getContext());
        toggleView.setText(R.string.llloginsdk_show_password);
        toggleView.setPadding(16, 8, 16, 8);
        toggleView.setOnClickListener(v -> setPasswordVisible(!visible));
        addView(toggleView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setPasswordVisible(false);
    }

    private void setPasswordVisible(boolean visible) {
        this.visible = visible;
        clearEditText.setInputType(InputType.TYPE_CLASS_TEXT | (visible
                ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        clearEditText.setSelection(clearEditText.length());
    }

    public ClearEditText getClearEditText() {
        return clearEditText;
    }
}
