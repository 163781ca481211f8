/*
 * Immutable value for one folder offered when attaching files: path, display name, file count and
 * a recent-change flag, with Lombok's @Data supplying getters, equals, hashCode and toString over
 * all four fields.
 */
package com.dorvitro.messenger.data.view;

import lombok.Data;

@Data
public class AttachFolder {
    private final String folderPath;
    private final String folderName;
    private final long fileCount;
    private final boolean isModifiedRecently;

    public AttachFolder(String folderPath, String folderName, long fileCount, boolean isModifiedRecently) {
        this.folderPath = folderPath;
        this.folderName = folderName;
        this.fileCount = fileCount;
        this.isModifiedRecently = isModifiedRecently;
    }
}
