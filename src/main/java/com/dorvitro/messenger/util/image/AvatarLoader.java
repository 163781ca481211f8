/*
 * Fills a profile ImageView from one of two sources: a server path joined to the HTTP base URL, or
 * else a Gravatar URI built from the email. When there is neither, it shows a default thumbnail on
 * a colored circle. Remote loads go through ImageLoader2, which swaps in that same thumbnail
 * resource on error. pickColor separately maps a user id to an avatar color.
 */
package com.dorvitro.messenger.util.image;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.constants.AvatarColors;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.config.HttpClientFactory;

public class AvatarLoader {

    public static void loadProfileImage(Context context, ImageView imageView, String path, String email, int size) {
        Uri uri = profileUri(path, email);
        if (uri != null) {
            loadUriInto(context, uri, imageView);
        } else {
            setDefaultProfile(context, imageView);
        }
    }

    private static void loadUriInto(Context context, Uri uri, ImageView imageView) {
        ImageLoader2.loadUriWithErrorResource(uri, imageView, R.drawable.ic_nothumbnail);
    }

    public static void setDefaultProfile(Context context, ImageView imageView) {
        GradientDrawable roundShape = ProfileDrawables.circleDrawable(context.getResources().getColor(R.color.n_0));

        imageView.setImageResource(R.drawable.ic_nothumbnail);
        imageView.setBackground(roundShape);
    }

    private static Uri profileUri(String path, String email) {
        if (StringUtils.isNotEmpty(path)) {
            // A non-empty path wins over the email; it is joined to the base URL and given a
            // size=140 query.
            return Uri.parse(HttpClientFactory.getBaseUrl() + path)
                    .buildUpon()
                    .appendQueryParameter("size", String.valueOf(140))
                    .build();
        }

        if (StringUtils.isNotEmpty(email)) {
            return GravatarUrl.gravatarUri(email);
        }

        // Reaching here means both path and email were null or empty, which sends loadProfileImage
        // to setDefaultProfile.
        return null;
    }

    public static int pickColor(Context context, String id, boolean isBotUser) {
        // The first 16 characters of the id are parsed as a number and reduced mod 12, so
        // "0000000000000025ab" gives 25 % 12 = 1. Bot users always get index 11 whatever their id.
        int index = (int) (parseLongPrefix(id) % 12);
        return AvatarColors.getRandomColors(context)[isBotUser ? 11 : index];
    }

    private static long parseLongPrefix(String str) {
        try {
            // A null id, one shorter than 16 characters or a non-numeric prefix all yield 0, so
            // they share color index 0.
            return Long.valueOf(str.substring(0, 16));
        } catch (NumberFormatException e) {
            return 0L;
        } catch (NullPointerException e) {
            return 0L;
        } catch (IndexOutOfBoundsException e) {
            return 0L;
        }
    }

}
