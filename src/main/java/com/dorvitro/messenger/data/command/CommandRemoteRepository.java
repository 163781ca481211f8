/*
 * Serves command data straight from the server through CommandApi, unwrapping each DMResponse to
 * its result content. App and option lookups return RxJava sources, while sends build a request
 * object from the message, attachment and action and complete when the server answers. The caching
 * and dialog-relay methods are left as no-ops or fixed values, so the API handle is the only
 * state. Because RxJava 2 map rejects null, a response lacking result or content reaches
 * subscribers as an error, not as an empty value.
 */
package com.dorvitro.messenger.data.command;

import com.dorvitro.messenger.data.ChannelLog;
import com.dorvitro.messenger.data.CommandDialogSubmitError;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.data.IntegrationApp;
import com.dorvitro.messenger.data.api.request.RequestCommandAction;
import com.dorvitro.messenger.data.api.request.RequestCommandDialogSubmit;
import com.dorvitro.messenger.data.api.request.RequestCommandMessage;
import com.dorvitro.messenger.data.api.request.RequestCommandOptionList;
import com.dorvitro.messenger.data.api.response.DMResponse;
import com.dorvitro.messenger.data.api.response.ResponseCommandDialogSubmit;
import com.dorvitro.messenger.data.api.response.ResponseCommandOptionList;
import com.dorvitro.messenger.data.api.response.ResponseIntegrationAppList;
import com.dorvitro.messenger.data.command.api.CommandApi;
import com.dorvitro.messenger.data.message.Mapper;
import com.dorvitro.messenger.data.websocket.message.CommandDialogMessage;
import com.dorvitro.messenger.entity.Attachment;
import com.dorvitro.messenger.entity.CommandAction;
import com.dorvitro.messenger.entity.CommandOption;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.util.common.StringUtils;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Repository that loads integration apps and sends commands through the server API.
 */
public class CommandRemoteRepository implements CommandDataSource {
    private final CommandApi commandApi;

    public CommandRemoteRepository(CommandApi commandApi) {
        this.commandApi = commandApi;
    }

    @Override
    public void setAppList(List<IntegrationApp> appList) {
        // do nothing
    }

    @Override
    public Single<List<IntegrationApp>> getAppList(String channelId) {
        // Each map step unwraps one level: result, then content, then the app list.
        return commandApi.getCommands(channelId)
                .map(DMResponse::getResult)
                .map(DMResponse.Result::getContent)
                .map(ResponseIntegrationAppList::getIntegrationApps);
    }

    @Override
    public Maybe<IntegrationApp> getIntegrationApp(String appId) {
        // toMaybe wraps the single answer, so this Maybe either succeeds with a value or fails; it
        // never completes empty.
        return commandApi.getCommand(appId)
                .map(DMResponse::getResult)
                .map(DMResponse.Result::getContent)
                .toMaybe();
    }

    @Override
    public void addIntegrationApp(IntegrationApp integrationApp) {
        // do nothing
    }

    @Override
    public String getIntegrationAppName(String appId) {
        // do nothing
        return "";
    }

    @Override
    public String getIntegrationAppCustomIconUrl(String appId) {
        // blockingGet makes the calling thread wait for the network request and rethrows any
        // request error.
        IntegrationApp app = getIntegrationApp(appId).blockingGet();
        // A null app, a null or empty icon id, or an icon id of "0" all give null, the same rule
        // the local repository applies.
        if (app != null && StringUtils.isNotEmpty(app.getIconAttachId()) && !app.getIconAttachId().equals("0")) {
            return getIntegrationAppCustomIconUrl(app);
        }
        return null;
    }

    /**
     * Performs no checks of its own, so callers must pass a non-null app whose icon id has already
     * been checked.
     */
    private String getIntegrationAppCustomIconUrl(IntegrationApp integrationApp) {
        return "https://" + DataComponent.getTenantDomain()
                + "/messenger/v1/api/apps/"
                + integrationApp.getId()
                + "/icon/"
                + integrationApp.getIconAttachId();
    }

    @Override
    public String getCommandName(String cmdId) {
        // do nothing
        return "";
    }

    @Override
    public Completable sendCommandAction(String channelId, Message clickedActionMessage, Attachment actionAttachment, CommandAction commandAction, long token, ChannelLog originalActionMessage) {
        // The request combines the clicked message's id and command token, the attachment's app
        // id, and the action's name, text and value, plus the channel, the original log entry and
        // the caller's token.
        RequestCommandAction requestCommandAction = new RequestCommandAction();
        requestCommandAction.setAppId(actionAttachment.getAppId());
        requestCommandAction.setChannelLogId(clickedActionMessage.getId());
        requestCommandAction.setCmdToken(clickedActionMessage.getCmdToken());
        requestCommandAction.setActionName(commandAction.getName());
        requestCommandAction.setActionText(commandAction.getText());
        requestCommandAction.setActionValue(commandAction.getValue());
        requestCommandAction.setChannelId(channelId);
        requestCommandAction.setOriginalMessage(originalActionMessage);
        requestCommandAction.setToken(token);
        // The route uses the attachment's command id, and ignoreElement drops the response body so
        // the Completable reports only success or failure.
        return commandApi.action(actionAttachment.getCommandId(), requestCommandAction).ignoreElement();
    }

    @Override
    public Completable sendCommandMessage(String channelId, String rawText, String cmdToken, String cmdId, long myToken) {
        // myToken travels in the request body. It is the same value the local repository records
        // to accept a dialog whose triggerId carries it.
        RequestCommandMessage cmdMessage = new RequestCommandMessage(rawText, cmdToken, cmdId, myToken);
        return commandApi.sendCommandMessage(channelId, cmdMessage).ignoreElement();
    }

    @Override
    public Observable<String> getCommandDialogObservable() {
        return Observable.empty();
    }

    @Override
    public CommandDialogMessage getCommandDialogMessage(String triggerId) {
        // do nothing
        return null;
    }

    @Override
    public void notifyCommandDialogMessage(CommandDialogMessage message) {
        // do nothing
    }

    @Override
    public Single<List<CommandDialogSubmitError>> submitCommandDialog(String channelId, String cmdId, String triggerId, String callbackId, Map<String, String> value) {
        RequestCommandDialogSubmit requestSubmitCommandDialog = new RequestCommandDialogSubmit(cmdId, triggerId, callbackId, value);
        // convert reduces the response to its error list, and onErrorReturnItem turns a failed
        // request into an empty list. An empty result can therefore mean either no field errors or
        // a request that did not succeed.
        return commandApi.submitCommandDialog(channelId, requestSubmitCommandDialog)
                .map(this::convert)
                .onErrorReturnItem(Collections.emptyList());

    }

    /**
     * A missing result, content or error list yields an empty list instead of null, so callers can
     * iterate the result directly.
     */
    private List<CommandDialogSubmitError> convert(DMResponse<ResponseCommandDialogSubmit> response) {
        DMResponse.Result<ResponseCommandDialogSubmit> result = response.getResult();
        if (result == null) {
            return Collections.emptyList();
        }

        ResponseCommandDialogSubmit submitResult = result.getContent();
        if (submitResult == null) {
            return Collections.emptyList();
        }

        List<CommandDialogSubmitError> errorList = submitResult.getErrors();
        if (errorList == null) {
            return Collections.emptyList();
        }

        return errorList;
    }

    @Override
    public Single<List<CommandOption>> getCommandOption(String channelId, Message target, Attachment attachment, CommandAction action) {
        RequestCommandOptionList requestCommandOptionList = new RequestCommandOptionList();
        requestCommandOptionList.setCallbackId(attachment.getCallbackId());
        // getActions() is used without a null check, so RequestCommandOptionList must supply its
        // actions object. The original message is converted with Mapper.convert before sending.
        requestCommandOptionList.getActions().setActionName(action.getName());
        requestCommandOptionList.getActions().setActionText(action.getText());
        requestCommandOptionList.getActions().setAppId(attachment.getAppId());
        requestCommandOptionList.getActions().setChannelId(channelId);
        requestCommandOptionList.getActions().setChannelLogId(target.getId());
        requestCommandOptionList.getActions().setCmdToken(target.getCmdToken());
        requestCommandOptionList.getActions().setOriginalMessage(Mapper.convert(target));

        // Options are fetched on the attachment's command id, then unwrapped from result to
        // content to the option list.
        return commandApi.getCommandOptions(attachment.getCommandId(), requestCommandOptionList)
                .map(DMResponse::getResult)
                .map(DMResponse.Result::getContent)
                .map(ResponseCommandOptionList::getOptions);
    }
}
