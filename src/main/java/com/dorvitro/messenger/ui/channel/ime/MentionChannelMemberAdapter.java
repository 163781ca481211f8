/*
 * Feeds the mention picker list by reusing MemberListAdapter's member rows and, while
 * wholeChannelVisible is set, putting one extra whole-channel row at adapter position 0. Adapter
 * positions are shifted down by one before they reach the parent adapter, and member data indexes
 * are shifted up by one when rows are notified. A tap on the whole-channel row, or an id arriving
 * through onMemberClick, turns into a Member pushed into a PublishSubject that callers read
 * through observeMentionSelected. updateMembers is where new data and the header flag come in, and
 * it decides whether a full refresh is needed.
 */
package com.dorvitro.messenger.ui.channel.ime;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.constants.AvatarColors;
import com.dorvitro.messenger.data.MemberStatusEntry;
import com.dorvitro.messenger.entity.Member;
import com.dorvitro.messenger.ui.common.adapter.MemberListAdapter;
import com.dorvitro.messenger.ui.common.viewholder.MemberViewHolder;
import com.dorvitro.messenger.ui.common.viewholder.MemberViewHolderStyle;
import com.dorvitro.messenger.util.common.MediaUtil;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.config.HttpClientFactory;
import com.dorvitro.messenger.util.image.GravatarUrl;
import com.dorvitro.messenger.util.image.ImageLoader2;
import com.dorvitro.messenger.util.image.ProfileImageTransformation;
import com.squareup.picasso.Callback;

import io.reactivex.Observable;
import io.reactivex.Completable;
import io.reactivex.subjects.PublishSubject;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class MentionChannelMemberAdapter extends MemberListAdapter implements MemberListAdapter.MemberActionListener{

    /**
     * Tells whether the whole-channel row occupies position 0. Every position conversion in this
     * class depends on it, and only updateMembers changes it.
     */
    private boolean wholeChannelVisible = false;
    /**
     * A PublishSubject does not replay, so a subscriber only sees selections made after it
     * subscribed.
     */
    private PublishSubject<Member> mentionSubject = PublishSubject.create();
    public MentionChannelMemberAdapter(Set<MemberViewHolderStyle> memberViewHolderStyles, String memberId) {
        // Starts with an empty member list; real members arrive later through updateMembers.
        super(Collections.emptyList(), memberId, memberViewHolderStyles, null);
        // Points the inherited actionListener slot at this adapter, so onMemberClick and
        // requestMemberCheck below are the callbacks held there.
        actionListener = this;
    }

    public Observable<Member> observeMentionSelected(){
        // hide() lets callers subscribe without being able to cast back to the subject and emit
        // into it.
        return mentionSubject.hide();
    }

    @Override
    public void updateMemberStatus(MemberStatusEntry memberStatus) {
        // indexOfMember gives an index into members, not an adapter position; a negative result
        // means the id is not in the list and the update is dropped.
        int index = indexOfMember(memberStatus.getMemberId());
        if (index < 0 || index >= members.size()) return;
        members.get(index).setStatus(memberStatus.getMemberStatus());
        // Converts the data index to a row position: with the header shown, member index 2 is row
        // 3. The payload string lets a bind that receives payloads tell this is only a status
        // change.
        notifyItemChanged(wholeChannelVisible?index+1:index, "PAYLOAD_MEMBER_STATUS_CHANGED");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 comes only from getItemViewType's header case.
        if(viewType==0){
            WholeChannelViewHolder viewHolder = WholeChannelViewHolder.create(parent);
            // The header row does not go through the parent's click handling; it emits the shared
            // whole-channel Member directly.
            viewHolder.itemView.setOnClickListener(this::onWholeChannelClicked);
            return viewHolder;
        }
        // Every non-header row is built by the parent and cast to MemberViewHolder.
        MemberViewHolder viewHolder = (MemberViewHolder) super.onCreateViewHolder(parent, viewType);
        // A tap anywhere on the row is redirected to memberLayout, so the whole item area runs the
        // same click listener as that inner layout.
        viewHolder.itemView.setOnClickListener(view -> notifyMemberClicked(viewHolder, view));
        return viewHolder;
    }
    private void onWholeChannelClicked(View view){
        mentionSubject.onNext(WholeChannelViewHolder.WHOLE_CHANNEL_MEMBER);
    }
    private static void notifyMemberClicked(MemberViewHolder holder, View view){
        // callOnClick only runs the listener attached to memberLayout; nothing happens if none is
        // attached.
        holder.memberLayout.callOnClick();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if(getItemViewType(position)==0){
            WholeChannelViewHolder wholeChannelViewHolder = (WholeChannelViewHolder) holder;
            // The header holds no per-position data, so binding ignores the position.
            wholeChannelViewHolder.bind();
            return;
        }
        // Maps the row back to a data index: with the header shown, row 1 binds member 0.
        super.onBindViewHolder(holder, wholeChannelVisible?position-1:position);
    }

    @Override
    public int getItemCount() {
        // For example, 5 members with the header shown gives 6 rows.
        return super.getItemCount()+ (wholeChannelVisible ? 1:0);
    }

    @Override
    public int getItemViewType(int position) {
        // All member rows report type 1, whatever types the parent would use, so the parent's
        // onCreateViewHolder always receives 1.
        if(wholeChannelVisible && position==0) return 0;
        return 1;
    }

    public boolean updateMembers(List<Member> memberList, boolean isWholeChannelMention) {

        // Must be compared before the field is overwritten on the next line.
        boolean visibilityChanged = this.wholeChannelVisible != isWholeChannelMention;
        this.wholeChannelVisible = isWholeChannelMention;
        // A different list replaces the data and refreshes everything. Returning true signals that
        // the members themselves changed.
        if (!isSameMemberList(memberList)) {
            replaceMembers(memberList);
            notifyDataSetChanged();
            return true;
        }
        // With the same list but the header toggled, every row still shifts by one, so a full
        // refresh is needed; the result stays false.
        if (visibilityChanged) {
            notifyDataSetChanged();
        }
        return false;
    }

    @Override
    public void onMemberClick(String memberId) {
        // Null or empty ids are ignored.
        if(TextUtils.isEmpty(memberId)) return;
        // The ids are compared without regard to case against the sentinel id "whole_channel".
        if(WholeChannelViewHolder.WHOLE_CHANNEL_MEMBER.getId().equalsIgnoreCase(memberId)){
            mentionSubject.onNext(WholeChannelViewHolder.WHOLE_CHANNEL_MEMBER);
        }
        else{
            // The loop does not stop at the first match, so each member whose id matches without
            // regard to case is emitted.
            for (Member member:members){
               if(member.getId().equalsIgnoreCase(memberId))
                   mentionSubject.onNext(member);
            }
        }
    }

    @Override
    public Completable requestMemberCheck(String memberId) {
        // No check is done; the returned Completable finishes at once.
        return Completable.complete();
    }

    private static class WholeChannelViewHolder extends RecyclerView.ViewHolder  {
        /**
         * A single shared Member stands for the whole channel. Its id and name are set once in the
         * static block and compared against in onMemberClick.
         */
        public static final Member WHOLE_CHANNEL_MEMBER = new Member();
        static {
            WHOLE_CHANNEL_MEMBER.setId("whole_channel");
            WHOLE_CHANNEL_MEMBER.setName("Channel");
        }
        public static WholeChannelViewHolder create(ViewGroup parent) {
            // The parent is passed only for layout parameters; false keeps the view unattached so
            // RecyclerView can add it itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.viewholder_mention_list_channel_memeber, parent, false);
            return new WholeChannelViewHolder(itemView);
        }
        private final ImageView profileImageView;
        private final ImageView circleBackgroundView;
        private final TextView nameView;
        private final TextView positionView;

        public WholeChannelViewHolder(View itemView) {
            super(itemView);

            profileImageView = itemView.findViewById(R.id.item_pic);
            circleBackgroundView = itemView.findViewById(R.id.bg_circle);
            nameView = itemView.findViewById(R.id.item_name_with_nickname);
            positionView = itemView.findViewById(R.id.item_position_with_department);
        }

        public void bind() {
            // The row always shows the sentinel, so the same content is drawn every time.
            Member member = WHOLE_CHANNEL_MEMBER;

            Uri profileUri = resolveProfileUri(member);
            // The fixed value gives colour index 5 % 12 = 5 in loadProfileImage, so the header
            // circle colour never changes.
            long userId = 5;
            loadProfileImage(profileUri, userId);

            nameView.setText(member.getName());

            positionView.setText(itemView.getContext().getString(R.string.mention_hint_whole_channel));
        }

        private void loadProfileImage(final Uri profileUri, long userId) {
            Context context = itemView.getContext();
            // The remainder keeps the index within 0..11 for any non-negative id.
            int colorIndex = (int) (userId % 12);
            int color = AvatarColors.getRandomColors(context)[colorIndex];

            // The coloured circle is prepared here but only applied inside the load callbacks.
            final GradientDrawable drawable = createCircleDrawable(context, color);

            // The outline ring sits on its own view behind the picture and is set whatever the
            // load outcome.
            circleBackgroundView.setBackground(ContextCompat.getDrawable(context, R.drawable.profile_circle_line_shape));

            ImageLoader2.loadUriTransformed(profileUri, profileImageView, new ProfileImageTransformation(), new Callback() {
                @Override
                public void onSuccess() {
                    String scheme = profileUri.getScheme();
                    // Only android.resource URIs, such as the group icon, get the coloured circle
                    // behind them; network photos are shown on their own.
                    if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
                        profileImageView.setBackground(drawable);
                    }
                }
                @Override
                public void onError(Exception e) {
                    // On a failed load the coloured circle is set as the background and the
                    // no-thumbnail image is shown on top.
                    profileImageView.setBackground(drawable);
                    profileImageView.setImageResource(R.drawable.ic_nothumbnail);
                }
            });
        }

        private GradientDrawable createCircleDrawable(Context context, int color) {
            // mutate() gives this view its own drawable state, so setColor does not recolour other
            // users of the same shape resource. The cast requires that resource to be a shape
            // drawable.
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.profile_circle_round_shape).mutate();
            GradientDrawable gradientDrawable = (GradientDrawable) drawable;
            gradientDrawable.setColor(color);

            return gradientDrawable;
        }

        private Uri resolveProfileUri(Member member) {
            // Three cases: with no image, the sentinel gets the group icon resource; with no
            // image, any other member gets a Gravatar URI from its email; otherwise the stored
            // image path is resolved against the server base URL.
            if (StringUtils.isEmpty(member.getProfileImage())) {
                if (WHOLE_CHANNEL_MEMBER.getId().equals(member.getId())) {
                    return MediaUtil.getResourceUri(itemView.getResources(), R.drawable.ic_group);
                } else {
                    return GravatarUrl.gravatarUri(member.getEmailAddress());
                }
            } else {
                // The path is joined to the base URL as is, with no separator added between them.
                return Uri.parse(HttpClientFactory.getBaseUrl() + member.getProfileImage());
            }
        }
    }
}
