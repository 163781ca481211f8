/*
 * Declares the three roles of the command option picker: a view that shows options, channels,
 * members or errors, a presenter that takes the command context and each input change, and an
 * interactor that loads and filters the data as RxJava Singles. The presenter calls the interactor
 * and forwards each result to the matching view method.
 */
package com.dorvitro.messenger.ui.channel.command;

import com.dorvitro.messenger.entity.Attachment;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.entity.CommandAction;
import com.dorvitro.messenger.entity.CommandOption;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.entity.message.Message;

import io.reactivex.Single;

import java.util.List;

public interface CommandSelectContract {

    /**
     * Each show method receives a finished list, with filtering and sorting already done by the
     * interactor.
     */
    interface CommandSelectView<T> {

        void showOptions(List<CommandOption> commandOptions);

        void showChannels(List<Channel> channels);

        void showMembers(List<Member> members);

        void showResult(T result);

        void onError(String errorMessage);
    }

    interface CommandSelectPresenter {

        void setCommandData(CommandAction commandAction, Message message, Attachment attachment, String channelId);

        void onInputChanged(String text);

        /**
         * Cancels the load in flight, when the screen is destroyed.
         */
        void dispose();
    }

    /**
     * setOptions and getCommandOptions both fill the cache that hasOptions and filterOptions read.
     */
    interface CommandInteractor {

        Single<List<CommandOption>> getCommandOptions(String channelId, Message selMessage, Attachment selAttachment, CommandAction commandAction);

        Single<List<CommandOption>> filterOptions(String text);

        Single<List<Member>> getChannelMembers(String channelId);

        Single<List<Member>> searchMembers(String text);

        Single<List<Channel>> getChannelList(String text);

        /**
         * Replaces the cached options with a fixed list, so filterOptions searches it without
         * fetching.
         */
        void setOptions(List<CommandOption> commandOptions);

        boolean hasOptions();
    }
}
