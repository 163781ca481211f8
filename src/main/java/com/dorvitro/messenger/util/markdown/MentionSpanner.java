/*
 * Turns message markdown into styled Spannable text and turns edited text back into markdown.
 * Rendering runs ordered regex passes over one SpannableStringBuilder: the three mention forms
 * become MentionSpan images (member forms also get a click span), custom-scheme and web links
 * become URLSpans, bare URLs are auto-linked, and inline code gets colors. Other methods strip
 * markup to plain text, count or extract matches, find the '@' query being typed, insert a
 * MentionSpan into an editor, and serialize spans back to their url markup. The static
 * accountManager supplies the current member id, so init must be called before renderMentions,
 * renderHtmlMentions, renderMentionSpans or insertMention.
 */
package com.dorvitro.messenger.util.markdown;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.Mention;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.ui.profile.ProfileActivity;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.system.ResourceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MentionSpanner {

    /**
     * Null until init runs; the four methods that read it throw NullPointerException before that.
     */
    private static LoginRepository accountManager;

    public static void init(LoginRepository accountManager) {
        MentionSpanner.accountManager = accountManager;
    }

    /**
     * Used only by extractMentionIds: group 1 is the label, group 2 the optional url, group 3 the
     * path word after the domain, group 4 the numeric id, group 5 the quoted title word.
     */
    private static final Pattern mentionLinkPattern =
            Pattern.compile("\\[([a-zA-Z0-9@\\(\\)\\-\\\\\\(\\\\\\)\\\\\\-\\.~\\u3131-\\u314E\\u314F-\\u3163\\uAC00-\\uD7A3\\u3040-\\u309F\\u30A0-\\u30FF\\u3400-\\u4DB5\\u4E00-\\u9FCC]+\\/[0-9]+\\s.*?|@.*?)\\]\\((dorvitro:\\/\\/\\d+?\\/([\\w-]+)\\/(\\d+))?(?:\\s(?:quot;|\")(\\w+)?(?:quot;|\"))?\\)");
    /**
     * Group 4 is '@' plus the following non-space text; the '@' must open the input or follow
     * whitespace and must not be followed by a second '@'.
     */
    private static final Pattern atMentionPattern = Pattern.compile("((^)|(\\s))(@(?!@)([^\\s]+)?)");
    /**
     * DOTALL lets a block span lines; group 1 is the content, and one newline after each fence is
     * consumed with it.
     */
    private static final Pattern codeBlockPattern = Pattern.compile("(?:`){3}(?:\\n)?(.*?)(?:`){3}(?:\\n)?", Pattern.DOTALL);
    private static final Pattern memberMentionPattern = Pattern.compile("\\[@((?:(?!dorvitro:\\/\\/).)+)\\]\\((dorvitro:\\/\\/\\d+\\/\\S+/\\d*)\\s\"(\\S*)\"\\)", Pattern.DOTALL);
    /**
     * Same shape with '@' before the bracket, but the part after the scheme only needs to be
     * non-space.
     */
    private static final Pattern atMentionLinkPattern = Pattern.compile("@\\[((?:(?!dorvitro:\\/\\/).)+)\\]\\((dorvitro:\\/\\/\\S+\\/\\S+/\\d*)\\s\"(\\S*)\"\\)", Pattern.DOTALL);
    /**
     * Like the member form but with no quoted title, so the whole link is one non-space run.
     */
    private static final Pattern groupMentionPattern = Pattern.compile("\\[@((?:(?!dorvitro:\\/\\/).)+)\\]\\(dorvitro:\\/\\/\\S+\\)", Pattern.DOTALL);
    /**
     * Inside the class '|' is literal, so a label with '@', '|', brackets or parentheses does not
     * match.
     */
    private static final Pattern dorvitroLinkPattern = Pattern.compile("\\[([^@|\\[|\\]|\\(|\\)]+)\\]\\((dorvitro:\\/\\/\\d+\\/\\S+/\\d+)\\s\"(\\S*)\"\\)", Pattern.DOTALL);
    private static final Pattern webLinkPattern = Pattern.compile("\\[([^\\[|\\]|\\(|\\)]+)\\]\\((((file|gopher|news|nntp|telnet|https?|ftps?|sftp):\\/\\/|www\\.)\\S+)\\)", Pattern.DOTALL);
    private static final Pattern inlineCodePattern = Pattern.compile("(?:`){1}(.*?)(?:`){1}", Pattern.DOTALL);
    /**
     * Requires whitespace after the url, so only links followed by a title count as mentions.
     */
    private static final Pattern mentionDetectPattern = Pattern.compile("dorvitro:\\/\\/\\d+\\/\\S+/\\d*\\s", Pattern.DOTALL);
    /**
     * A match runs up to the next whitespace, so trailing punctuation becomes part of the url.
     */
    private static final Pattern barePattern  = Pattern.compile("(((file|gopher|news|nntp|telnet|https?|ftps?|sftp):\\/\\/|www\\.)\\S+)", Pattern.DOTALL);

    /**
     * Appends alternating text and code chunks to blocks and records each code chunk's index in
     * codeIndices. For "a\n```x```b" the text "a\n" loses its newline, giving blocks ["a", "x",
     * "b"] and codeIndices [1].
     */
    public static void splitCodeBlocks(String markdown, List<String> blocks, List<Integer> codeIndices) {
        Matcher codeMatcher = codeBlockPattern.matcher(markdown);
        int lastEndIndex = 0;
        while (codeMatcher.find()) {
            CharSequence temp = markdown.subSequence(lastEndIndex, codeMatcher.start());
            String textPart = temp.toString();
            // Empty text between adjacent blocks is skipped, so code indices need not alternate.
            if (StringUtils.isNotEmpty(textPart)) {
                // Only one trailing newline is removed, the one right before the opening fence.
                if (textPart.charAt(textPart.length() - 1) == '\n') {
                    textPart = textPart.substring(0, textPart.length() - 1);
                }
                blocks.add(textPart);
            }
            String codePart = codeMatcher.group(1);
            codeIndices.add(blocks.size());
            blocks.add(codePart);
            lastEndIndex = codeMatcher.end();
        }
        if (lastEndIndex < markdown.length()) {
            blocks.add(markdown.substring(lastEndIndex));
        }
        // Guarantees callers at least one block, even for an empty input.
        if (blocks.isEmpty()) {
            blocks.add("");
        }
    }

    /**
     * Uses the logged-in member's id, so that member's own mentions render as SELECT_ME.
     */
    public static Spannable renderMentions(Context context, String markdown, float textSize) {
        String memberId = accountManager.getMemberId();
        return renderMentionsInternal(context, memberId, markdown, textSize, false);
    }

    public static Spannable renderMentionsFor(Context context, String memberId, String markdown, float textSize) {
        return renderMentionsInternal(context, memberId, markdown, textSize, false);
    }

    public static Spannable renderHtmlMentions(Context context, String html, float textSize) {
        String memberId = accountManager.getMemberId();
        return renderMentionsInternal(context, memberId, html, textSize, true);
    }

    private static Spannable renderMentionsInternal(
            Context context,
            String memberId,
            String raw,
            float textSize,
            boolean supportHtml) {

        // A null context or input yields empty text rather than an exception.
        if (context == null || raw == null) {
            return new SpannableString("");
        }
        CharSequence parsed = supportHtml ? ResourceUtils.fromHtml(raw.replaceAll("\n", "<br/>")) : raw;
        SpannableStringBuilder markdown = new SpannableStringBuilder(parsed);
        Matcher matcher = memberMentionPattern.matcher(markdown.toString());
        // offset: how much shorter the builder has become through earlier replacements
        int offset = 0;
        // [@${displayName}](dorvitro://${domainId}/members/${memberId} "notification")
        while (matcher.find()) {
            MatchResult mr = matcher.toMatchResult();
            String url = mr.group();
            MentionType type = resolveMentionType(memberId, url);
            // Index 2 skips "[@", so "[@Al](...)" becomes "@Al" once the '@' is put back.
            String name = "@" + url.substring(2, url.indexOf("]("));
            CharSequence renderEnabledName = supportHtml ? ResourceUtils.fromHtml(name) : name;
            SpannableString span = new SpannableString(renderEnabledName);
            // The image span and the click span cover the same range, so tapping the image reaches
            // the click span.
            span.setSpan(new MentionSpan(context, renderEnabledName.toString(), type, url, textSize), 0, renderEnabledName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(createMentionClickSpan(context, mr.group(2), renderEnabledName.toString()), 0, renderEnabledName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            markdown.replace(mr.start() - offset, mr.end() - offset, span);
            // With HTML support the decoded label can be shorter than the raw name, so the shift
            // uses the rendered length.
            offset += url.length() - renderEnabledName.length();
        }

        // A new snapshot now includes earlier replacements, which is why offset restarts at 0.
        matcher = atMentionLinkPattern.matcher(markdown.toString());
        offset = 0;
        // @[${displayName}](dorvitro://${domainId}/members/${memberId} "notification")
        while (matcher.find()) {
            MatchResult mr = matcher.toMatchResult();
            String url = mr.group();
            MentionType type = resolveMentionType(memberId, url);
            // Index 2 skips "@[", so "@[Al](...)" also renders as "@Al".
            String name = "@" + url.substring(2, url.indexOf("]("));
            CharSequence renderEnabledName = supportHtml ? ResourceUtils.fromHtml(name) : name;
            SpannableString span = new SpannableString(renderEnabledName);
            span.setSpan(new MentionSpan(context, renderEnabledName.toString(), type, url, textSize), 0, renderEnabledName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(createMentionClickSpan(context, mr.group(2), renderEnabledName.toString()), 0, renderEnabledName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            markdown.replace(mr.start() - offset, mr.end() - offset, span);
            offset += url.length() - renderEnabledName.length();
        }

        matcher = groupMentionPattern.matcher(markdown.toString());
        offset = 0;
        // [@${name}](dorvitro://...)
        while (matcher.find()) {
            MatchResult mr = matcher.toMatchResult();
            String url = mr.group();
            // Group mentions get no click span, so tapping them does nothing.
            MentionType type = MentionType.GROUP;
            String name = "@" + url.substring(2, url.indexOf("]("));
            CharSequence renderEnabledName = supportHtml ? ResourceUtils.fromHtml(name) : name;
            SpannableString span = new SpannableString(renderEnabledName);
            span.setSpan(new MentionSpan(context, renderEnabledName.toString(), type, url, textSize), 0, renderEnabledName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            markdown.replace(mr.start() - offset, mr.end() - offset, span);
            offset += url.length() - renderEnabledName.length();
        }

        matcher = dorvitroLinkPattern.matcher(markdown.toString());
        offset = 0;
        // [${displayName}](dorvitro://${domainId}/${path}/${id} "${title}")
        while (matcher.find()) {
            MatchResult mr = matcher.toMatchResult();
            String url = mr.group();
            // Only the label and the url are kept; the title in quotes is dropped.
            String name = mr.group(1);
            CharSequence renderEnabledName = supportHtml ? ResourceUtils.fromHtml(name) : name;
            String link = mr.group(2);
            SpannableString span = new SpannableString(renderEnabledName);
            span.setSpan(new URLSpan(link), 0, renderEnabledName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            markdown.replace(mr.start() - offset, mr.end() - offset, span);
            offset += url.length() - renderEnabledName.length();
        }

        matcher = webLinkPattern.matcher(markdown.toString());
        offset = 0;
        // [${displayName}](https://...)
        while (matcher.find()) {
            MatchResult mr = matcher.toMatchResult();
            String url = mr.group();
            String name = mr.group(1);
            CharSequence renderEnabledName = supportHtml ? ResourceUtils.fromHtml(name) : name;
            String link = mr.group(2);
            if (link.startsWith("www.")) {
                link = "http://" + link;
            }
            URLSpan urlSpan = new URLSpan(link);
            SpannableString span = new SpannableString(renderEnabledName);
            span.setSpan(urlSpan, 0, renderEnabledName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            markdown.replace(mr.start() - offset, mr.end() - offset, span);
            offset += url.length() - renderEnabledName.length();
        }

        // Auto-link bare URLs
        matcher = barePattern.matcher(markdown);
        // Matches the builder directly without an offset; each replacement has the same text as
        // the match, so later positions do not move.
        while (matcher.find()) {
            MatchResult mr = matcher.toMatchResult();
            String url = mr.group(1);
            SpannableString span = new SpannableString(url);
            String link = url;
            if (link.startsWith("www.")) {
                link = "http://" + link;
            }
            span.setSpan(new URLSpan(link), 0, url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            markdown.replace(mr.start(), mr.end(), span);
        }

        // Runs after the link passes, so backticks inside link labels are already gone from those
        // labels.
        matcher = inlineCodePattern.matcher(markdown.toString());
        offset = 0;
        while (matcher.find()) {
            MatchResult mr = matcher.toMatchResult();
            String url = mr.group();
            String name = mr.group(1);
            SpannableString span = new SpannableString(name);
            span.setSpan(new BackgroundColorSpan(ContextCompat.getColor(context, R.color.inline_code_background_color)), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.inline_code_color)), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            markdown.replace(mr.start() - offset, mr.end() - offset, span);
            // Each match loses its two backticks, e.g. "`x`" becomes "x" and offset grows by 2.
            offset += url.length() - name.length();
        }
        return markdown;
    }

    /**
     * Runs only the three mention passes, always HTML-decoding the label but not the surrounding
     * text.
     */
    public static Spannable renderMentionSpans(
            Context context,
            String text,
            float textSize) {

        if (context == null || text == null) {
            return new SpannableString("");
        }
        String memberId = accountManager.getMemberId();
        SpannableStringBuilder markdown = new SpannableStringBuilder(text);
        Matcher matcher = memberMentionPattern.matcher(markdown.toString());
        int offset = 0;
        // [@${displayName}](dorvitro://${domainId}/members/${memberId} "notification")
        while (matcher.find()) {
            MatchResult mr = matcher.toMatchResult();
            String url = mr.group();
            MentionType type = resolveMentionType(memberId, url);
            CharSequence renderEnabledName = ResourceUtils.fromHtml("@" + url.substring(2, url.indexOf("](")));
            SpannableString span = new SpannableString(renderEnabledName);
            span.setSpan(new MentionSpan(context, renderEnabledName.toString(), type, url, textSize), 0, renderEnabledName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(createMentionClickSpan(context, mr.group(2), renderEnabledName.toString()), 0, renderEnabledName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            markdown.replace(mr.start() - offset, mr.end() - offset, span);
            offset += url.length() - renderEnabledName.length();
        }

        matcher = atMentionLinkPattern.matcher(markdown.toString());
        offset = 0;
        // @[${displayName}](dorvitro://${domainId}/members/${memberId} "notification")
        while (matcher.find()) {
            MatchResult mr = matcher.toMatchResult();
            String url = mr.group();
            MentionType type = resolveMentionType(memberId, url);
            CharSequence renderEnabledName = ResourceUtils.fromHtml("@" + url.substring(2, url.indexOf("](")));
            SpannableString span = new SpannableString(renderEnabledName);
            span.setSpan(new MentionSpan(context, renderEnabledName.toString(), type, url, textSize), 0, renderEnabledName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(createMentionClickSpan(context, mr.group(2), renderEnabledName.toString()), 0, renderEnabledName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            markdown.replace(mr.start() - offset, mr.end() - offset, span);
            offset += url.length() - renderEnabledName.length();
        }

        matcher = groupMentionPattern.matcher(markdown.toString());
        offset = 0;
        // [@${name}](dorvitro://...)
        while (matcher.find()) {
            MatchResult mr = matcher.toMatchResult();
            String url = mr.group();
            MentionType type = MentionType.GROUP;
            CharSequence renderEnabledName = ResourceUtils.fromHtml("@" + url.substring(2, url.indexOf("](")));
            SpannableString span = new SpannableString(renderEnabledName);
            span.setSpan(new MentionSpan(context, renderEnabledName.toString(), type, url, textSize), 0, renderEnabledName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            markdown.replace(mr.start() - offset, mr.end() - offset, span);
            offset += url.length() - renderEnabledName.length();
        }

        return markdown;
    }

    /**
     * Links bare URLs in arbitrary text.
     * Unlike renderMentions, this does not require markdown link syntax.
     */
    public static Spannable linkifyUrls(String text) {
        // Like the bare-URL pass above, each replacement keeps the matched text, so match
        // positions stay valid.
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        Matcher matcher = barePattern.matcher(spannable);
        while (matcher.find()) {
            MatchResult mr = matcher.toMatchResult();
            String url = mr.group(1);
            SpannableString span = new SpannableString(url);
            String link = url;
            if (link.startsWith("www.")) {
                link = "http://" + link;
            }
            span.setSpan(new URLSpan(link), 0, url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.replace(mr.start(), mr.end(), span);
        }
        return spannable;
    }

    /**
     * Strips the link part of mention markup, keeping "@" followed by the
     * shown name.
     */
    public static String stripMentionMarkup(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder(text);
        // [@Name](url "notification")
        Matcher matcher = memberMentionPattern.matcher(sb.toString());
        int offset = 0;
        while (matcher.find()) {
            MatchResult mr = matcher.toMatchResult();
            String match = mr.group();
            // Index 1 keeps the '@' inside the brackets, so "[@Al](...)" becomes "@Al".
            String name = match.substring(1, match.indexOf("]("));
            sb.replace(mr.start() - offset, mr.end() - offset, name);
            offset += match.length() - name.length();
        }
        // @[Name](url "notification")
        matcher = atMentionLinkPattern.matcher(sb.toString());
        offset = 0;
        while (matcher.find()) {
            MatchResult mr = matcher.toMatchResult();
            String match = mr.group();
            // Index 2 skips "@[", and the '@' is prepended, so the result is also "@Al".
            String name = "@" + match.substring(2, match.indexOf("]("));
            sb.replace(mr.start() - offset, mr.end() - offset, name);
            offset += match.length() - name.length();
        }
        // [@ch](url)
        matcher = groupMentionPattern.matcher(sb.toString());
        offset = 0;
        while (matcher.find()) {
            MatchResult mr = matcher.toMatchResult();
            String match = mr.group();
            String name = match.substring(1, match.indexOf("]("));
            sb.replace(mr.start() - offset, mr.end() - offset, name);
            offset += match.length() - name.length();
        }
        return sb.toString();
    }

    /**
     * Strips inline code (`...`) markup, returning only the code text.
     */
    public static String stripInlineCodeMarkup(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder(text);
        Matcher matcher = inlineCodePattern.matcher(sb.toString());
        int offset = 0;
        while (matcher.find()) {
            MatchResult mr = matcher.toMatchResult();
            String match = mr.group();
            String content = mr.group(1);
            // "`a` and `b`" becomes "a and b", shifting the offset by 2 per match.
            sb.replace(mr.start() - offset, mr.end() - offset, content);
            offset += match.length() - content.length();
        }
        return sb.toString();
    }

    /**
     * Strips code block (```...```) markup, returning only the code content.
     */
    public static String stripCodeBlockMarkup(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder(text);
        Matcher matcher = codeBlockPattern.matcher(sb.toString());
        int offset = 0;
        while (matcher.find()) {
            MatchResult mr = matcher.toMatchResult();
            String match = mr.group();
            String content = mr.group(1);
            // The fences go away along with one newline after each, leaving only the content.
            sb.replace(mr.start() - offset, mr.end() - offset, content);
            offset += match.length() - content.length();
        }
        return sb.toString();
    }

    private static ClickableSpan createMentionClickSpan(Context context, String mentionUrl, String mentionName) {
        String lastPathSegment = lastPathSegment(mentionUrl);
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (!mentionName.equals("@Channel")) {
                    ProfileActivity.start(context, lastPathSegment);
                }
            }
        };
    }

    /**
     * Order matters: the own-id check runs before "channels" and "guest". The id is quoted so its
     * characters match literally, and the following \s stops id "42" from matching "421"; a null
     * id becomes the text "null".
     */
    public static MentionType resolveMentionType(String memberId, String url) {
        Matcher match = mentionDetectPattern.matcher(url);
        // Urls without a title, such as group links, fail the detect pattern and fall back to
        // NORMAL.
        if (!match.find()) {
            return MentionType.NORMAL;
        } else if (Pattern.compile("members/" + Pattern.quote(String.valueOf(memberId)) + "\\s").matcher(url).find()) {
            return MentionType.SELECT_ME;
        } else if (url.contains("channels")) {
            return MentionType.CHANNEL;
        } else if (url.contains("guest")) {
            return MentionType.GUEST;
        } else {
            return MentionType.NORMAL;
        }
    }

    /**
     * Returns "" when there is no slash and also when the url ends with one.
     */
    public static String lastPathSegment(String url) {
        int index = url.lastIndexOf('/');
        if (index < 0) {
            return "";
        } else {
            return url.substring(index + 1);
        }
    }

    public static List<String> extractMentionIds(String markdown) {
        List<String> mentionIds = new ArrayList<>();
        Matcher matcher = mentionLinkPattern.matcher(markdown);
        while (matcher.find()) {
            // Group 4 is null when a match has no url part, so the list can hold nulls.
            mentionIds.add(matcher.toMatchResult().group(4));
        }
        return mentionIds;
    }

    /** Counts mention spans in markdown (memberMention + atMentionLink). */
    public static int countMentions(String raw) {
        // Each pattern is counted in its own full scan, so the total is the sum of both scans.
        int count = 0;
        Matcher matcher = memberMentionPattern.matcher(raw);
        while (matcher.find()) count++;
        matcher = atMentionLinkPattern.matcher(raw);
        while (matcher.find()) count++;
        return count;
    }

    /** Counts inline code spans (`...`) in markdown. */
    public static int countInlineCode(String raw) {
        int count = 0;
        Matcher matcher = inlineCodePattern.matcher(raw);
        while (matcher.find()) count++;
        return count;
    }

    /** Counts bare URLs in markdown. */
    public static int countUrls(String raw) {
        int count = 0;
        // Also counts URLs inside markdown links, since the bare pattern does not exclude them.
        Matcher matcher = barePattern.matcher(raw);
        while (matcher.find()) count++;
        return count;
    }

    /**
     * Returns the length of the message with each mention span's name
     * replaced by its url.
     */
    public static int urlExpandedLength(CharSequence message) {
        if (message == null) return 0;
        SpannableStringBuilder builder = new SpannableStringBuilder(message);
        MentionSpan[] mentionSpans = builder.getSpans(0, builder.length(), MentionSpan.class);
        int expanded = builder.length();
        int nameTotal = 0;
        int urlTotal = 0;
        for (MentionSpan span : mentionSpans) {
            nameTotal += span.getName().length();
            urlTotal += span.getUrl().length();
        }
        expanded = expanded - nameTotal + urlTotal;
        return expanded;
    }

    public static String serializeMentions(CharSequence message) {
        if (message == null)
            return "";
        SpannableStringBuilder builder = new SpannableStringBuilder(message);
        MentionSpan[] mentionSpans = builder.getSpans(0, builder.length(), MentionSpan.class);
        List<MentionSpan> spans = Arrays.asList(mentionSpans);
        // Replacing the last span first keeps the earlier start and end positions, read from the
        // unchanged builder, valid in sb.
        Collections.sort(spans, (m1, m2) -> compareMentionPosition(builder, m1, m2));
        StringBuilder sb = new StringBuilder(builder);
        for (MentionSpan span : spans) {
            sb.replace(builder.getSpanStart(span), builder.getSpanEnd(span), span.getUrl());
        }
        return sb.toString();
    }

    private static int compareMentionPosition(SpannableStringBuilder sb, MentionSpan ms1, MentionSpan ms2) {
        int pos1 = sb.getSpanStart(ms1);
        int pos2 = sb.getSpanStart(ms2);
        // A later start sorts first, giving positions from last to first.
        return pos2 - pos1; // Sort in descending order
    }

    /**
     * Replaces the raw mention text (including '@') in the editor with a MentionSpan.
     */
    public static void insertMention(
            Context context,
            Editable editable,
            String channelName,
            String memberMentionText,
            int mentionStart,
            Member member,
            float textSize) {

        // Returns early only when both the editable and the typed text are empty.
        if (TextUtils.isEmpty(editable) && TextUtils.isEmpty(memberMentionText)) {
            return;
        }

        String accountId = accountManager.getMemberId();
        String tenantId = accountManager.getTenantId();

        // The member id "whole_channel" selects the channel constructor, built from the channel
        // name instead of the member.
        Mention mention = member.getId().equals("whole_channel")
                ? new Mention(tenantId, channelName, accountId)
                : new Mention(tenantId, member, accountId);

        MentionType type = resolveMentionType(mention.getMyId(), mention.getUrl());
        MentionSpan span = new MentionSpan(context, mention.getName(), type, mention.getUrl(), textSize);

        // The typed text, e.g. "@al" at 3 in "hi @al", is replaced by the name plus a space; the
        // span covers only the name, so text typed after the space does not join it.
        editable.replace(mentionStart, mentionStart + memberMentionText.length(), mention.getName() + " ");
        editable.setSpan(span, mentionStart, mentionStart + mention.getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static boolean containsMention(String markdown, String memberId) {
        if (markdown == null) return false;
        // A message starting with the channel mention counts for everyone without scanning.
        if (markdown.startsWith("[@Channel](dorvitro://")) return true;
        List<String> mentions = extractMentionIds(markdown);
        return mentions.contains(memberId) || mentions.contains("channel");
    }

    /**
     * Returns a pair of (query, startPosition) if cursor is in mention mode,
     * or null when not in mention mode.
     */
    public static Pair<String, Integer> findMentionQuery(CharSequence withoutSpan) {
        if (TextUtils.isEmpty(withoutSpan)) return null;
        // The cursor is the selection start; no selection or a cursor at 0 ends mention mode.
        int cursorPosition = Selection.getSelectionStart(withoutSpan);
        if (cursorPosition <= 0) return null;
        // Together the two tests pass whenever the character before the cursor is not a space.
        if (withoutSpan.charAt(cursorPosition - 1) == '@' ||
                withoutSpan.charAt(cursorPosition - 1) != ' ') {
            SpannableStringBuilder previousText = new SpannableStringBuilder(withoutSpan.subSequence(0, cursorPosition));
            // Start positions of existing MentionSpans let an '@' that already opens an inserted
            // mention be skipped.
            MentionSpan[] spans = previousText.getSpans(0, previousText.length(), MentionSpan.class);
            List<Integer> spanStartPositions = new ArrayList<>();
            for (MentionSpan span : spans) {
                spanStartPositions.add(previousText.getSpanStart(span));
            }
            Matcher matcher = atMentionPattern.matcher(previousText);
            while (matcher.find()) {
                // Index of the '@'; the full match may start one character earlier with the
                // whitespace, so its length reaches one past the '@' token.
                int startPosition = matcher.start(4);
                if (startPosition > cursorPosition) return null;
                // For "hi @al" with the cursor at 6, the '@' is at 3 and 6 <= 3 + 4, so ("@al", 3)
                // is returned with the '@' included.
                if (!spanStartPositions.contains(startPosition) &&
                        cursorPosition <= startPosition + matcher.group().length()) {
                    return new Pair<>(matcher.group(4), startPosition);
                }
            }
        }
        return null;
    }
}
