/*
 * Android Resources subclass that lets strings from two replacement maps in StringFormatHelper
 * take the place of packaged string resources. The id-based getString and getText overloads turn
 * the id into its resource entry name and look it up in the replaced-text map, then in the local
 * map. A hit is returned as is, formatted with the arguments, or rendered as HTML. A miss falls
 * back to the packaged resource. The String-key overload checks only the first map and returns an
 * empty string on a miss.
 */
package com.renladex.bike.globalization;

import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;

import com.renladex.bike.util.StringFormatHelper;

import java.util.Map;

/**
 * Provide overridden Resources to support show local api data.
 */
public class RestringResources extends Resources {
    /**
     * Shares the assets, display metrics and configuration of the wrapped Resources, so any
     * resource that is not overridden resolves as it would normally.
     */
    public RestringResources(@NonNull Resources original) {
        super(original.getAssets(), original.getDisplayMetrics(), original.getConfiguration());
    }

    @NonNull
    @Override
    public String getString(int id) throws NotFoundException {

        @Nullable String value = getStringFromRepository(id);
        return value != null ? value : super.getString(id);
    }

    @NonNull
    public String getString(String key) throws Resources.NotFoundException {
        @Nullable String value = getStringFromRepository(key);
        return value != null ? value : "";
    }

    @NonNull
    @Override
    public String getString(int id, Object... args) throws NotFoundException {
        @Nullable String value = getStringFromRepository(id);
        // The override is the format pattern, so its placeholders must match args, or
        // String.format throws an IllegalFormatException.
        return value != null ? String.format(value, args) : super.getString(id, args);
    }

    @NonNull
    @Override
    public CharSequence getText(int id) throws NotFoundException {
        String str = getStringFromRepository(id);
        // Overrides may contain HTML markup, which is parsed here instead of being shown as
        // literal text.
        return str != null ? fromHtml(str) : super.getText(id);
    }

    @Override
    public CharSequence getText(int id, CharSequence def) {
        String str = getStringFromRepository(id);
        return str != null ? fromHtml(str) : super.getText(id, def);
    }

    private String getStringFromRepository(int id) {
        try {
            // Throws NotFoundException for an unknown id; the catch turns that into null, so the
            // caller falls back to super, which then reports the missing resource itself.
            String idStr = getResourceEntryName(id);
            Map<String, String> repo = StringFormatHelper.getReplacedTextString();
            if (repo != null && (repo.containsKey(idStr) || repo.containsKey(idStr.toLowerCase()))){
                // The lower-cased key wins when it maps to a non-null value; for example, idStr
                // "Login_Title" with only "login_title" in the map returns that entry. Otherwise
                // the exact-case key is used.
                return repo.get(repo.get(idStr.toLowerCase()) != null ? idStr.toLowerCase() : idStr);
            }
            // Consulted only when the replaced-text map is null or lacks both spellings of the
            // key.
            repo = StringFormatHelper.getLocalReplacedTextString();
            if (repo != null && (repo.containsKey(idStr) || repo.containsKey(idStr.toLowerCase()))) {
                return repo.get(repo.get(idStr.toLowerCase()) != null ? idStr.toLowerCase() : idStr);
            }
            return null;
        } catch (NotFoundException e) {
            return null;
        }
    }

    private String getStringFromRepository(String key) {
        try {
            Map<String, String> repo = StringFormatHelper.getReplacedTextString();
            // Same lower-case-first lookup as the id version, but with no local-map fallback.
            if (repo != null && (repo.containsKey(key) || repo.containsKey(key.toLowerCase()))) {
                return repo.get(repo.get(key.toLowerCase()) != null ? key.toLowerCase() : key);
            }
            return null;
        } catch (NotFoundException e) {
            return null;
        }
    }

    private CharSequence fromHtml(String str) {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Html.fromHtml(str);
        } else {
            return Html.fromHtml(str, Html.FROM_HTML_MODE_COMPACT);
        }
    }
}
