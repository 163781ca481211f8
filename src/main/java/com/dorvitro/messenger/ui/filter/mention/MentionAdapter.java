/*
 * Lists mention type strings as filter rows and emits the chosen type string when a row is tapped.
 * Each known type maps to a different bind. "all" uses the mention filter type's header style and
 * "channel" uses the channel mention filter. "me" loads the current member from the repository to
 * show their picture.
 */
package com.dorvitro.messenger.ui.filter.mention;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.ui.filter.FilterType;
import com.dorvitro.messenger.ui.filter.item.FilterViewHolder;
import com.google.android.gms.common.util.CollectionUtils;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class MentionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final MemberRepository memberRepository;
    private final String myMemberId;

    /**
     * Emits the raw mention type of the tapped row; hidden behind getSelectionEvents.
     */
    private PublishSubject<String> selectionSubject = PublishSubject.create();

    private List<String> mentionTypes;

    public MentionAdapter(String memberId, MemberRepository memberRepository) {
        this.myMemberId = memberId;
        this.memberRepository = memberRepository;
    }

    public void setMentionTypes(List<String> mentionTypes) {
        this.mentionTypes = mentionTypes;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return FilterViewHolder.create(viewGroup);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FilterViewHolder filterViewHolder = (FilterViewHolder) viewHolder;

        String mentionType = mentionTypes.get(position);

        // The listener is set before the switch, so every row emits on tap, including a type that
        // matches no case and is left unbound.
        filterViewHolder.setClickListener(view -> emitSelection(mentionType, view));

        switch (mentionType) {
            case "all":
                filterViewHolder.bindType(FilterType.MENTION);
                break;
            case "channel":
                filterViewHolder.bindFilter(MentionFilter.CHANNEL);
                break;
            case "me":
                // Looks up the current member again on each bind of this row, using the id given
                // to the constructor.
                Member me = memberRepository.getMember(myMemberId);
                filterViewHolder.bindMentionMember(MentionFilter.ME, me);
                break;
        }
    }

    private void emitSelection(String mentionType, View v) {
        selectionSubject.onNext(mentionType);
    }

    @Override
    public int getItemCount() {
        return mentionTypes == null ? 0 : mentionTypes.size();
    }

    public Observable<String> getSelectionEvents() {
        return selectionSubject.hide();
    }

    public boolean isEmpty() {
        return CollectionUtils.isEmpty(mentionTypes);
    }
}
