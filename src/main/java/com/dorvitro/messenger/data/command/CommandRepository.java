/*
 * Combines a remote and a local CommandDataSource behind the same interface. Fetched app lists and
 * single apps are handed to the local source as they arrive, and name and icon lookups read only
 * the local source. Sends notify the local source first and then return the remote call. Local
 * lookups therefore return only what earlier fetches or other local writes have supplied.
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

public class CommandRepository implements CommandDataSource {
    private final CommandDataSource remote;
    private final CommandDataSource local;

    public CommandRepository(CommandDataSource remote, CommandDataSource local) {
        this.remote = remote;
        this.local = local;
    }

    @Override
    public Single<List<IntegrationApp>> getAppList(String tenantId) {
        // The list reaches local only on success; a failed request leaves the local copy
        // untouched.
        return remote.getAppList(tenantId)
                .doOnSuccess(local::setAppList);
    }

    @Override
    public Maybe<IntegrationApp> getIntegrationApp(String commandId) {
        // Local is checked first. The remote Maybe is built at call time but subscribed only when
        // local completes empty, and a remote hit is then added to local so later lookups stay
        // local.
        return local.getIntegrationApp(commandId)
                .switchIfEmpty(remote.getIntegrationApp(commandId).doOnSuccess(local::addIntegrationApp));
    }

    @Override
    public String getIntegrationAppName(String commandId) {
        return local.getIntegrationAppName(commandId);
    }

    @Override
    public String getIntegrationAppCustomIconUrl(String commandId) {
        return local.getIntegrationAppCustomIconUrl(commandId);
    }

    @Override
    public String getCommandName(String commandId) {
        return local.getCommandName(commandId);
    }

    @Override
    public Completable sendCommandAction(String messageId, Message message, Attachment attachment, CommandAction commandAction, long nextMessageDelay, ChannelLog channelLog) {
        // The local call runs as soon as this method is invoked, whether or not anyone subscribes
        // to the returned remote Completable.
        local.sendCommandAction(messageId, message, attachment, commandAction, nextMessageDelay, channelLog);
        return remote.sendCommandAction(messageId, message, attachment, commandAction, nextMessageDelay, channelLog);
    }

    @Override
    public Completable sendCommandMessage(final String channelId, final String messageId, String message, String commandName, long nextMessageDelay) {
        local.sendCommandMessage(channelId, messageId, message, commandName, nextMessageDelay);
        return remote.sendCommandMessage(channelId, messageId, message, commandName, nextMessageDelay);
    }

    @Override
    public Observable<String> getCommandDialogObservable() {
        return local.getCommandDialogObservable();
    }

    @Override
    public CommandDialogMessage getCommandDialogMessage(String messageId) {
        return local.getCommandDialogMessage(messageId);
    }

    /**
     * Writes to the repository itself are dropped; local receives app lists only through
     * getAppList and single apps only through getIntegrationApp.
     */
    @Override
    public void setAppList(List<IntegrationApp> integrationApps) {
        // nothing to do
    }

    @Override
    public void addIntegrationApp(IntegrationApp integrationApp) {
        // nothing to do
    }

    @Override
    public void notifyCommandDialogMessage(CommandDialogMessage commandDialogMessage) {
        local.notifyCommandDialogMessage(commandDialogMessage);
    }

    @Override
    public Single<List<CommandDialogSubmitError>> submitCommandDialog(String channelId, String commandName, String parameter, String callbackId, Map<String, String> formParameter) {
        // Dialog submission and option lookups go straight to remote with no local caching.
        return remote.submitCommandDialog(channelId, commandName, parameter, callbackId, formParameter);
    }

    @Override
    public Single<List<CommandOption>> getCommandOption(String commandId, Message message, Attachment attachment, CommandAction commandAction) {
        return remote.getCommandOption(commandId, message, attachment, commandAction);
    }
}
