package com.branoro.util;

import java.util.Locale;

/**
 * Language codes the cloud services take.
 */
public class LanguageUtils {

    /**
     * The phone's language as the service language code: "zh_CN" / "zh_TW" for Chinese, else the
     * two-letter ISO language ("en", "de", "fr", ...), "en" when unknown.
     */
    public static String getACServerLan() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if (language == null || language.isEmpty()) {
            return "en";
        }
        if ("zh".equals(language)) {
            String country = locale.getCountry();
            return "TW".equals(country) || "HK".equals(country) ? "zh_TW" : "zh_CN";
        }
        return language;
    }
}
