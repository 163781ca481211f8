/*
 * Parses a wiki page URL on a dorvitro.com subdomain into a WikiData value holding a wiki id, a
 * page id and an optional comment id. parseWikiUrl matches one pattern and feeds the captured ids
 * through WikiDataBuilder. WikiData itself is immutable and compares and hashes by its three
 * fields.
 */
package com.dorvitro.messenger.util.ui;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WikiUrlChecker {

    /**
     * Any field may be null; commentId is null whenever the URL has no comment segment.
     */
    public static class WikiData {
        public final String wikiId;
        public final String pageId;
        public final String commentId;

        WikiData(String wikiId, String pageId, String commentId) {
            this.wikiId = wikiId;
            this.pageId = pageId;
            this.commentId = commentId;
        }

        public static WikiDataBuilder builder() {
            return new WikiDataBuilder();
        }

        public String getWikiId() {
            return this.wikiId;
        }

        public String getPageId() {
            return this.pageId;
        }

        public String getCommentId() {
            return this.commentId;
        }

        /**
         * Fields are compared null-safely in the order wikiId, pageId, commentId, and two nulls
         * count as equal. equals also asks the other object's canEqual, so a subclass can refuse
         * equality with a plain WikiData by overriding it.
         */
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            } else if (!(o instanceof WikiData)) {
                return false;
            } else {
                WikiData other = (WikiData)o;
                if (!other.canEqual(this)) {
                    return false;
                } else {
                    Object this$wikiId = this.getWikiId();
                    Object other$wikiId = other.getWikiId();
                    if (this$wikiId == null) {
                        if (other$wikiId != null) {
                            return false;
                        }
                    } else if (!this$wikiId.equals(other$wikiId)) {
                        return false;
                    }

                    Object this$pageId = this.getPageId();
                    Object other$pageId = other.getPageId();
                    if (this$pageId == null) {
                        if (other$pageId != null) {
                            return false;
                        }
                    } else if (!this$pageId.equals(other$pageId)) {
                        return false;
                    }

                    Object this$commentId = this.getCommentId();
                    Object other$commentId = other.getCommentId();
                    if (this$commentId == null) {
                        if (other$commentId != null) {
                            return false;
                        }
                    } else if (!this$commentId.equals(other$commentId)) {
                        return false;
                    }

                    return true;
                }
            }
        }

        protected boolean canEqual(Object other) {
            return other instanceof WikiData;
        }

        /**
         * Starts at 1, and for each field multiplies by 59 and adds the field's hash, or 43 for
         * null; all-null data hashes to 357642. Equal objects get equal hashes because the same
         * fields are used as in equals.
         */
        public int hashCode() {
            byte result = 1;
            Object $wikiId = this.getWikiId();
            int result1 = result * 59 + ($wikiId == null ? 43 : $wikiId.hashCode());
            Object $pageId = this.getPageId();
            result1 = result1 * 59 + ($pageId == null ? 43 : $pageId.hashCode());
            Object $commentId = this.getCommentId();
            result1 = result1 * 59 + ($commentId == null ? 43 : $commentId.hashCode());
            return result1;
        }

        public String toString() {
            return "DorvitroWikiUrlPatternChecker.WikiData(wikiId=" + this.getWikiId() + ", pageId=" + this.getPageId() + ", commentId=" + this.getCommentId() + ")";
        }

        /**
         * Unset fields stay null, and each call to build makes a new WikiData.
         */
        public static class WikiDataBuilder {
            private String wikiId;
            private String pageId;
            private String commentId;

            WikiDataBuilder() {
            }

            public WikiDataBuilder setWikiId(String wikiId) {
                this.wikiId = wikiId;
                return this;
            }

            public WikiDataBuilder setPageId(String pageId) {
                this.pageId = pageId;
                return this;
            }

            public WikiDataBuilder setCommentId(String commentId) {
                this.commentId = commentId;
                return this;
            }

            public String toString() {
                return "DorvitroWikiUrlPatternChecker.WikiData.WikiDataBuilder(wikiId=" + this.wikiId + ", pageId=" + this.pageId + ", commentId=" + this.commentId + ")";
            }

            public WikiData build() {
                return new WikiData(this.wikiId, this.pageId, this.commentId);
            }
        }
    }

    /**
     * Group 4 is the wiki id, group 5 the page id, and group 7 the comment id inside the optional
     * "/digits" group 6. Nothing may follow the ids, so a query string or a trailing slash fails
     * the match.
     */
    private static final Pattern wikiPattern = Pattern.compile("^(https?:\\/\\/)(.+)(\\.dorvitro\\.com\\/wiki\\/)([0-9]+)\\/([0-9]+)(\\/([0-9]+))?$");

    public static WikiData parseWikiUrl(String url) {
        Matcher match = wikiPattern.matcher(url);
        if (!match.find()) {
            return null;
        } else {
            WikiData.WikiDataBuilder builder = WikiData.builder()
                    .setWikiId(match.group(4))
                    .setPageId(match.group(5));
            if (!TextUtils.isEmpty(match.group(7))) {
                builder.setCommentId(match.group(7));
            }

            return builder.build();
        }
    }
}
