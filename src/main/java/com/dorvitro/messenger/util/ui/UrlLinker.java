/*
 * Turns web URLs in plain text into HTML anchors, using the pattern Android's autolinking applies
 * to web URLs.
 */
package com.dorvitro.messenger.util.ui;

import android.text.TextUtils;

import androidx.core.util.PatternsCompat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlLinker {

    private static final Pattern urlPattern = Pattern.compile(PatternsCompat.AUTOLINK_WEB_URL.pattern());

    public static String linkify(String text) {
        Matcher matcher = urlPattern.matcher(text);
        StringBuffer sb = new StringBuffer();

        while (matcher.find()) {
            String url = matcher.group();
            if (url.contains("http://") || url.contains("https://")) {
                matcher.appendReplacement(sb, Matcher.quoteReplacement("<a href='" + TextUtils.htmlEncode(url) + "'>" + url + "</a>"));
            } else if (url.contains("www")) {
                matcher.appendReplacement(sb, Matcher.quoteReplacement("<a href='http://" + TextUtils.htmlEncode(url) + "'>" + url + "</a>"));
            }
        }

        matcher.appendTail(sb);

        return sb.toString();
    }
}
