/*
 * Supplies the command option picker with its data: channel lists filtered by text, channel
 * members and member searches sorted by name, and command options. Options fetched through
 * getCommandOptions or handed in with setOptions go into one cached list. filterOptions then
 * searches that list locally and hasOptions reports on it, so a caller can fetch once and filter
 * every later input without another fetch.
 */
package com.dorvitro.messenger.ui.channel.command;

import com.dorvitro.messenger.data.command.CommandDataSource;
import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.entity.Attachment;
import com.dorvitro.messenger.entity.Channel;
import com.dorvitro.messenger.entity.CommandAction;
import com.dorvitro.messenger.entity.CommandOption;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.util.common.StringUtils;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommandInteractorImpl implements CommandSelectContract.CommandInteractor {

    private final CommandDataSource commandDataSource;
    private final ChannelRepository channelRepository;
    private final MemberRepository memberRepository;

    /**
     * Options cache shared by setOptions, getCommandOptions, filterOptions and hasOptions; every
     * replacement clears it first, so it never mixes entries from two sources.
     */
    private final List<CommandOption> options = new ArrayList<>();

    CommandInteractorImpl(CommandDataSource commandDataSource, ChannelRepository channelRepository, MemberRepository memberRepository) {
        this.commandDataSource = commandDataSource;
        this.channelRepository = channelRepository;
        this.memberRepository = memberRepository;
    }

    @Override
    public void setOptions(List<CommandOption> commandOptions) {
        options.clear();
        options.addAll(commandOptions);
    }

    @Override
    public Single<List<Channel>> getChannelList(String query) {
        // The repository receives the query, and the result is filtered again here. A channel
        // stays if its title or its description contains the query, ignoring case, and an empty
        // query keeps every channel.
        return channelRepository.getChannelList(query)
            .flatMapObservable(Observable::fromIterable)
            .filter(channel -> matchesText(channel.getTitle(), query) || matchesText(channel.getDescription(), query))
            .toList();
    }

    @Override
    public Single<List<CommandOption>> getCommandOptions(String channelId, Message selMessage, Attachment selAttachment, CommandAction commandAction) {
        // Caches the fetched list on success, so later input is filtered by filterOptions instead
        // of reaching the data source again; a failed fetch leaves the earlier cache as it was.
        return commandDataSource.getCommandOption(channelId, selMessage, selAttachment, commandAction)
            .doOnSuccess(list -> replaceOptions(list));
    }

    private void replaceOptions(List<CommandOption> commandOptions) {
        options.clear();
        options.addAll(commandOptions);
    }

    @Override
    public Single<List<Member>> getChannelMembers(String channelId) {
        return channelRepository.getChannelMembers(channelId)
            .flatMapObservable(Observable::fromIterable)
            .toSortedList(CommandInteractorImpl::compareMembersForSort);
    }

    @Override
    public Single<List<Member>> searchMembers(String query) {
        return memberRepository.searchMember(query)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .map(list -> {
                Collections.sort(list, CommandInteractorImpl::compareMembersByName);
                return list;
            });
    }

    @Override
    public Single<List<CommandOption>> filterOptions(String text) {
        List<CommandOption> filteredOptions = new ArrayList<>();
        // Case-insensitive substring match over the cache; an empty text matches every option, and
        // the matches go into a new list, so the cache itself is not changed.
        String filter = text.toLowerCase();

        for (CommandOption option : options) {
            if (option.getText().toLowerCase().contains(filter)) {
                filteredOptions.add(option);
            }
        }

        return Single.just(filteredOptions);
    }

    @Override
    public boolean hasOptions() {
        return !options.isEmpty();
    }

    /**
     * 공통 비교 함수
     */

    static int compareMembersForSort(Member first, Member second) {
        return first.getName().compareTo(second.getName());
    }

    static int compareMembersByName(Member first, Member second) {
        return first.getName().compareTo(second.getName());
    }

    private boolean matchesText(String text, String query){
        // An empty query matches anything, even a missing text; otherwise a missing text never
        // matches.
        if (StringUtils.isEmpty(query)) {
            return true;
        }
        if (StringUtils.isEmpty(text)) {
            return false;
        }
        return text.toLowerCase().contains(query.toLowerCase());
    }
}
