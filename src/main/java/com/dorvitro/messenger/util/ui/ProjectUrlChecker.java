/*
 * Extracts ids from a project post URL on a dorvitro.com subdomain. A checker holds one URL, and
 * parseFullUrl or parseShortUrl tries three URL shapes in order. On the first match it stores the
 * captured ids in the fields and returns true. Fields stay null until a parse succeeds, and a
 * failed parse changes none of them.
 */
package com.dorvitro.messenger.util.ui;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProjectUrlChecker {

    @Override
    public String toString() {
        return "DorvitroProjectURLPatternChecker(url=" + this.getUrl() + ", projectCode=" + this.getProjectCode() + ", postNumber=" + this.getPostNumber() + ", postId=" + this.getPostId() + ", commentId=" + this.getCommentId() + ")";
    }

    /**
     * The URL is set once. The parse methods fill the fields below, each setting only the ids its
     * matching pattern captures.
     */
    private final String url;
    private String projectCode;
    private String postNumber;
    private String postId;
    private String commentId;

    public String getUrl() {
        return url;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public String getPostNumber() {
        return postNumber;
    }

    public String getPostId() {
        return postId;
    }

    public String getCommentId() {
        return commentId;
    }

    public ProjectUrlChecker(String url) {
        this.url = url;
    }

    /**
     * Parses a post URL that ends with a comment id.
     */
    public boolean parseFullUrl() {
        // Groups 1 to 3 are the scheme, the text before ".dorvitro.com/" and the fixed path, so
        // the ids start at group 4. The optional tail allows a query string after the ids.
        String posfix = "\\.dorvitro\\.com\\/";
        String prefix = "(https?:\\/\\/)(.+)";
        String full = "(\\?(.+))?$";

        String projectWithTag = prefix + "(" + posfix + "project/projects/)([^\\/]+)\\/([0-9]+)\\/([0-9]+)" + full;

        Pattern projectPatternWithTag = Pattern.compile("^" + projectWithTag);
        Pattern postPatternWithTag = Pattern.compile("^" + prefix + "(" + posfix + "project/posts/)([0-9]+)\\/([0-9]+)" + full);
        Pattern projectPattern = Pattern.compile("^" + prefix + "(" + posfix + "project/)([0-9]+)\\/([0-9]+)\\/([0-9]+)" + full);

        Matcher mProjectWithTag = projectPatternWithTag.matcher(this.url);
        if (mProjectWithTag.find()) {
            this.projectCode = mProjectWithTag.group(4);
            this.postNumber = mProjectWithTag.group(5);
            this.commentId = mProjectWithTag.group(6);
            return true;
        }

        Matcher mPostWithTag = postPatternWithTag.matcher(this.url);
        if (mPostWithTag.find()) {
            this.postId = mPostWithTag.group(4);
            this.commentId = mPostWithTag.group(5);
            return true;
        }

        Matcher mProject = projectPattern.matcher(this.url);
        // In "project/7/8/9" the first number (group 4) is not kept; postId is "8" and commentId
        // is "9".
        if (mProject.find()) {
            this.postId = mProject.group(5);
            this.commentId = mProject.group(6);
            return true;
        }

        return false;
    }


    /**
     * Parses a post URL without a comment id.
     */
    public boolean parseShortUrl() {
        String posfix = "\\.dorvitro\\.com\\/";
        String prefix = "(https?:\\/\\/)(.+)";
        String full = "(\\?(.+))?$";

        String projectWithTag = prefix + "(" + posfix + "project/projects/)([^\\/]+)\\/([0-9]+)" + full;

        Pattern projectPatternWithTag = Pattern.compile("^" + projectWithTag);
        Pattern postPatternWithTag = Pattern.compile("^" + prefix + "(" + posfix + "project/posts/)([0-9]+)" + full);
        Pattern projectPattern = Pattern.compile("^" + prefix + "(" + posfix + "project/)([0-9]+)\\/([0-9]+)" + full);

        // These are the same shapes as in parseFullUrl without the trailing comment id, so a URL
        // with a comment id after the post number matches none of them.
        Matcher mProjectWithTag = projectPatternWithTag.matcher(this.url);
        if (mProjectWithTag.find()) {
            this.projectCode = mProjectWithTag.group(4);
            this.postNumber = mProjectWithTag.group(5);
            return true;
        }

        Matcher mPostWithTag = postPatternWithTag.matcher(this.url);
        if (mPostWithTag.find()) {
            this.postId = mPostWithTag.group(4);
            return true;
        }

        Matcher mProject = projectPattern.matcher(this.url);
        if (mProject.find()) {
            this.postId = mProject.group(5);
            return true;
        }

        return false;
    }
}
