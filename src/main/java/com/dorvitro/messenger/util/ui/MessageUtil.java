/*
 * Turns JSON message contents into the one-line texts shown in chat. getVoipCallMessage maps a
 * call signal to a label or a duration. getSystemMessage parses a channel system event with Gson,
 * formats its time as "a hh:mm", and hands the event's payload to the format helper for its type.
 * Each helper prefixes that time and a space, then fills a localized string with names read
 * through DataComponent's member and command repositories. Parse failures, missing payloads,
 * unlisted types and exceptions in a helper all end in an empty string.
 */
package com.dorvitro.messenger.util.ui;

import android.content.Context;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.data.websocket.message.ChannelSystemMessage;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.common.TimeUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtil {

    /**
     * Reads the "type" field of the JSON. A missing "type" or malformed JSON throws JSONException,
     * which is logged and yields an empty string; types not listed below also yield an empty
     * string.
     */
    public static String getVoipCallMessage(Context context, String content) {
        String voipType = "";
        try {
            JSONObject jsonObject = new JSONObject(content);
            String type = jsonObject.getString("type");
            if (type.equals("offer")) {
                // An offer without "voipType" counts as a voice call, and any value other than
                // "voice" counts as video.
                if (jsonObject.has("voipType")) {
                    if (jsonObject.getString("voipType").equals("voice")) voipType = context.getText(R.string.chat_viewholder_request_voip_voice).toString();
                    else                                                  voipType = context.getText(R.string.chat_viewholder_request_voip_video).toString();
                } else {
                    voipType = context.getText(R.string.chat_viewholder_request_voip_voice).toString();
                }
            } else if (type.equals("leave") || type.equals("close") || type.equals("error")) {
                long duration = 0L;
                // The duration defaults to 0 when absent, and 0 or a negative value shows the
                // call-ended text instead of a formatted duration.
                if (jsonObject.has("duration")) duration = jsonObject.getLong("duration");
                if (duration > 0L) voipType = TimeUtil.formatDuration(duration);
                else               voipType = context.getText(R.string.chat_viewholder_end_voip).toString();
            } else if (type.equals("decline") || type.equals("busy")) {
                voipType = context.getText(R.string.chat_viewholder_notresponse_voip).toString();
            } else if (type.equals("dismiss")) {
                voipType = context.getText(R.string.chat_viewholder_end_voip).toString();
            } else if (type.equals("timeout")) {
                voipType = context.getText(R.string.chat_viewholder_notresponse_voip).toString();
            }
        } catch (JSONException e) {
            BaseLog.w(e.getMessage() + " / " + content, e);
        }
        return voipType;
    }


    public static String getSystemMessage(Context context, Date createdAt, String content) {
        ChannelSystemMessage message;
        try {
            // Gson can also return null here, which the next check treats like an unsupported
            // message.
            message = new Gson().fromJson(content, ChannelSystemMessage.class);
        } catch (JsonParseException e) {
            BaseLog.e("MessageUtil", e);
            return "";
        }
        if (message == null || message.getType() == null) {
            BaseLog.w("MessageUtil", "Unsupported system message. message : " + content);
            return "";
        }

        String createdAtTime = "";
        if (createdAt != null) {
            // "a" is the AM/PM marker and "hh" the 12-hour hour, so 15:07 prints as "PM 03:07" in
            // an English locale. A null date leaves the prefix empty.
            createdAtTime = new SimpleDateFormat("a hh:mm", Locale.getDefault()).format(createdAt);
        }

        ChannelSystemMessage.Type type = message.getType();

        try {
            // Each branch checks that the payload object for its type was present in the JSON
            // before formatting, and returns an empty string otherwise.
            switch (type) {
                case CreateChannel:
                case ChangeChannelTitle:
                    if (message.getChannel() == null) {
                        return "";
                    }
                    return formatChannelMessage(context, createdAtTime, type, message.getChannel());

                case JoinMember:
                case LeaveMember:
                case InviteMember:
                case RemoveMember:
                    if (message.getMember() == null) {
                        return "";
                    }
                    return formatMemberMessage(context, createdAtTime, type, message.getMember());

                case Translate:
                    if (message.getTranslate() == null) {
                        return "";
                    }
                    return formatTranslateMessage(context, createdAtTime, message.getTranslate());

                case AddCommand:
                case RemoveCommand:
                    if (message.getCommand() == null) {
                        return "";
                    }
                    return formatCommandMessage(context, createdAtTime, type, message.getCommand());

                case ChangeChannelImage:
                    if (message.getChannelImageChange() == null) {
                        return "";
                    }
                    return formatChannelImageMessage(context, createdAtTime, type, message.getChannelImageChange());

                case TurnAdminOn:
                case TurnAdminOff:
                    if (message.getAdminModeChange() == null) {
                        return "";
                    }
                    return formatAdminModeMessage(context, createdAtTime, type, message.getAdminModeChange());

                case AddAdmin:
                case DeleteAdmin:
                    if (message.getChannelAdmin() == null) {
                        return "";
                    }
                    return formatChannelAdminMessage(context, createdAtTime, type, message.getChannelAdmin());

                case ArchiveChannel:
                case UnarchiveChannel:
                    if (message.getChannelArchive() == null) {
                        return "";
                    }
                    return formatArchiveMessage(context, createdAtTime, type, message.getChannelArchive());

                default:
                    return "";
            }
        } catch (NullPointerException nullPointerException) {
            BaseLog.e("MessageUtil", nullPointerException);
            return "";
        } catch (Exception e) {
            BaseLog.e("MessageUtil", e);
            return "";
        }
    }

    /**
     * Join and Invite share the invite text with host and members, Remove uses the kick text with
     * both, and Leave uses the host only.
     */
    private static String formatMemberMessage(Context context, String createdAtTime,
                                              ChannelSystemMessage.Type type, ChannelSystemMessage.Member message) {
        StringBuilder stringBuilder = new StringBuilder();
        String hostName = getMemberName(message.getHost());
        String members = "";
        // The repository resolves the whole id list at once. An unresolved member or a null name
        // adds a blank entry " , ", so its place in the list still shows.
        for (Member member : DataComponent.getMessengerMemberRepository().getMember(message.getMembers())) {
            if (member != null && member.getNameWithNickname() != null) {
                members += member.getNameWithNickname() + ", ";
            } else {
                members += " , ";
            }
        }

        //마지막 ", " 는 삭제
        int index = members.lastIndexOf(", ");
        // For names A and B the loop leaves "A, B, ", and cutting at the last ", " gives "A, B".
        // An empty list leaves "" with index -1, so nothing is cut.
        if (index != -1) {
            members = members.substring(0, index);
        }

        stringBuilder.append(createdAtTime);
        stringBuilder.append(" ");

        if (type.equals(ChannelSystemMessage.Type.InviteMember) || type.equals(ChannelSystemMessage.Type.JoinMember)) {
            stringBuilder.append(String.format(Locale.getDefault(), context.getString(R.string.system_message_invite), hostName, members));
        } else if (type.equals(ChannelSystemMessage.Type.RemoveMember)) {
            stringBuilder.append(String.format(Locale.getDefault(), context.getString(R.string.system_message_kick), hostName, members));
        } else if (type.equals(ChannelSystemMessage.Type.LeaveMember)) {
            stringBuilder.append(String.format(Locale.getDefault(), context.getString(R.string.system_message_leave), hostName));
        } else {
            BaseLog.w("MessageUtil", "Unexpected case!!");
            return "";
        }
        return stringBuilder.toString();
    }

    private static String formatChannelMessage(Context context, String createdAtTime,
                                               ChannelSystemMessage.Type type, ChannelSystemMessage.Channel message) {
        StringBuilder stringBuilder = new StringBuilder();
        String channelName = message.getTitle();
        String hostName = getMemberName(message.getHost());

        stringBuilder.append(createdAtTime);
        stringBuilder.append(" ");

        // A blank title gives the create text with the host alone. Otherwise line breaks in the
        // title become spaces so the message stays on one line.
        if (type.equals(ChannelSystemMessage.Type.CreateChannel)) {
            if (StringUtils.isBlank(channelName)) {
                stringBuilder.append(String.format(Locale.getDefault(),
                        context.getString(R.string.system_message_create), hostName));
            } else {
                channelName = channelName.replaceAll("\n", " ");
                stringBuilder.append(String.format(Locale.getDefault(),
                        context.getString(R.string.system_message_create_with_name), hostName, channelName));
            }
        } else if (type.equals(ChannelSystemMessage.Type.ChangeChannelTitle)) {
            // The title is passed as received here, without the line-break replacement.
            stringBuilder.append(String.format(Locale.getDefault(),
                    context.getString(R.string.system_message_change), hostName, channelName));
        } else {
            BaseLog.w("MessageUtil", "Unexpected case!!");
            return "";
        }
        return stringBuilder.toString();
    }

    private static String formatTranslateMessage(Context context, String createdAtTime,
                                                 ChannelSystemMessage.Translate message) {
        StringBuilder stringBuilder = new StringBuilder();
        String hostName = getMemberName(message.getHost());

        // A missing status gives an empty string without the time prefix.
        if (message.getStatus() == null) {
            return "";

        } else {
            stringBuilder.append(createdAtTime);
            stringBuilder.append(" ");

            // Any status other than On is shown as disabled.
            if (message.getStatus().equals(ChannelSystemMessage.Translate.Status.On)) {
                stringBuilder.append(String.format(Locale.getDefault(),
                        context.getString(R.string.system_message_translate_enabled), hostName));
            } else {
                stringBuilder.append(String.format(Locale.getDefault(),
                        context.getString(R.string.system_message_translate_disabled), hostName));
            }
        }
        return stringBuilder.toString();
    }

    private static String formatCommandMessage(Context context, String createdAtTime,
                                               ChannelSystemMessage.Type type, ChannelSystemMessage.Command command) {
        StringBuilder stringBuilder = new StringBuilder();
        String hostName = getMemberName(command.getHost());
        // The command name is looked up by id, and the result goes straight into the format
        // arguments.
        String _commandName = DataComponent.getCommandRepository().getCommandName(command.getCommandId());

        stringBuilder.append(createdAtTime);
        stringBuilder.append(" ");
        if (type.equals(ChannelSystemMessage.Type.AddCommand)) {
            // Here the format arguments go through getString rather than String.format.
            stringBuilder.append(context.getString(R.string.system_message_command_added, hostName, _commandName));

        } else if (type.equals(ChannelSystemMessage.Type.RemoveCommand)) {
            stringBuilder.append(context.getString(R.string.system_message_command_removed, hostName, _commandName));
        } else {
            BaseLog.w("MessageUtil", "Unexpected case!!");
            return "";
        }

        return stringBuilder.toString();
    }


    private static String formatChannelImageMessage(Context context, String createdAtTime,
                                                 ChannelSystemMessage.Type type,
                                                 ChannelSystemMessage.ChannelImageChange message) {

        // The same text is used for every type routed here.
        String hostName = getMemberName(message.getHost());
        return createdAtTime + " " + String.format(Locale.getDefault(),
                context.getString(R.string.system_message_change_channel_image), hostName);
    }

    private static String formatAdminModeMessage(Context context, String createdAtTime,
                                                 ChannelSystemMessage.Type type,
                                                 ChannelSystemMessage.AdminModeChange message) {
        StringBuilder stringBuilder = new StringBuilder();
        String hostName = getMemberName(message.getHost());

        // Any type other than TurnAdminOn is shown as turned off.
        boolean adminModeOn = (type == ChannelSystemMessage.Type.TurnAdminOn);
        stringBuilder.append(createdAtTime);
        stringBuilder.append(" ");
        stringBuilder.append(context.getString(adminModeOn ?
                R.string.system_message_turn_on_admin_mode
                : R.string.system_message_turn_off_admin_mode, hostName));

        return stringBuilder.toString();
    }

    private static String formatChannelAdminMessage(Context context, String createdAtTime,
                                                    ChannelSystemMessage.Type type,
                                                    ChannelSystemMessage.ChannelAdmin message) {
        StringBuilder stringBuilder = new StringBuilder();
        String hostName = getMemberName(message.getHost());
        StringBuilder adminMembers = new StringBuilder();
        // Each id is resolved on its own through getMemberName.
        for (String id : message.getMembers()) {
            adminMembers.append(getMemberName(id)).append(", ");
        }
        // Drops the trailing ", ", so ids resolving to A and B give "A, B, " and then "A, B". With
        // an empty id list the delete range starts at -2 and throws, which getSystemMessage turns
        // into an empty string.
        adminMembers.delete(adminMembers.length() - 2, adminMembers.length());

        boolean isRegister = (type == ChannelSystemMessage.Type.AddAdmin);
        stringBuilder.append(createdAtTime);
        stringBuilder.append(" ");
        stringBuilder.append(context.getString(isRegister ?
                        R.string.system_message_register_admin
                        : R.string.system_message_unregister_admin,
                hostName, adminMembers.toString()));

        return stringBuilder.toString();
    }


    private static String formatArchiveMessage(Context context, String createdAtTime,
                                                    ChannelSystemMessage.Type type,
                                                    ChannelSystemMessage.ChannelArchive message) {
        StringBuilder stringBuilder = new StringBuilder();
        String hostName = getMemberName(message.getHost());

        // Any type other than ArchiveChannel uses the unarchive text.
        boolean isArchive = (type == ChannelSystemMessage.Type.ArchiveChannel);
        stringBuilder.append(createdAtTime);
        stringBuilder.append(" ");
        stringBuilder.append(context.getString(isArchive ?
                        R.string.system_message_archive_channel
                        : R.string.system_message_unarchive_channel,
                hostName));

        return stringBuilder.toString();
    }


    /**
     * Unknown members and blank names become a single space, so callers always get a non-null name
     * to place in their format strings.
     */
    private static String getMemberName(String uid) {
        Member member = DataComponent.getMessengerMemberRepository().getMember(uid);
        if (member != null && !StringUtils.isBlank(member.getNameWithNickname())) {
            return member.getNameWithNickname();
        } else {
            return " ";
        }
    }
}
