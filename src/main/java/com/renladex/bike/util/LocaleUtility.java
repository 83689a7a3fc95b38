package com.renladex.bike.util;

import java.util.Locale;

/**
 * Locale helpers.
 */
public class LocaleUtility {

    /**
     * The script of the locale ("Hans", "Hant"), or null when it has none. Chinese locales that
     * name only the country get the script used there.
     */
    public static String getScript(Locale locale) {
        String script = locale.getScript();
        if (script != null && !script.isEmpty()) {
            return script;
        }
        if ("zh".equals(locale.getLanguage())) {
            String country = locale.getCountry();
            if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
                return "Hant";
            }
            return "Hans";
        }
        return null;
    }
}
