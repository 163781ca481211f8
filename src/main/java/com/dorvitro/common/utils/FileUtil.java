package com.dorvitro.common.utils;

import java.io.File;

public class FileUtil {
    public static final String TAG = "b";

    /**
     * Returns file extension
     * @param file file
     * @return extension of file
     */
    public static String getFileExtension(File file) {
        // Uses the last dot: "a.tar.gz" gives "gz", ".bashrc" gives "bashrc", and a name ending in
        // a dot gives "".
        int lastDotIndex = file.getName().lastIndexOf(".");

        // no extension
        if (lastDotIndex < 0) {
            return "";
        }

        return file.getName().substring(lastDotIndex + 1);
    }
}
