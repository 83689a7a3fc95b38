package com.renladex.bike.util;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

/**
 * Span helpers for texts built from HTML.
 */
public class SpanableUtil {

    /**
     * Turns the links (&lt;a href&gt;) of the view's text into text of the given colour that runs
     * the given span when tapped. With no span the links are only coloured and do nothing.
     */
    public static void addHrefClick(TextView textView, @ColorInt int color, @Nullable ClickableSpan clickableSpan) {
        CharSequence text = textView.getText();
        if (!(text instanceof Spanned)) {
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        URLSpan[] urlSpans = builder.getSpans(0, builder.length(), URLSpan.class);
        if (urlSpans.length == 0) {
            return;
        }
        for (URLSpan urlSpan : urlSpans) {
            int start = builder.getSpanStart(urlSpan);
            int end = builder.getSpanEnd(urlSpan);
            int flags = builder.getSpanFlags(urlSpan);
            builder.removeSpan(urlSpan);
            if (clickableSpan != null) {
                builder.setSpan(clickableSpan, start, end, flags);
            }
            builder.setSpan(new ForegroundColorSpan(color), start, end, flags);
        }
        textView.setText(builder);
        if (clickableSpan != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setHighlightColor(Color.TRANSPARENT);
        }
    }
}
