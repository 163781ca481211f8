package com.dorvitro.messenger.util.system;

import android.content.res.Resources;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import androidx.annotation.ColorRes;
import androidx.core.content.res.ResourcesCompat;

/**
 * Version-independent wrappers for resource and HTML helpers whose framework signatures changed.
 */
public class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * Parses HTML into styled text. From N on the legacy mode is used, which matches the parsing
     * of the older one-argument call. Null gives empty text.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        String source = html == null ? "" : html;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(source);
    }

    /**
     * The colour of a colour resource, without a theme.
     */
    public static int getColor(Resources resources, @ColorRes int colorId) {
        return ResourcesCompat.getColor(resources, colorId, null);
    }
}
