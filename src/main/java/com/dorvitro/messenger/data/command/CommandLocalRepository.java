/*
 * Holds integration apps in memory, keyed by id, and relays command dialogs that belong to
 * commands sent from this client. The send methods only record the caller's token and complete at
 * once. notifyCommandDialogMessage then accepts a dialog whose triggerId carries a recorded token,
 * stores it, and emits its triggerId on a PublishSubject. A subscriber to
 * getCommandDialogObservable takes the dialog out with getCommandDialogMessage, which removes it,
 * so each dialog can be read once. A dialog that arrives before its token is recorded is dropped.
 */
package com.dorvitro.messenger.data.command;

import com.dorvitro.messenger.data.ChannelLog;
import com.dorvitro.messenger.data.Command;
import com.dorvitro.messenger.data.CommandDialogSubmitError;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.data.IntegrationApp;
import com.dorvitro.messenger.data.websocket.message.CommandDialogMessage;
import com.dorvitro.messenger.entity.Attachment;
import com.dorvitro.messenger.entity.CommandAction;
import com.dorvitro.messenger.entity.CommandOption;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.util.common.StringUtils;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.pridalio.android.toastappbase.log.Logger;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Single;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * In-memory repository of integration apps and command dialog messages.
 */
public class CommandLocalRepository implements CommandDataSource {
    /**
     * A triggerId must split into exactly three dot-separated parts, and the last part (index 2)
     * holds the token. For example, a.b.42 yields the token 42.
     */
    private final static int TOTAL_TOKEN_LENGTH = 3;
    private final static int MY_TOKEN_INDEX_IN_TRIGGER_ID = 2;
    /**
     * The dot is escaped because String.split takes a regular expression. A bare dot would match
     * every character and leave no parts.
     */
    private final static String TRIGGER_ID_DELIMITER = "\\.";

    private final Map<String, IntegrationApp> appList = new HashMap<>();
    private final PublishSubject<String> commandDialogMessageObservable = PublishSubject.create();
    /**
     * Vector synchronizes each add and contains call. Tokens are stored as boxed Longs, and
     * contains compares them by value.
     */
    private final Vector<Long> myTokenList = new Vector<>();
    private final Map<String, CommandDialogMessage> commandDialogMessageMap = new HashMap<>();


    /**
     * Merges into the cache without clearing it. An app whose id is already present is replaced,
     * null entries are skipped, and a null list throws NullPointerException.
     */
    @Override
    public void setAppList(List<IntegrationApp> appList) {
        for (IntegrationApp app : appList) {
            if (app != null) {
                this.appList.put(app.getId(), app);
            }
        }
    }

    /**
     * An unknown id yields an empty Maybe, not an error.
     */
    @Override
    public Maybe<IntegrationApp> getIntegrationApp(String integrationAppId) {
        IntegrationApp result = appList.get(integrationAppId);
        if (result != null) {
            return Maybe.just(result);
        }
        return Maybe.empty();
    }


    @Override
    public void addIntegrationApp(IntegrationApp integrationApp) {
        if (integrationApp != null) {
            appList.put(integrationApp.getId(), integrationApp);
        }
    }

    @Override
    public String getIntegrationAppName(String appId) {
        IntegrationApp app = appList.get(appId);
        if (app != null) {
            return app.getName();
        }
        return null;
    }

    @Override
    public String getIntegrationAppCustomIconUrl(String appId) {
        return getIntegrationAppCustomIconUrl(appList.get(appId));
    }

    /**
     * Returns null for an unknown app, a null or empty icon attach id, or an icon attach id of
     * "0". Otherwise it joins the tenant domain, app id and icon attach id into an https icon path
     * under the apps API.
     */
    private String getIntegrationAppCustomIconUrl(IntegrationApp integrationApp) {
        if (integrationApp != null && StringUtils.isNotEmpty(integrationApp.getIconAttachId()) && !integrationApp.getIconAttachId().equals("0")) {
            return "https://" + DataComponent.getTenantDomain()
                    + "/messenger/v1/api/apps/"
                    + integrationApp.getId()
                    + "/icon/"
                    + integrationApp.getIconAttachId();
        }
        return null;
    }

    /**
     * Scans every command of every cached app and returns the name of the first command whose id
     * equals cmdId, skipping null commands and empty ids. HashMap iteration order decides which
     * app wins if ids repeat, and no match yields the fixed label "/Command".
     */
    @Override
    public String getCommandName(String cmdId) {
        for (Map.Entry<String, IntegrationApp> entry : appList.entrySet()) {
            IntegrationApp app = entry.getValue();
            for (Command command : app.getCommands()) {
                if (command != null && !StringUtils.isEmpty(command.getId())) {
                    if (command.getId().equals(cmdId)) {
                        return command.getName();
                    }
                }
            }
        }
        return "/Command";
    }

    /**
     * No request is made here. The token is only recorded so that a later dialog carrying it in
     * its triggerId is accepted.
     */
    @Override
    public Completable sendCommandAction(String channelId, Message clickedActionMessage, Attachment actionAttachment, CommandAction commandAction, long token, ChannelLog originalActionMessage) {
        myTokenList.add(token);
        return Completable.complete();
    }

    /**
     * Like sendCommandAction, this only records myToken and completes immediately.
     */
    @Override
    public Completable sendCommandMessage(String channelId, String rawText, String cmdToken, String cmdId, long myToken) {
        myTokenList.add(myToken);
        return Completable.complete();
    }


    /**
     * A PublishSubject replays nothing, so only subscribers present when a dialog is accepted
     * receive its triggerId.
     */
    @Override
    public Observable<String> getCommandDialogObservable() {
        return commandDialogMessageObservable;
    }


    /**
     * Removes the entry it returns. A second call with the same triggerId, or a call for a dialog
     * never accepted, returns null.
     */
    @Override
    public CommandDialogMessage getCommandDialogMessage(String triggerId) {
        if (commandDialogMessageMap.containsKey(triggerId)) {
            return commandDialogMessageMap.remove(triggerId);
        }
        return null;
    }

    @Override
    public void notifyCommandDialogMessage(CommandDialogMessage message) {
        // A null message, or one without content or triggerId, is ignored without logging.
        if (message != null && message.getContent() != null && message.getContent().getTriggerId() != null) {
            String triggerId = message.getContent().getTriggerId();
            String[] parts = triggerId.split(TRIGGER_ID_DELIMITER);
            // A triggerId with the wrong part count, such as a two-part one, is logged as a
            // warning marked for server reporting, and the dialog is dropped.
            if (parts.length != TOTAL_TOKEN_LENGTH) {
                BaseLog.w(Logger.LogType.REPORT_TO_SERVER, "Unexpected triggerId : " + message.getContent().getTriggerId());
                return;
            }

            try {
                // A non-numeric token part throws NumberFormatException, which is caught below
                // with the same warning. A numeric token that is not in the list is dropped
                // silently.
                long myToken = Long.parseLong(parts[MY_TOKEN_INDEX_IN_TRIGGER_ID]);
                if (myTokenList.contains(myToken)) {
                    // The dialog is stored before its triggerId is emitted, so a subscriber that
                    // reads it synchronously inside onNext already finds it.
                    commandDialogMessageMap.put(triggerId, message);
                    commandDialogMessageObservable.onNext(triggerId);
                }
            } catch (NumberFormatException e) {
                BaseLog.w(Logger.LogType.REPORT_TO_SERVER, "Unexpected triggerId : " + message.getContent().getTriggerId());
            }
        }
    }

    @Override
    public Single<List<CommandDialogSubmitError>> submitCommandDialog(String teamId, String cmdId, String triggerId, String callbackId, Map<String, String> value) {
        return Single.just(Collections.emptyList());
    }

    @Override
    public Single<List<CommandOption>> getCommandOption(String channelId, Message target, Attachment attachment, CommandAction action) {
        return Single.just(Collections.emptyList());
    }

    @Override
    public Single<List<IntegrationApp>> getAppList(String channelId) {
        return null;
    }
}
