/*
 * Backs an expandable RecyclerView in which favorite folders are groups and their channels are
 * children. setFavoriteFolders replaces the folder list and redraws it. With no folders, a single
 * placeholder group is shown, and its kind depends on the network state at construction and on
 * whether data has loaded. Child rows send click and long-click through one PublishSubject exposed
 * by getClickEvents. Member-related refreshes and the visible-member query both work on a flat
 * list of opponent member ids, built to follow row order.
 */
package com.dorvitro.messenger.ui.main.starChannel.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.entity.FavoriteChannel;
import com.dorvitro.messenger.entity.FavoriteFolder;
import com.dorvitro.messenger.entity.MemberStatus;
import com.dorvitro.messenger.ui.common.MemberSubscriber;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.config.NetworkUtil2;
import com.google.android.gms.common.util.CollectionUtils;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.pridalio.android.toastappbase.log.Logger;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExpandableStarChannelListAdapter extends AbstractExpandableItemAdapter<ViewHolder, ViewHolder> implements MemberSubscriber.VisibleMemberProvider {
    /**
     * 폴더 목록이 비었는지 체크 여부 플래그
     */
    private boolean hasFolders = true;
    /**
     * One list instance is created in the constructor and afterwards only cleared and refilled, so
     * it is never null after construction.
     */
    private List<FavoriteFolder> folders;
    private String myMemberId;
    /**
     * Captured once from NetworkUtil2.isNetworkConnected in the constructor and never updated.
     * While it is true, an empty list shows the empty-message placeholder rather than the
     * network-error layout.
     */
    private boolean useCompactMode;
    /**
     * Stays false until the first setFavoriteFolders call, so an empty list does not show the
     * network-error layout before any data has arrived.
     */
    private boolean loaded;

    private MemberRepository memberRepository;
    private RecyclerViewExpandableItemManager expandableManager;
    private PublishSubject<FavoriteItemClickEvent> clickSubject;

    /**
     * Each constant is a single shared instance, so the ids set on it stay until overwritten, and
     * a later event of the same kind replaces the fields of an earlier one. Subscribers should
     * read the fields when the event arrives.
     */
    public enum FavoriteItemClickEvent {
        ACTION_CHANNEL_CLICKED, ACTION_CHANNEL_LONG_CLICKED, ACTION_MEMBER_CLICKED, ACTION_MEMBER_LONG_CLICKED;

        private String channelId;
        private String memberId;
        private boolean isDisplayed;

        public String getChannelId() {
            return channelId;
        }

        void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public String getMemberId() {
            return memberId;
        }

        void setMemberId(String memberId) {
            this.memberId = memberId;
        }

        public boolean isDisplayed() {
            return isDisplayed;
        }

        public void setDisplayed(boolean displayed) {
            isDisplayed = displayed;
        }
    }

    public ExpandableStarChannelListAdapter(final RecyclerViewExpandableItemManager expandableItemManager, final String myMemberId, final MemberRepository memberRepository) {
        this.folders = new ArrayList<>();
        this.clickSubject = PublishSubject.create();
        this.expandableManager = expandableItemManager;
        this.myMemberId = myMemberId;
        this.memberRepository = memberRepository;
        useCompactMode = NetworkUtil2.isNetworkConnected();
        loaded = false;
        // Ids come straight from positions: group n has id n, and child n has id n inside any
        // group.
        setHasStableIds(true);
    }

    /**
     * first and last are both inclusive, as the scroll tracker reports them, so last must be below
     * the list size. With 5 rows, (0, 4) reads rows 0 to 4, while (0, 5) returns an empty set.
     */
    @Override
    public Set<String> getVisibleMemberIds(final int first, final int last) {
        // first and last index the flat list from buildMemberIdList, in which each folder header
        // and each row without a member holds an empty string.
        List<String> memberIds = buildMemberIdList();
        if (first < 0 || memberIds.size() <= last) {
            return Collections.emptySet();
        }
        return collectMemberIds(memberIds, first, last);
    }

    /**
     * The empty placeholders from headers and memberless rows are removed after collecting, and a
     * member listed in several folders collapses to one entry. For example, ["", "m1", "", "m1"]
     * read over 0 to 3 gives {m1}.
     */
    private Set<String> collectMemberIds(final List<String> memberIds, final int first, final int last) {
        Set<String> users = new HashSet<>();
        for (int idx = first; idx <= last; idx++) {
            users.add(memberIds.get(idx));
        }
        users.remove("");
        return users;
    }

    /**
     * Builds one entry per shown row in display order. Each folder header gets "", and an expanded
     * folder then adds one entry per child. A child's entry is the opponent member id when its
     * Channel is loaded and the channel id differs, ignoring case, from that opponent id;
     * otherwise it is "". A collapsed folder adds only its header. For example, folder A expanded
     * with a channel whose opponent is m1 and a channel not yet loaded, plus folder B collapsed,
     * gives ["", "m1", "", ""]. With no folders the list is empty, even though one placeholder
     * group is counted.
     */
    private List<String> buildMemberIdList() {
        if (CollectionUtils.isEmpty(folders)) {
            return Collections.emptyList();
        }
        final List<String> idList = new ArrayList<>();
        for (int groupPosition = 0; groupPosition < getGroupCount(); groupPosition++) {
            final FavoriteFolder folder = folders.get(groupPosition);
            idList.add("");
            if (expandableManager.isGroupExpanded(groupPosition)) {
                for (int childPosition = 0; childPosition < getChildCount(groupPosition); childPosition++) {
                    final FavoriteChannel channel = folder.getChannels().get(childPosition);

                    if (channel.getChannel() != null && !channel.getChannelId().equalsIgnoreCase(channel.getChannel().getOpponentMemberId())) {
                        final String memberId = channel.getChannel().getOpponentMemberId();
                        idList.add(TextUtils.isEmpty(memberId) ? "" : memberId);
                    } else {
                        idList.add("");
                    }
                }
            }
        }
        return idList;
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list are
     * not seen. The argument must not be null, because clear() has already run when addAll reads
     * it.
     */
    public void setFavoriteFolders(final List<FavoriteFolder> folders) {
        this.folders.clear();
        this.folders.addAll(folders);
        this.hasFolders = !folders.isEmpty();
        loaded = true;
        notifyDataSetChanged();
    }

    /**
     * Never returns 0: an empty or null list still yields one group, which becomes a placeholder
     * row with no children.
     */
    @Override
    public int getGroupCount() {
        return null == folders || folders.isEmpty() ? 1 : folders.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        if (folders == null || folders.isEmpty()) {
            return 0;
        }

        List<FavoriteChannel> channels = folders.get(groupPosition).getChannels();
        return null == channels ? 0 : channels.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * 0x01 is a real folder header. With no folders, 0x02 (network error) is returned only after a
     * load when the network was down at construction; otherwise 0x00 (empty message) is returned.
     * For example, if the device was offline at construction and then setFavoriteFolders received
     * an empty list, the result is 0x02; before any load it is 0x00.
     */
    @Override
    public int getGroupItemViewType(int groupPosition) {
        if (folders != null && !folders.isEmpty()) {
            return 0x01;
        } else if (!useCompactMode && loaded) {
            return 0x02;
        } else {
            return 0x00;
        }
    }

    /**
     * Any view type other than the three from getGroupItemViewType returns null.
     */
    @Override
    public ViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = null;

        if (viewType == 0x02) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_network_error_list, parent, false);
            view.setVisibility(View.VISIBLE);

            viewHolder = new BlankViewHolder(view, expandableManager);
        } else if (viewType == 0x01) {
            viewHolder = new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_channel_group_item, parent, false), expandableManager);
        } else if (viewType == 0x00) {
            viewHolder = new EmptyMessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_favority_group_empty, parent, false), expandableManager);
        }

        return viewHolder;
    }

    @Override
    public ViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return StarChannelViewHolder.create(parent, memberRepository);
    }

    /**
     * A GroupViewHolder receives hasFolders so that a folder with an empty id can choose its fixed
     * title. The network-error holder gets no binding here.
     */
    @Override
    public void onBindGroupViewHolder(ViewHolder holder, int groupPosition, int viewType) {
        if (holder instanceof GroupViewHolder) {
            FavoriteFolder folder = folders.get(groupPosition);
            GroupViewHolder groupViewHolder = (GroupViewHolder) holder;

            groupViewHolder.bind(groupPosition, folder, hasFolders);

        } else if (holder instanceof EmptyMessageViewHolder) {
            EmptyMessageViewHolder noChannelViewHolder = (EmptyMessageViewHolder) holder;
            noChannelViewHolder.setEmptyMessage(R.string.favority_empty);
        }
    }

    /**
     * The listeners capture the FavoriteChannel found at bind time, so a click reports that object
     * until the row is bound again. Any exception during binding, including a holder of another
     * type, is logged and the row keeps its previous content.
     */
    @Override
    public void onBindChildViewHolder(ViewHolder holder, int groupPosition, int childPosition, int viewType) {
        FavoriteChannel channel = getChannelAt(groupPosition, childPosition);
        if (null == channel) return;
        try {
            StarChannelViewHolder viewHolder = (StarChannelViewHolder) holder;
            viewHolder.setItemClickListener(view -> onChannelClickedView(channel, view));
            viewHolder.setItemLongClickListener(view -> onChannelLongClickedView(channel, view));
            viewHolder.bind(channel, channel.getChannel(), myMemberId);
        } catch (Exception e) {
            BaseLog.w("Exception when bind to viewHolder. [" + e.getClass().getSimpleName() + "], " + e.getMessage(), e);
        }
    }

    private void onChannelClickedView(FavoriteChannel channel, View v) {
        dispatchChannelClick(channel);
    }

    private boolean onChannelLongClickedView(FavoriteChannel channel, View v) {
        return dispatchChannelLongClick(channel);
    }

    /**
     * For the member-status payload, only the status indicator is refreshed from memberRepository,
     * with no full rebind. An empty payload list or a missing channel falls back to the full bind,
     * which returns early when the channel is missing. Any other payload value is ignored.
     */
    @Override
    public void onBindChildViewHolder(ViewHolder holder, int groupPosition, int childPosition, int viewType, List<Object> payloads) {
        FavoriteChannel channel = getChannelAt(groupPosition, childPosition);
        if (payloads.isEmpty() || null == channel) {
            onBindChildViewHolder(holder, groupPosition, childPosition, viewType);
        } else {
            for (Object object : payloads) {
                if (object.equals("PAYLOAD_MEMBER_STATUS_CHANGED")) {
                    String memberId = channel.getChannel().getOpponentMemberId();
                    if (memberId != null) {
                        MemberStatus status = memberRepository.getMember(memberId).getStatus();
                        ((StarChannelViewHolder) holder).setMemberStatus(status);
                    }
                }
            }
        }
    }

    /**
     * An out-of-range position or a null channel list is caught and logged, and the method returns
     * null; callers use that null to skip binding.
     */
    private FavoriteChannel getChannelAt(int groupPosition, int childPosition) {
        FavoriteChannel target = null;
        try {
            target = folders.get(groupPosition).getChannels().get(childPosition);
        } catch (Exception e) {
            BaseLog.w(Logger.LogType.TRACKING_LOG, "Exception when getting Favorite Channel. [" + e.getClass().getSimpleName() + "], " + e.getMessage());
        }
        return target;
    }

    /**
     * A non-empty channel id produces a channel click. Otherwise a member click is emitted with
     * the member id, even when that id is empty too.
     */
    private void dispatchChannelClick(FavoriteChannel channel) {
        String channelId = channel.getChannelId();
        String memberId = channel.getMemberId();

        if (StringUtils.isNotEmpty(channelId)) {
            FavoriteItemClickEvent itemEvent = FavoriteItemClickEvent.ACTION_CHANNEL_CLICKED;
            itemEvent.setChannelId(channelId);
            clickSubject.onNext(itemEvent);
        } else {
            FavoriteItemClickEvent itemEvent = FavoriteItemClickEvent.ACTION_MEMBER_CLICKED;
            itemEvent.setMemberId(memberId);
            clickSubject.onNext(itemEvent);
        }
    }

    /**
     * Returns false, leaving the long press unconsumed, only when both ids are empty. The channel
     * variant also records whether the channel is displayed, which is false when its Channel is
     * not loaded.
     */
    private boolean dispatchChannelLongClick(FavoriteChannel channel) {
        String channelId = channel.getChannelId();
        String memberId = channel.getMemberId();

        FavoriteItemClickEvent itemEvent;

        if (StringUtils.isNotEmpty(channelId)) {
            itemEvent = FavoriteItemClickEvent.ACTION_CHANNEL_LONG_CLICKED;
            itemEvent.setChannelId(channelId);
            itemEvent.setDisplayed(channel.getChannel() != null && channel.getChannel().isDisplayed());
            clickSubject.onNext(itemEvent);
        } else if (StringUtils.isNotEmpty(memberId)) {
            itemEvent = FavoriteItemClickEvent.ACTION_MEMBER_LONG_CLICKED;
            itemEvent.setMemberId(memberId);
            clickSubject.onNext(itemEvent);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Every row whose entry equals memberId, ignoring case, is fully rebound, so a member shown in
     * two expanded folders is notified twice. memberId must not be null. Each index of the flat
     * list is passed directly as the item position.
     */
    public void refreshMemberItem(final String memberId) {
        List<String> idList = buildMemberIdList();
        for (int i = 0; i < idList.size(); i++) {
            if (memberId.equalsIgnoreCase(idList.get(i))) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Matches rows the same way as refreshMemberItem but sends the status payload, so only the
     * status indicator is rebound.
     */
    public void updateMemberStatus(final String memberId) {
        List<String> idList = buildMemberIdList();
        for (int i = 0; i < idList.size(); i++) {
            if (memberId.equalsIgnoreCase(idList.get(i))) {
                notifyItemChanged(i, "PAYLOAD_MEMBER_STATUS_CHANGED");
            }
        }
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(ViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        // The library may expand or collapse a group only when its row is both enabled and
        // clickable.
        return holder.itemView.isEnabled() && holder.itemView.isClickable();
    }

    public Observable<FavoriteItemClickEvent> getClickEvents() {
        // hide() returns a plain Observable, so subscribers cannot push events into the subject.
        return clickSubject.hide();
    }
}
