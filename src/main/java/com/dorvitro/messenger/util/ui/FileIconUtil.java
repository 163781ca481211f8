/*
 * Maps a file name to the drawable resource for its icon. getFileIconRes derives the extension and
 * its MIME type, then tries three lookup tables in turn: the MIME top-level type, a few MIME
 * subtypes, and finally lists of extensions, falling back to the generic icon. The first table
 * that matches wins, so a MIME-based match takes precedence over the extension lists.
 */
package com.dorvitro.messenger.util.ui;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.util.common.MediaUtil;

import java.util.Arrays;
import java.util.List;

public class FileIconUtil {
    /**
     * Example: for notes.HWP the extension is lowercased to hwp; if no MIME type is known, type
     * and subtype are both empty strings, which match no type or subtype entry, so the extension
     * list picks the Hwp icon. A null or empty name returns the generic icon before any parsing.
     */
    public static int getFileIconRes(String fileName) {
        if (org.apache.commons.lang3.StringUtils.isEmpty(fileName)) {
            return R.drawable.ic_file_etc;
        }

        String extension = MediaUtil.getFileExtension(fileName).toLowerCase();
        String mimeType = MediaUtil.getMimeTypeFromExtension(extension);
        // The MIME type is split on / into type and subtype, e.g. image/jpeg gives image and jpeg,
        // and the type image alone is enough to choose the image icon.
        String typeName = (mimeType == null) ? "" : mimeType.split("/")[0];
        String subTypeName = (mimeType == null) ? "" : mimeType.split("/")[1];

        FileTypeIcon typeIcon = findTypeIcon(typeName);
        if (typeIcon != null) {
            return typeIcon.getIconRes();
        }

        FileSubTypeIcon subTypeIcon = findSubTypeIcon(subTypeName);
        if (subTypeIcon != null) {
            return subTypeIcon.getIconRes();
        }

        FileExtensionIcon extensionIcon = findExtensionIcon(extension);
        if (extensionIcon != null) {
            return extensionIcon.getIconRes();
        }

        return R.drawable.ic_file_etc;
    }

    private static FileTypeIcon findTypeIcon(String typeName) {
        for (FileTypeIcon icon : FileTypeIcon.values()) {
            if (icon.getTypeName().equals(typeName)) {
                return icon;
            }
        }

        return null;
    }

    private static FileSubTypeIcon findSubTypeIcon(String subTypeName) {
        // The Google subtype is matched as a prefix, so any subtype beginning with
        // vnd.google-apps, such as vnd.google-apps.document, gets the shared Google icon, while
        // the raw subtype must match exactly.
        if (subTypeName.startsWith(FileSubTypeIcon.G_Etc.getSubTypeName())) {
            return FileSubTypeIcon.G_Etc;
        }

        if (FileSubTypeIcon.Raw.getSubTypeName().equals(subTypeName)) {
            return FileSubTypeIcon.Raw;
        }

        return null;
    }

    /**
     * Scans constants in declaration order and returns the first whose list contains the
     * extension; the extension must already be lowercase, as getFileIconRes provides.
     */
    private static FileExtensionIcon findExtensionIcon(String extension) {
        for (FileExtensionIcon icon : FileExtensionIcon.values()) {
            if (icon.getExtensions().contains(extension)) {
                return icon;
            }
        }

        return null;
    }

    /**
     * Reuses the drawables of the matching extension entries, so an image, audio or video file
     * shows the same icon whether it is recognized by MIME type or by extension.
     */
    public enum FileTypeIcon {
        Image(FileExtensionIcon.Image.getIconRes(), "image"),
        Audio(FileExtensionIcon.Audio.getIconRes(), "audio"),
        Video(FileExtensionIcon.Video.getIconRes(), "video");

        private final int iconRes;
        private final String typeName;

        public int getIconRes() {
            return iconRes;
        }

        public String getTypeName() {
            return typeName;
        }

        FileTypeIcon(int iconRes, String typeName) {
            this.iconRes = iconRes;
            this.typeName = typeName;
        }
    }
    public enum FileSubTypeIcon {
        G_Etc(R.drawable.ic_file_google_etc, "vnd.google-apps"),
        Raw(R.drawable.ic_file_raw, "x-ufraw");

        private final int iconRes;
        private final String subTypeName;

        public int getIconRes() {
            return iconRes;
        }

        public String getSubTypeName() {
            return subTypeName;
        }

        FileSubTypeIcon(int iconRes, String subTypeName) {
            this.iconRes = iconRes;
            this.subTypeName = subTypeName;
        }
    }
    public enum FileExtensionIcon {
        Image(R.drawable.ic_file_image, "bmp", "eps", "gif", "jpg", "jpeg", "png", "tiff", "tif", "svg"),
        Text(R.drawable.ic_file_txt, "txt"),
        Code(R.drawable.ic_file_markup, "html", "htm", "css", "php", "c", "cpp", "h", "hpp", "js", "kt", "java", "mm", "m", "swift", "json"),
        Pdf(R.drawable.ic_file_pdf, "pdf"),
        Word(R.drawable.ic_file_word, "doc", "docx"),
        Excel(R.drawable.ic_file_excel, "xls", "xlsx", "csv", "rtf"),
        PowerPoint(R.drawable.ic_file_presentation, "ppt", "pptx"),
        Hwp(R.drawable.ic_file_hwp, "hwp"),
        Xps(R.drawable.ic_file_xps, "xps"),
        Psd(R.drawable.ic_file_psd, "psd"),
        Ai(R.drawable.ic_file_ai, "ai"),
        Zip(R.drawable.ic_file_zip, "zip", "rar", "tar", "gzip"),
        Apk(R.drawable.ic_file_apk, "apk"),
        Audio(R.drawable.ic_file_audio, "aac", "flac", "m4a", "mp3", "oga", "wav", "wma"),
        Video(R.drawable.ic_file_video, "3gp", "3gpp", "3gpp2", "avi", "dv", "flv", "m2t", "m4v", "mkv", "mov", "mp4", "mpeg", "mpg", "mts", "ts", "vob", "wmv"),
        G_Doc(R.drawable.ic_file_gdoc, "gdoc"),
        G_Sheet(R.drawable.ic_file_gsheet, "gsheets"),
        G_Slide(R.drawable.ic_file_gslides, "gslides"),
        Keynote(R.drawable.ic_file_keynote, "keynote"),
        Page(R.drawable.ic_file_pages, "pages"),
        Numbers(R.drawable.ic_file_number, "numbers");

        private final int iconRes;
        private final List<String> extensions;

        public int getIconRes() {
            return iconRes;
        }

        public List<String> getExtensions() {
            return extensions;
        }

        FileExtensionIcon(int iconRes, String... extensions) {
            this.iconRes = iconRes;
            // Arrays.asList gives a fixed-size list backed by the varargs array, and getExtensions
            // hands it out directly.
            this.extensions = Arrays.asList(extensions);
        }
    }
}
