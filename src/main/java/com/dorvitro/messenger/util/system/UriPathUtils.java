package com.dorvitro.messenger.util.system;

import android.content.Context;
import android.net.Uri;

import com.dorvitro.messenger.CommonGlobal;

import java.io.File;

/**
 * Converts between file paths and Uris.
 */
public class UriPathUtils {

    private UriPathUtils() {
    }

    /**
     * A content Uri for a local file through the app's FileProvider, so it can be handed to
     * another app (for example the camera). The file must lie under one of the provider's paths.
     */
    public static Uri toContentUri(String path) {
        return CommonGlobal.instance.getUriForFile(new File(path));
    }

    /**
     * The readable filesystem path behind a Uri, or null; see FileUtils.getFilePath.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        return FileUtils.getFilePath(context, uri);
    }
}
