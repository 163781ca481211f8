/*
 * Timing measurements, each with a category, a variable name and a label, sent by the tracker as
 * speed events. Each constant starts as FirstRun, and its category is mutable process-wide state:
 * after the first speed event for a constant is sent, the tracker switches it to ReRun.
 */
package com.dorvitro.messenger.analytics;

public enum Speed {
    Splash(Category.FirstRun, "스플래시", "전체"),
    ChannelList(Category.FirstRun, "채널목록", "전체"),
    ChannelListDB(Category.FirstRun, "채널목록-DB", "구간"),
    ChannelListAPIMeFavorites(Category.FirstRun, "채널목록-MeFavoritesAPI", "구간"),
    ChannelListAPIMembersFetch(Category.FirstRun, "채널목록-MembersFetchAPI", "구간"),
    Channel(Category.FirstRun, "채널", "전체"),
    ChannelDB(Category.FirstRun, "채널-DB", "구간"),
    ChannelAPILogs(Category.FirstRun, "채널-LogsAPI", "구간"),
    ChannelAPIChannel(Category.FirstRun, "채널-ChannelAPI", "구간"),
    ChannelAPIMeFavorites(Category.FirstRun, "채널-MeFavoritesAPI", "구간"),
    ChannelAPIMembersFetch(Category.FirstRun, "채널-MembersFetchAPI", "구간"),
    LaunchingCheck(Category.FirstRun, "런칭체크", "전체"),
    SessionCheck(Category.FirstRun, "세션체크", "전체"),
    ;

    /**
     * Not final, so it can be switched by setCategory.
     */
    private Category category;
    private final String variable;
    private final String label;

    Speed(Category category, String variable, String label) {
        this.category = category;
        this.variable = variable;
        this.label = label;
    }

    public String getCategory() {
        return category.toString();
    }

    public String getVariable() {
        return variable;
    }

    public String getLabel() {
        return label;
    }

    /* package */ void setCategory(Category category) {
        this.category = category;
    }
}
