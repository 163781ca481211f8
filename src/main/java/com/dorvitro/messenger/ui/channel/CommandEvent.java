/*
 * Immutable holder for a command name plus a markdown and a raw form of a message; its fields are
 * public and final, and toString prints all three.
 */
package com.dorvitro.messenger.ui.channel;

public class CommandEvent {
    public final String commandName;
    public final String markdownMessage;
    public final String rawMessage;

    public CommandEvent(String commandName, String markdownMessage, String rawMessage) {
        this.commandName = commandName;
        this.markdownMessage = markdownMessage;
        this.rawMessage = rawMessage;
    }

    @Override
    public String toString() {
        return "DorvitroCommandEvent(" +
                "commandName=" + commandName +
                ", markdownMessage=" + markdownMessage +
                ", rawMessage=" + rawMessage + ")";
    }
}
