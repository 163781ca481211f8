/*
 * Contract shared by CommandLocalRepository and CommandRemoteRepository for integration apps and
 * commands. It covers looking up apps, names and icon URLs, sending command actions and messages,
 * relaying command dialogs by trigger id, submitting dialogs, and loading action options. Each
 * implementation fills in its own side and answers the remaining methods with no-ops or fixed
 * values.
 */
package com.dorvitro.messenger.data.command;

import com.dorvitro.messenger.data.ChannelLog;
import com.dorvitro.messenger.data.CommandDialogSubmitError;
import com.dorvitro.messenger.data.IntegrationApp;
import com.dorvitro.messenger.data.websocket.message.CommandDialogMessage;
import com.dorvitro.messenger.entity.Attachment;
import com.dorvitro.messenger.entity.CommandAction;
import com.dorvitro.messenger.entity.CommandOption;
import com.dorvitro.messenger.entity.message.Message;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;
import java.util.Map;

public interface CommandDataSource {
    void setAppList(List<IntegrationApp> appList);

    Maybe<IntegrationApp> getIntegrationApp(String appId);

    void addIntegrationApp(IntegrationApp app);

    String getIntegrationAppName(String appId);

    String getIntegrationAppCustomIconUrl(String appId);

    String getCommandName(String commandId);

    /**
     * The token passed to sendCommandAction and sendCommandMessage is the value
     * CommandLocalRepository records and later matches against the last part of a dialog
     * triggerId.
     */
    Completable sendCommandAction(String channelId, Message clickedActionMessage, Attachment actionAttachment,
                                CommandAction commandAction, long token, ChannelLog originalActionMessage);

    Completable sendCommandMessage(String teamId, String rawText, String cmdToken, String cmdId, long myToken);

    /**
     * The observable carries only trigger ids; the dialog itself is fetched with
     * getCommandDialogMessage.
     */
    Observable<String> getCommandDialogObservable();

    CommandDialogMessage getCommandDialogMessage(String triggerId);

    void notifyCommandDialogMessage(CommandDialogMessage message);

    Single<List<CommandDialogSubmitError>> submitCommandDialog(String teamId, String cmdId, String triggerId, String callbackId, Map<String, String> value);

    Single<List<CommandOption>> getCommandOption(String channelId, Message target, Attachment attachment, CommandAction action);

    Single<List<IntegrationApp>> getAppList(String channelId);
}
