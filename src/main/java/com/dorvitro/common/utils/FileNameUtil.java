package com.dorvitro.common.utils;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileNameUtil {

    /**
     * 파일이름 유효값 체크
     */
    private static final Pattern FILE_NAME_PATTERN =
            Pattern.compile("^[^\\\\/:\\*\\?\"<>\\|]+$", Pattern.DOTALL);

    /**
     * MIME TYPE (e.g. application/zip, text/plain) 유효값 체크
     */
    private static final Pattern MIME_TYPE_PATTERN =
            Pattern.compile("([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)\\/([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)");

    /**
     * Matches the trailing run after the last dot: "a.png" gives "png", "readme" gives "readme",
     * and "a." finds nothing, so the result is null.
     */
    private static final Pattern EXTENSION_PATTERN = Pattern.compile("[^\\.]+$");
    /**
     * The base allows ASCII letters, digits, _, - and whitespace, followed by one dot and an
     * alphanumeric extension. "my file.png" passes; "a.b.png" and ".png" fail.
     */
    private static final Pattern FILE_WITH_EXTENSION_PATTERN =
            Pattern.compile("^([a-zA-Z_\\-\\s0-9]+)\\.([a-zA-Z0-9]+)$");
    /**
     * The lookbehind returns only the subtype: "data:image/png;base64" gives "png".
     */
    private static final Pattern DATA_URI_IMAGE_TYPE_PATTERN =
            Pattern.compile("(?<=(data:image\\/))\\w+", Pattern.DOTALL);

    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        return Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * 로컬에서 선택한 파일이름에서 확장자이름 반환
     * @param fileName 로컬에서 선택한 파일이름
     * @return 파일확장자 예:(PNG, JPG)
     */
    public static String getFileExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        Matcher matcher = EXTENSION_PATTERN.matcher(fileName);

        if (matcher.find()) {
            return matcher.group();
        }

        return null;
    }

    /**
     * 파일이름안에 확장자가 포함되었는지 체크.
     * '.' 으로 끝나거나 '.png'등 유효한 파일명이아닌경우 false를 반환한다.
     */
    public static boolean hasExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        return FILE_WITH_EXTENSION_PATTERN.matcher(fileName).find();
    }
}
