package com.dorvitro.messenger.util.ui;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * 두레이 드라이브 url 패턴을 인식해 드라이브 관련 id 값들을 추출하는 클래스
 */
public class DorvitroDriveUrlPatternChecker {

    @Getter
    @Builder(setterPrefix = "set")
    @ToString
    @EqualsAndHashCode
    public static class DriveData {
        /**
         * Fields stay null unless the matching pattern supplies them.
         */
        public final String driveId;
        public final String folderId;
        public final String fileId;
    }

    /**
     * public 메인 드라이브 - https://<tenant>.dorvitro.com/project/drive-files/[fileId]
     */
    private static final Pattern driveFilesPattern = Pattern.compile("^(https?:\\/\\/)(.+)(\\.dorvitro\\.com\\/project\\/drive-files\\/)([0-9]+)?$");

    /**
     * public 공유폴더 - https://<tenant>.dorvitro.com/drive/[driveId]/[folderId]
     * 공유폴더 최상단 - https://<tenant>.dorvitro.com/drive/[driveId]
     */
    private static final Pattern drivePattern = Pattern.compile("^(https?:\\/\\/)(.+)(\\.dorvitro\\.com\\/drive\\/)([0-9]+)(\\/([0-9]+))?$");

    /**
     * public 중요한 파일 - https://<tenant>.dorvitro.com/drive/important
     */
    private static final Pattern importantPattern = Pattern.compile("^(https?:\\/\\/)(.+)(\\.dorvitro\\.com\\/drive\\/)important");

    /**
     * 드라이브 파일 url로 부터 id 정보 파싱
     * @param url url
     * @return 파일인식 패턴 데이터, 일치하는 패턴이 없으면 null
     */
    public static DriveData parse(String url) {
        Matcher driveFilesMatcher = driveFilesPattern.matcher(url);
        Matcher driveMatcher = drivePattern.matcher(url);
        Matcher importantMatcher = importantPattern.matcher(url);

        // The id group is optional, so ".../drive-files/" with no id still matches and yields
        // all-null data.
        if (driveFilesMatcher.find()) {
            return DriveData.builder()
                    .setFileId(driveFilesMatcher.group(4))
                    .build();
        } else if (driveMatcher.find()) {
            return DriveData.builder()
                    .setDriveId(driveMatcher.group(4))
                    .setFolderId(driveMatcher.group(6))
                    .build();
        } else if (importantMatcher.find()) {
            // There is no end anchor here, so anything after "important" still matches. The
            // literal "important" is passed on as the driveId.
            return DriveData.builder()
                    .setDriveId("important")
                    .build();
        } else {
            return null;
        }
    }
}
