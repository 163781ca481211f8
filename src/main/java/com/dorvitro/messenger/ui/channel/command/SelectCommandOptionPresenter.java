/*
 * Drives the command option picker. setCommandData stores the command context and loads the first
 * result, and each later input change goes through loadByDataSource. That method picks members,
 * channels or options from the action's data source. Each load is observed on the Android main
 * thread and registered in one SerialDisposable, so starting a new load cancels the previous one
 * and dispose cancels whatever is running. setCommandData must come before onInputChanged, which
 * reads the stored action.
 */
package com.dorvitro.messenger.ui.channel.command;

import com.dorvitro.messenger.entity.Attachment;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.entity.CommandAction;
import com.dorvitro.messenger.entity.CommandOption;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.util.common.StringUtils;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.SingleObserver;
import io.reactivex.Single;

import java.util.List;

public class SelectCommandOptionPresenter implements CommandSelectContract.CommandSelectPresenter {

    /**
     * Raw type, so the view's showResult accepts any object.
     */
    private final CommandSelectContract.CommandSelectView view;
    private final CommandSelectContract.CommandInteractor interactor;

    private CommandAction commandAction;
    private Message message;
    private Attachment attachment;
    /**
     * Used as the member list for an empty member query and as part of the remote option request.
     */
    private String channelId;
    /**
     * The load in flight. Starting another disposes it, so an older query's result never replaces
     * a newer one.
     */
    private final io.reactivex.disposables.SerialDisposable load = new io.reactivex.disposables.SerialDisposable();

    public SelectCommandOptionPresenter(CommandSelectContract.CommandSelectView view, CommandSelectContract.CommandInteractor interactor) {
        this.view = view;
        this.interactor = interactor;

        // Passes this presenter to the view before any command data is set.
        view.showResult(this);
    }

    @Override
    public void setCommandData(CommandAction commandAction, Message message, Attachment attachment, String channelId) {
        this.commandAction = commandAction;
        this.message = message;
        this.attachment = attachment;
        this.channelId = channelId;

        setupView();
    }

    @Override
    public void onInputChanged(String query) {
        // Reads the action stored by setCommandData; calling this first, while the action is still
        // null, fails with a NullPointerException.
        loadByDataSource(commandAction.getDataSource(), query);
    }

    @Override
    public void dispose() {
        // After disposal the SerialDisposable also disposes any load set later, so no more results
        // reach the view.
        load.dispose();
    }

    private void setupView() {
        if (commandAction == null) {
            // TODO: 잘못된 데이터 전달 처리
            view.onError("");
            return;
        }

        if (commandAction.getDataSource() != null) {
            // The first load passes a null text, which loads channel members for USERS and an
            // unfiltered list for CHANNELS.
            loadByDataSource(commandAction.getDataSource(), null);
        } else if (commandAction.getOptions() != null && !commandAction.getOptions().isEmpty()) {
            // Static options are cached in the interactor, so later input is filtered locally by
            // loadOptions.
            interactor.setOptions(commandAction.getOptions());
            view.showOptions(commandAction.getOptions());
        } else {
            BaseLog.w("ChannelLogSelectCommandOptionPresenter", "Error! dataSource : "+commandAction.getDataSource()+", options : "+commandAction.getOptions());
        }
    }

    /**
     * A null data source and EXTERNAL both go to loadOptions; USERS loads members and CHANNELS
     * loads channels.
     */
    private void loadByDataSource(CommandAction.DataSource dataSource, String text) {
        if (dataSource == null) {
            loadOptions(text);
        } else {
            switch (dataSource) {
                case USERS:
                    loadMembers(text);
                    break;
                case CHANNELS:
                    loadChannels(text);
                    break;
                case EXTERNAL:
                    loadOptions(text);
                    break;
            }
        }
    }

    private void loadChannels(String text) {
        Single<List<Channel>> source = interactor.getChannelList(text);

        source
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new SingleObserver<List<Channel>>() {
                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    // Registering in onSubscribe disposes the previous load before this one can
                    // deliver.
                    load.set(d);
                }

                @Override
                public void onSuccess(List<Channel> channels) {
                    deliverChannels(channels);
                }

                @Override
                public void onError(Throwable e) {
                    // TODO: 채널 로드 실패 처리
                    view.onError("");
                }
            });
    }

    private void loadMembers(String text) {
        Single<List<Member>> memberSource;
        // An empty query lists the channel's members, and any other text runs a member search
        // instead.
        if (StringUtils.isEmpty(text)) {
            memberSource = interactor.getChannelMembers(channelId);
        } else {
            memberSource = interactor.searchMembers(text);
        }

        // Here the load is registered only after subscribe returns, rather than in onSubscribe as
        // in the other two loads.
        load.set(memberSource
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(this::deliverMembers, e -> {
                logError(e);
                view.onError("");
            }));
    }

    private static void logError(Throwable t) {
        BaseLog.w(t);
    }

    private void deliverChannels(List<Channel> channels) {
        view.showChannels(channels);
    }

    private void deliverMembers(List<Member> members) {
        view.showMembers(members);
    }

    private void loadOptions(String text) {
        Single<List<CommandOption>> optionSource;
        // Once options are cached, whether static or fetched earlier, input only filters them; the
        // first load with an empty cache fetches from the data source, which also fills the cache.
        if (interactor.hasOptions()) {
            optionSource = interactor.filterOptions(text);
        } else {
            optionSource = interactor.getCommandOptions(channelId, message, attachment, commandAction);
        }

        optionSource.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new SingleObserver<List<CommandOption>>() {
                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    load.set(d);
                }

                @Override
                public void onSuccess(List<CommandOption> commandOptions) {
                    deliverOptions(commandOptions);
                }

                @Override
                public void onError(Throwable e) {
                    // TODO: 옵션 로드 실패 처리
                    view.onError("");
                }
            });
    }

    private void deliverOptions(List<CommandOption> commandOptions) {
        view.showOptions(commandOptions);
    }
}
