/*
 * Builds the display text and markdown link that insert a mention of a member or of a whole
 * channel.
 */
package com.dorvitro.messenger.data;

import com.dorvitro.messenger.entity.Member;

import java.util.Locale;

import lombok.Getter;

public class Mention {
    public static final String MentionMark = "₪";
    @Getter
    private String url;
    @Getter
    private String name;
    @Getter
    private String myId;

    public Mention(String domain, Member m, String myId) {
        this.myId = myId;
        this.name = "@" + m.getName();
        this.url = String.format(Locale.getDefault(),
                "[@%s](dorvitro://%s/members/%s \"member\")", m.getName(), domain, m.getId());
    }

    public Mention(String domain, String channelId, String myId) {
        this.myId = myId;
        this.name = "@Channel";
        this.url = String.format(Locale.getDefault(),
                "[@Channel](dorvitro://%s/channels/%s \"channel\")", domain, channelId);
    }
}
