/*
 * Turns an app HTML string into a styled Spanned: each numbered placeholder takes its argument, an
 * Integer naming a drawable or mipmap resource becomes an img tag, gobikefont tags become font
 * tags, and the parser's image getter loads those resource ids back as drawables.
 */
package com.renladex.bike.html;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;

/**
 * HTML texts of the app: "{0}", "{1}"... are filled with the arguments (a drawable resource id
 * becomes an inline image of that drawable), and the app's own tag
 * &lt;gobikefont color="..."&gt; colours text like &lt;font color&gt;.
 */
public class GoBikeHtml {

    public static Spanned fromHtml(Context context, @StringRes int resId, Object... args) {
        return fromHtml(context, context.getString(resId), args);
    }

    public static Spanned fromHtml(Context context, String source, Object... args) {
        // A null source parses as empty text.
        String html = source == null ? "" : source;
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                // Every occurrence is replaced, in argument order, so text brought in by an
                // earlier argument can be matched later: argument 0 "{1}" is then replaced by
                // argument 1.
                html = html.replace("{" + i + "}", toHtml(context, args[i]));
            }
        }
        html = html.replace("<gobikefont", "<font").replace("</gobikefont>", "</font>");
        Html.ImageGetter imageGetter = src -> {
            try {
                // src is the id toHtml wrote; a non-numeric src or unknown id returns null instead
                // of throwing.
                Drawable drawable = ContextCompat.getDrawable(context, Integer.parseInt(src));
                if (drawable != null) {
                    // Without bounds the image would take no space; a negative intrinsic size,
                    // meaning none, is clamped to 0.
                    int width = Math.max(drawable.getIntrinsicWidth(), 0);
                    int height = Math.max(drawable.getIntrinsicHeight(), 0);
                    drawable.setBounds(0, 0, width, height);
                }
                return drawable;
            } catch (NumberFormatException | Resources.NotFoundException e) {
                return null;
            }
        };
        // The overload with a mode flag exists only from Android N; legacy mode keeps the older
        // parse.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null);
        }
        return Html.fromHtml(html, imageGetter, null);
    }

    private static String toHtml(Context context, Object arg) {
        if (arg instanceof Integer && isDrawable(context, (Integer) arg)) {
            return "<img src=\"" + arg + "\"/>";
        }
        return String.valueOf(arg);
    }

    private static boolean isDrawable(Context context, int id) {
        // Android resource ids carry their package in the top byte, so an id with top byte 0, such
        // as 3, is treated as a plain number and printed, with no lookup.
        if ((id >>> 24) == 0) {
            return false;
        }
        try {
            String type = context.getResources().getResourceTypeName(id);
            return "drawable".equals(type) || "mipmap".equals(type);
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }
}
