/*
 * Gson-bound model of a system log event: type names the event, and each detail field binds the
 * JSON keys of the event types grouped with it, so after parsing a caller reads type and then the
 * matching getter. It does not extend BaseMessage and has no validation, so any field, type
 * included, may be null. findAllMemberIds parses a raw JSON string with the shared Gson and
 * gathers the ids from the member detail only.
 */
package com.dorvitro.messenger.data.websocket.message;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 시스템 로그를 위한 클래스입니다.
 * 모든 필드는 Type에 따라 사용하지 않을 수 있습니다.
 */
public class ChannelSystemMessage {

    /**
     * Built once and reused by every findAllMemberIds call instead of creating a parser per call.
     */
    private static final Gson gson = new Gson();

    /**
     * An unknown type string leaves type null, while the detail fields still parse from whatever
     * keys are present.
     */
    public enum Type {
        @SerializedName("inviteMember") InviteMember,
        @SerializedName("leaveMember") LeaveMember,
        @SerializedName("joinMember") JoinMember,
        @SerializedName("removeMember") RemoveMember,
        @SerializedName("createChannel") CreateChannel,
        @SerializedName("archiveChannel") ArchiveChannel,
        @SerializedName("unarchiveChannel") UnarchiveChannel,
        @SerializedName("changeChannelTitle") ChangeChannelTitle,
        @SerializedName("translate") Translate,
        @SerializedName("addCommand") AddCommand,
        @SerializedName("removeCommand") RemoveCommand,
        @SerializedName("changeChannelImage") ChangeChannelImage,
        @SerializedName("turnAdminOn") TurnAdminOn,
        @SerializedName("turnAdminOff") TurnAdminOff,
        @SerializedName("addAdmin") AddAdmin,
        @SerializedName("deleteAdmin") DeleteAdmin
    }

    /**
     * Gson fills type and each detail field independently, so nothing ties them together. Each
     * detail field binds its value key plus its alternate keys: for example both addCommand and
     * removeCommand objects land in command, and four member keys land in member, so only type
     * tells these cases apart.
     */
    @SerializedName("type") private Type type;

    // AddCommand, RemoveCommand
    @SerializedName(alternate = "removeCommand", value = "addCommand")
    private Command command;

    // InviteMember, LeaveMember, JoinMember, RemoveMember
    @SerializedName(alternate = {"inviteMember", "removeMember", "leaveMember"}, value = "joinMember")
    private Member member;

    // CreateChannel, ChangeChannelTitle
    @SerializedName(alternate = "changeChannelTitle", value = "createChannel")
    private Channel channel;

    // Translate
    @SerializedName("translate") private Translate translate;

    // ChangeChannelImage
    @SerializedName("changeChannelImage") private ChannelImageChange channelImageChange;

    // TurnAdminOn, TurnAdminOff
    @SerializedName(alternate = "turnAdminOff", value = "turnAdminOn")
    private AdminModeChange adminModeChange;

    // AddAdmin, DeleteAdmin
    @SerializedName(alternate = "deleteAdmin", value = "addAdmin")
    private ChannelAdmin channelAdmin;

    // ArchiveChannel, UnarchiveChannel
    @SerializedName(alternate = "unarchiveChannel", value = "archiveChannel")
    private ChannelArchive channelArchive;

    @Override
    public String toString() {
        return "ChannelSystemMessage(" + "type=" + getType() + ", command=" + getCommand() + ", member=" + getMember() + ", channel=" + getChannel() + ", translate=" + getTranslate() + ", channelImageChange=" + getChannelImageChange() + ", adminModeChange=" + getAdminModeChange() + ", channelAdmin=" + getChannelAdmin() + ", channelArchive=" + getChannelArchive() + ")";
    }

    public Type getType() {
        return type;
    }

    public Command getCommand() {
        return command;
    }

    public Member getMember() {
        return member;
    }

    public Channel getChannel() {
        return channel;
    }

    public Translate getTranslate() {
        return translate;
    }

    public ChannelImageChange getChannelImageChange() {
        return channelImageChange;
    }

    public AdminModeChange getAdminModeChange() {
        return adminModeChange;
    }

    public ChannelAdmin getChannelAdmin() {
        return channelAdmin;
    }

    public ChannelArchive getChannelArchive() {
        return channelArchive;
    }

    public static class Command {
        @SerializedName("host") private String host;
        @SerializedName("commandId") private String commandId;

        @Override
        public String toString() {
            return "ChannelSystemMessage.Command(" + "host=" + getHost() + ", commandId=" + getCommandId() + ")";
        }

        public String getHost() {
            return host;
        }

        public String getCommandId() {
            return commandId;
        }
    }

    public static class Member {

        @SerializedName("host") private String host;
        @SerializedName("members") private List<String> members;

        @Override
        public String toString() {
            return "ChannelSystemMessage.Member(" + "host=" + getHost() + ", members=" + getMembers() + ")";
        }

        public String getHost() {
            return host;
        }

        public List<String> getMembers() {
            return members;
        }
    }

    public static class Channel {
        @SerializedName("host") private String host;
        @SerializedName("title") private String title;

        @Override
        public String toString() {
            return "ChannelSystemMessage.Channel(" + "host=" + getHost() + ", title=" + getTitle() + ")";
        }

        public String getHost() {
            return host;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class Translate {

        @SerializedName("host") private String host;
        /**
         * Bound from a key also named translate, nested inside the object stored under translate.
         */
        @SerializedName("translate") private Status status;

        /**
         * The strings 1 and 0 map to On and Off; any other value leaves status null.
         */
        public enum Status {
            @SerializedName("1") On,
            @SerializedName("0") Off,
        }

        @Override
        public String toString() {
            return "ChannelSystemMessage.Translate(" + "host=" + getHost() + ", status=" + getStatus() + ")";
        }

        public String getHost() {
            return host;
        }

        public Status getStatus() {
            return status;
        }
    }

    public static class ChannelImageChange {

        @SerializedName("host") private String host;

        @Override
        public String toString() {
            return "ChannelSystemMessage.ChannelImageChange(" + "host=" + getHost() + ")";
        }

        public String getHost() {
            return host;
        }
    }

    public static class AdminModeChange {

        @SerializedName("host") private String host;

        @Override
        public String toString() {
            return "ChannelSystemMessage.AdminModeChange(" + "host=" + getHost() + ")";
        }

        public String getHost() {
            return host;
        }
    }

    public static class ChannelAdmin {

        @SerializedName("host") private String host;
        @SerializedName("members") private List<String> members;

        @Override
        public String toString() {
            return "ChannelSystemMessage.ChannelAdmin(" + "host=" + getHost() + ", members=" + getMembers() + ")";
        }

        public String getHost() {
            return host;
        }

        public List<String> getMembers() {
            return members;
        }
    }

    public static class ChannelArchive {
        @SerializedName("host") private String host;

        @Override
        public String toString() {
            return "ChannelSystemMessage.ChannelArchive(" + "host=" + getHost() + ")";
        }

        public String getHost() {
            return host;
        }
    }

    /**
     * Returns host first, then members in their JSON order with duplicates kept; the list is empty
     * for malformed JSON or when no member detail is present.
     */
    public static List<String> findAllMemberIds(String message) {
        List<String> result = new ArrayList<>();

        try {
            // Only JsonSyntaxException is swallowed below; any other exception from Gson reaches
            // the caller.
            ChannelSystemMessage channelSystemMessage = gson.fromJson(message, ChannelSystemMessage.class);

            // type is not consulted, so any of the four member keys counts, while the members list
            // under addAdmin or deleteAdmin is never read.
            if (channelSystemMessage != null && channelSystemMessage.getMember() != null) {
                Member member = channelSystemMessage.getMember();
                // Example: {"type":"joinMember","joinMember":{"host":"a","members":["b","c"]}}
                // yields [a, b, c]; a null host is skipped rather than added.
                if (member.getHost() != null) {
                    result.add(member.getHost());
                }
                if (member.getMembers() != null) {
                    result.addAll(member.getMembers());
                }
            }
        } catch (JsonSyntaxException ignore) {}

        return result;
    }
}
