/*
 * Picks a localized web link from the default locale's language code. Each of the three methods
 * starts from a default link and replaces it for en, ja, fr, de, es, ar or zh. The en and zh
 * branches set the same value as the default, so every language outside the list also gets that
 * link. Only ja switches to another host, while fr, de, es and ar add the language code as a path
 * segment. The locale is read on every call, so a change of default locale takes effect on the
 * next call.
 */
package com.zenrivio.droidkit.config;

import java.util.Locale;

public class LinkConfig {

    public static String getLink() {
        // getLanguage gives only the lowercase language part, so a ja_JP locale yields "ja" and a
        // fr_CA locale yields "fr"; the region never affects the choice.
        String language = Locale.getDefault().getLanguage();
        // Fallback value: for example, a Korean locale ("ko") matches no branch and returns this
        // link unchanged.
        String link = "www.vendor.example/droidkit/daa.htm";
        if (language.equals("en")) {
            link = "www.vendor.example/droidkit/daa.htm";
        } else if (language.equals("ja")) {
            link = "www.vendor-jp.example/droidkit/daa.htm";
        } else if (language.equals("fr")) {
            link = "www.vendor.example/fr/droidkit/daa.htm";
        } else if (language.equals("de")) {
            link = "www.vendor.example/de/droidkit/daa.htm";
        } else if (language.equals("es")) {
            link = "www.vendor.example/es/droidkit/daa.htm";
        } else if (language.equals("ar")) {
            link = "www.vendor.example/ar/droidkit/daa.htm";
        } else if (language.equals("zh")) {
            link = "www.vendor.example/droidkit/daa.htm";
        }
        return link;
    }

    public static String getAtAppLink() {
        String language = Locale.getDefault().getLanguage();
        // Same language table as getLink, pointing at another page; every variant keeps the same
        // ref query parameter.
        String link = "https://www.vendor.example/droidkit/android-manager.htm?ref=ataapp";
        if (language.equals("en")) {
            link = "https://www.vendor.example/droidkit/android-manager.htm?ref=ataapp";
        } else if (language.equals("ja")) {
            link = "https://www.vendor-jp.example/droidkit/android-manager.htm?ref=ataapp";
        } else if (language.equals("fr")) {
            link = "https://www.vendor.example/fr/droidkit/android-manager.htm?ref=ataapp";
        } else if (language.equals("de")) {
            link = "https://www.vendor.example/de/droidkit/android-manager.htm?ref=ataapp";
        } else if (language.equals("es")) {
            link = "https://www.vendor.example/es/droidkit/android-manager.htm?ref=ataapp";
        } else if (language.equals("ar")) {
            link = "https://www.vendor.example/ar/droidkit/android-manager.htm?ref=ataapp";
        } else if (language.equals("zh")) {
            link = "https://www.vendor.example/droidkit/android-manager.htm?ref=ataapp";
        }
        return link;
    }

    public static String getPrAppLink() {
        String language = Locale.getDefault().getLanguage();
        String link = "https://www.vendor.example/droidkit/index.htm?ref=ataapp";
        if (language.equals("en")) {
            link = "https://www.vendor.example/droidkit/index.htm?ref=ataapp";
        } else if (language.equals("ja")) {
            link = "https://www.vendor-jp.example/droidkit/index.htm?ref=ataapp";
        } else if (language.equals("fr")) {
            link = "https://www.vendor.example/fr/droidkit/index.htm?ref=ataapp";
        } else if (language.equals("de")) {
            link = "https://www.vendor.example/de/droidkit/index.htm?ref=ataapp";
        } else if (language.equals("es")) {
            link = "https://www.vendor.example/es/droidkit/index.htm?ref=ataapp";
        } else if (language.equals("ar")) {
            link = "https://www.vendor.example/ar/droidkit/index.htm?ref=ataapp";
        } else if (language.equals("zh")) {
            link = "https://www.vendor.example/droidkit/index.htm?ref=ataapp";
        }
        return link;
    }
}
