/*
 * Builds and queries the slash-command entries shown in a channel. App commands are flattened from
 * integration apps sorted by their order. System commands are rebuilt into a static map on each
 * getSystemCommandItems call, and findCommandItem reads that same map, so it finds nothing until
 * that call has run. The remaining helpers parse typed text: they match a command name, pull out
 * its argument, check argument length limits, prefill the input and choose an icon.
 */
package com.dorvitro.messenger.ui.channel.command;

import android.content.Context;
import android.text.TextUtils;

import com.dorvitro.entity.MemberRole;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.Command;
import com.dorvitro.messenger.data.IntegrationApp;
import com.dorvitro.messenger.data.command.CommandDataSource;
import com.dorvitro.messenger.data.view.CommandItem;
import com.dorvitro.messenger.entity.Attachment;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.entity.message.MessageType;
import com.dorvitro.messenger.util.common.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandItemUtils {

    /**
     * Holds the system commands by name; it is shared across all callers and is replaced wholesale
     * by each initSystemCommands call.
     */
    private static final Map<String, CommandItem> commandItemMap = new HashMap<>();

    public static List<CommandItem> buildCommandItems(List<IntegrationApp> apps, CommandDataSource commandDataSource) {
        // Sorts the caller's list in place. Because each app's commands are then appended
        // together, the output is grouped by app, which filterCommandsByPrefix depends on when it
        // marks the first command of each app.
        Collections.sort(apps, CommandItemUtils::compareByOrder);

        List<CommandItem> commandItems = new ArrayList<>();
        for (IntegrationApp app : apps) {
            for (Command command : app.getCommands()) {
                CommandItem commandItem = new CommandItem(app.getName(), app.getId(), app.getDescription(),
                        command.getId(), command.getName(), command.getParameterHint(), command.getDescription(),
                        commandDataSource.getIntegrationAppCustomIconUrl(app.getId()), false);
                commandItems.add(commandItem);
            }
        }

        return commandItems;
    }

    // Apps without an order are sorted last
    static int compareByOrder(IntegrationApp app, IntegrationApp other) {
        Integer order = app.getOrder();
        Integer otherOrder = other.getOrder();
        if (order == null && otherOrder == null) {
            return 0;
        }
        if (order == null) {
            return 1;
        }
        if (otherOrder == null) {
            return -1;
        }
        return Integer.compare(order, otherOrder);
    }

    public static List<CommandItem> getSystemCommandItems(Context context, boolean inviteAuth, boolean leaveAuth, MemberRole memberRole, boolean isDirect) {
        // Rebuilds the shared map first, so the lookups below reflect this call's role and channel
        // type.
        initSystemCommands(context, memberRole, isDirect);

        List<CommandItem> commandItems = new ArrayList<>();
        if (inviteAuth) {
            commandItems.add(commandItemMap.get("/topic"));
            commandItems.add(commandItemMap.get("/desc"));
            // These conditions mirror the removals in initSystemCommands, so none of these lookups
            // reach a key that was removed.
            if (!MemberRole.GEUST.equals(memberRole)) {
                commandItems.add(commandItemMap.get("/invite"));
            }
            commandItems.add(commandItemMap.get("/leave"));
        }

        if (!isDirect) {
            commandItems.add(commandItemMap.get("/task"));
            commandItems.add(commandItemMap.get("/mail"));
            commandItems.add(commandItemMap.get("/event"));
        }

        if (leaveAuth) {
            commandItems.add(commandItemMap.get("/leave"));
        }

        return commandItems;
    }

    private static void initSystemCommands(Context context, MemberRole memberRole, boolean isDirect) {
        String topicDesc = context.getString(R.string.command_system_topic_description);
        // The topic argument must be 1 to 30 characters; getCommandError checks these limits.
        CommandItem topicCommand = new CommandItem("Sample Messenger", "DORVITRO_SYSTEM_COMMAND_APP", topicDesc, "", "/topic", context.getString(R.string.command_system_topic_parameter), topicDesc, null, true);
        topicCommand.setMinLength(1);
        topicCommand.setMaxLength(30);

        String descDesc = context.getString(R.string.command_system_desc_description);
        CommandItem descCommand = new CommandItem("Sample Messenger", "DORVITRO_SYSTEM_COMMAND_APP", descDesc, "", "/desc", context.getString(R.string.command_system_desc_parameter), descDesc, null, true);
        // A minimum of 0 disables the lower check in getCommandError, so an empty description is
        // accepted, while more than 200 characters is rejected.
        descCommand.setMinLength(0);
        descCommand.setMaxLength(200);

        String inviteDesc = context.getString(R.string.command_system_invite_description);
        CommandItem inviteCommand = new CommandItem("Sample Messenger", "DORVITRO_SYSTEM_COMMAND_APP", inviteDesc, "", "/invite", context.getString(R.string.command_system_invite_parameter), inviteDesc, null, true);

        String leaveDesc = context.getString(R.string.command_system_leave_description);
        // Takes no parameter hint, since leave is built with null in that position.
        CommandItem leaveCommand = new CommandItem("Sample Messenger", "DORVITRO_SYSTEM_COMMAND_APP", leaveDesc, "", "/leave", null, leaveDesc, null, true);

        String taskDesc = context.getString(R.string.command_system_task_description);
        CommandItem taskCommand = new CommandItem("Sample Messenger", "DORVITRO_SYSTEM_COMMAND_APP", taskDesc, "", "/task", context.getString(R.string.command_system_task_parameter), taskDesc, null, true);

        String mailDesc = context.getString(R.string.command_system_mail_description);
        CommandItem mailCommand = new CommandItem("Sample Messenger", "DORVITRO_SYSTEM_COMMAND_APP", mailDesc, "", "/mail", context.getString(R.string.command_system_mail_parameter), mailDesc, null, true);

        String eventDesc = context.getString(R.string.command_system_event_description);
        CommandItem eventCommand = new CommandItem("Sample Messenger", "DORVITRO_SYSTEM_COMMAND_APP", eventDesc, "", "/event", context.getString(R.string.command_system_event_parameter), eventDesc, null, true);

        commandItemMap.clear();
        commandItemMap.put("/topic", topicCommand);
        commandItemMap.put("/desc", descCommand);
        commandItemMap.put("/invite", inviteCommand);
        commandItemMap.put("/leave", leaveCommand);
        commandItemMap.put("/task", taskCommand);
        commandItemMap.put("/mail", mailCommand);
        commandItemMap.put("/event", eventCommand);

        // Removal happens after all seven entries are put, so the map for a GEUST role or a direct
        // channel simply lacks those keys.
        if (MemberRole.GEUST.equals(memberRole)) {
            commandItemMap.remove("/invite");
        }

        if (isDirect) {
            commandItemMap.remove("/task");
            commandItemMap.remove("/mail");
            commandItemMap.remove("/event");
        }
    }

    public static CommandItem findCommandItem(List<CommandItem> commandItems, String commandText) {
        // An empty map means getSystemCommandItems has not run yet; the method then returns null
        // even if commandItems holds a match.
        if (StringUtils.isEmpty(commandText) || commandItemMap.isEmpty()) {
            return null;
        } else if (!commandText.startsWith("/")) {
            return null;
        }

        // Only the text before the first space is compared, so "/topic hello" looks up "/topic".
        String cmd = commandText.split(" ")[0];

        // System commands are searched first, so a system command wins over an app command with
        // the same name.
        for (CommandItem ci : commandItemMap.values()) {
            if (ci != null && ci.getName() != null) {
                if (ci.getName().equals(cmd)) {
                    return ci;
                }
            }
        }

        for (CommandItem ci : commandItems) {
            if (ci != null && ci.getName() != null) {
                if (ci.getName().equals(cmd)) {
                    return ci;
                }
            }
        }

        return null;
    }

    public static boolean hasCommand(List<CommandItem> commandItems, String commandText) {
        if (StringUtils.isEmpty(commandText)) {
            return false;
        } else if (!commandText.startsWith("/")) {
            return false;
        }

        // True only when a space is followed by at least one more character: "/topic x" has an
        // argument, while "/topic " does not.
        boolean hashArg = false;
        int spaceIdx = commandText.indexOf(" ");
        if (spaceIdx >= 0 && commandText.length() > spaceIdx + 1) {
            hashArg = true;
        }

        String cmd = commandText.split(" ")[0];

        for (CommandItem ci : commandItems) {
            // Without an argument a prefix is enough, so "/to" counts as "/topic"; with an
            // argument the name must match exactly, so "/to x" counts as nothing.
            if (!hashArg && ci.getName().startsWith(cmd)) {
                return true;
            } else if (ci.getName().equals(cmd)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isInviteCommand(List<CommandItem> commandItems, String commandText) {
        if (!hasCommand(commandItems, commandText)) {
            return false;
        }

        String cmd = commandText.split(" ")[0];

        // hasCommand may have passed on a prefix alone, so the exact, case-insensitive comparison
        // here keeps "/inv" from counting as invite.
        return "/invite".equalsIgnoreCase(cmd);
    }

    public static List<CommandItem> filterCommandsByPrefix(List<CommandItem> commandItems, String prefix) {
        List<CommandItem> filterItems = new ArrayList<>();
        String[] splited = prefix.split(" ");
        String cmd = splited[0];

        String prevAppId = "";
        for (CommandItem item : commandItems) {
            if (item.getName().startsWith(cmd)) {
                // Flags an item when its app differs from the previous match, so matches from apps
                // A, A, B get true, false, true. The flag is set on the caller's item objects
                // themselves.
                item.setFirstCommandInApp(!prevAppId.equals(item.getAppId()));
                prevAppId = item.getAppId();
                filterItems.add(item);
            }
        }

        return filterItems;
    }

    public static String buildCommandText(CommandItem executingCommandItem) {
        if (executingCommandItem == null) {
            return "";
        }

        if (StringUtils.isEmpty(executingCommandItem.getName())) {
            return "";
        }

        StringBuilder commandBuilder = new StringBuilder(executingCommandItem.getName());
        commandBuilder.append(" ");
        // These commands take a member or target, so the input is prefilled with "@": "/invite"
        // becomes "/invite @", while "/topic" becomes "/topic ".
        if (executingCommandItem.getName().equals("/invite")
           || executingCommandItem.getName().equals("/task")
           || executingCommandItem.getName().equals("/mail")
           || executingCommandItem.getName().equals("/event")) {
            commandBuilder.append("@");
        }

        return commandBuilder.toString();
    }

    public static String getCommandError(Context context, CommandItem commandItem, String input) {
        // The argument is everything after the first space, trimmed, so "/topic  Hi " gives "Hi",
        // of length 2.
        String argument = getArgument(input, 0);
        int argLength = argument == null ? 0 : argument.length();
        // A limit of 0 or less is not checked. Example: "/topic" with no argument has length 0,
        // below topic's minimum of 1, so the topic error is returned.
        if ((commandItem.getMinLength() > 0 && argLength < commandItem.getMinLength())
            || (commandItem.getMaxLength() > 0 && argLength > commandItem.getMaxLength())) {
            if (commandItem.getName().equals("/topic")) {
                return context.getString(R.string.command_system_topic_error);
            } else if (commandItem.getName().equals("/desc")) {
                // The description error message is formatted with the maximum length, 200 for the
                // system command.
                return context.getString(R.string.command_system_desc_error, commandItem.getMaxLength());
            }
        }

        // Also reached when a limit is broken by a command other than topic or desc, which has no
        // message here.
        return null;
    }

    public static String getArgument(String commandText, int position) {
        int startIdx = 0;
        int spaceIdx = 0;
        // Each pass finds the next space; the loop stops at the space numbered by position,
        // counting from 0.
        for (int loop=0; loop <= position; loop++) {
            spaceIdx = commandText.indexOf(" ", startIdx);
            if (loop == position) {
                break;
            }

            // Runs out of spaces before reaching position: no argument at that position.
            if (spaceIdx <= 0) {
                return "";
            }

            startIdx = spaceIdx + 1;
        }

        if (spaceIdx > 0) {
            // Returns everything after that space, not a single word. Example: "/a b c" at
            // position 0 gives "b c", and at position 1 gives "c".
            return commandText.substring(spaceIdx + 1).trim();
        } else {
            return "";
        }
    }

    public static int getCommandIconRes(String commandName) {
        // Names are compared ignoring case; any other command, including a null name, gets the
        // default icon.
        if ("/vote".equalsIgnoreCase(commandName)) {
            return R.drawable.ic_bot_vote;
        } else if ("/remind".equalsIgnoreCase(commandName)) {
            return R.drawable.ic_bot_remind;
        } else if ("/weather".equalsIgnoreCase(commandName)) {
            return R.drawable.ic_bot_weather;
        } else if ("/scrum".equalsIgnoreCase(commandName)) {
            return R.drawable.ic_bot_scrum;
        } else if ("/first".equalsIgnoreCase(commandName)) {
            return R.drawable.ic_bot_first;
        }

        return R.drawable.ic_command_default;
    }

    public static String getCommandAppId(Message message) {
        // Non-command messages have no command app, so null is returned.
        if (message.getType() != MessageType.COMMAND) {
            return null;
        }
        List<Attachment> attachments = message.getAttachments();
        if (attachments == null || attachments.isEmpty()) {
            return message.getSenderId();
        }
        // The first attachment with a non-empty app id wins; if none has one, the sender id is
        // used, as it is when there are no attachments.
        for (Attachment attachment : attachments) {
            if (!TextUtils.isEmpty(attachment.getAppId())) {
                return attachment.getAppId();
            }
        }

        return message.getSenderId();
    }
}
