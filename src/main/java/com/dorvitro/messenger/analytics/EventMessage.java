/*
 * Analytics events for sent messages and message features, under Category.Message. Chat type and
 * rich contents use actions shared by several constants that differ only by label. The rest carry
 * a null label and are told apart by their action.
 */
package com.dorvitro.messenger.analytics;

public enum EventMessage implements TrackingEvent {
    /**
     * Both chat-type constants use Action.MessageChatType, so the label string is the only thing
     * that separates direct chats from group chats.
     */
    MessageChatTypeDirect(Category.Message, Action.MessageChatType, "1:1"),
    MessageChatTypeGroup(Category.Message, Action.MessageChatType, "group"),

    /**
     * These six constants share Action.MessageRichContents. Each label is the fixed string
     * reported for that kind of formatting.
     */
    MessageRichContentsEmoji(Category.Message, Action.MessageRichContents, "emoji"),
    MessageRichContentsMention(Category.Message, Action.MessageRichContents, "mention"),
    MessageRichContentsEmphasis(Category.Message, Action.MessageRichContents, "inline codeblock"),
    MessageRichContentsLink(Category.Message, Action.MessageRichContents, "link"),
    MessageRichContentsNamedLink(Category.Message, Action.MessageRichContents, "named link"),
    MessageRichContentsCodeBlock(Category.Message, Action.MessageRichContents, "codeblock"),

    /**
     * From here on, labels are null and each constant has its own action.
     */
    MessagePlainText(Category.Message, Action.MessagePlainText, null),
    MessageEmoji(Category.Message, Action.MessageEmoji, null),
    MessageSticker(Category.Message, Action.MessageSticker, null),

    MessageFile(Category.Message, Action.MessageFile, null),
    MessageImage(Category.Message, Action.MessageImage, null),
    MessageVideo(Category.Message, Action.MessageVideo, null),

    MessageCommand(Category.Message, Action.MessageCommand, null),

    MessageEdit(Category.Message, Action.MessageEdit, null),
    MessageDelete(Category.Message, Action.MessageDelete, null),
    MessageSave(Category.Message, Action.MessageSave, null),

    MessageSearch(Category.Message, Action.MessageSearch, null),

    MessageMentionAggregation(Category.Message, Action.MessageMentionAggregation, null),
    MessageFileAggregation(Category.Message, Action.MessageFileAggregation, null),
    MessageLinkAggregation(Category.Message, Action.MessageLinkAggregation, null),
    ;

    private final Category category;
    private final Action action;
    private final String label;

    EventMessage(Category category, Action action, String label) {
        this.category = category;
        this.action = action;
        this.label = label;
    }

    @Override
    public String getCategory() {
        return category.toString();
    }

    @Override
    public String getAction() {
        return action.toString();
    }

    /**
     * Returns a fixed string for the chat-type and rich-contents constants and null for all
     * constants after them.
     */
    @Override
    public String getLabel() {
        return label;
    }
}
