/*
 * Binds one favorite-folder header row and toggles that folder's expansion on tap through the
 * shared RecyclerViewExpandableItemManager. The row shows the title with a channel count, a drop
 * arrow whose selected state follows expansion, and top and bottom dividers chosen from the row's
 * position and expansion. onClick uses the position stored by the most recent bind, so bind must
 * run before taps mean anything.
 */
package com.dorvitro.messenger.ui.main.starChannel.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.DMApplication;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.entity.FavoriteFolder;
import com.dorvitro.messenger.util.common.StringUtils;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.pridalio.android.toastappbase.log.BaseLog;

public class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	private View rootView;
	/**
	 * Set at the end of bind. Before the first bind it is 0, so a tap at that point toggles group
	 * 0.
	 */
	public int position;

	private RecyclerViewExpandableItemManager expandableManager;

	private StarGroupTitleView nameView;
	private ImageView dropIcon;
	private View topDivider;
	private View bottomDivider;

	public GroupViewHolder(View v, final RecyclerViewExpandableItemManager expandableItemManager){
		super(v);
		rootView = v;
		expandableManager = expandableItemManager;

		nameView = (StarGroupTitleView) v.findViewById(R.id.name_view);
		dropIcon = (ImageView) v.findViewById(R.id.item_drop_icon);
		topDivider = v.findViewById(R.id.top_divider);
		bottomDivider = v.findViewById(R.id.bottom_divider);

		itemView.setOnClickListener (this);
	}

	public void bind(int position, FavoriteFolder folder, boolean isFavoriteExisted){
		if (null == folder) {
			BaseLog.d("ChannelGroupViewHolder",
					"ChannelGroupViewHolder group is gone!");
			rootView.setVisibility(View.GONE);
			return;
		}
		rootView.setVisibility(View.VISIBLE);

		// A folder with an empty id shows a fixed name chosen by isFavoriteExisted instead of its
		// own title. Both branches reset the row height to wrap content.
		if (StringUtils.isEmpty(folder.getId())) {
			// 즐겨찾기가 있는지 검사하여 그룹기타/즐겨찾기로 그룹명 변경 하여 보여줌
			itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			nameView.setGroupNameCount(DMApplication.instance.getString(isFavoriteExisted ? R.string.etc_group : R.string.favorite_group), folder.getChannelCount());
		} else {
			itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			nameView.setGroupNameCount(folder.getTitle(), folder.getChannelCount());
		}

		if (folder.getChannelCount() > 0) {
			dropIcon.setVisibility(View.VISIBLE);
			dropIcon.setSelected(expandableManager.isGroupExpanded(position) ? true : false);
		} else {
			dropIcon.setVisibility(View.GONE);
		}

		if (position <= 0) {
			topDivider.setVisibility(View.GONE);
		} else {
			topDivider.setVisibility(View.VISIBLE);
		}

		boolean isExpand = expandableManager.isGroupExpanded(position);
		int groupCount = expandableManager.getGroupCount();

		// The bottom divider is hidden when the folder is expanded with channels, when it has no
		// channels, or when it is collapsed and not the last group. It shows only for a collapsed
		// last group that has channels. For example, with 3 groups and 2 channels in a collapsed
		// folder, position 1 hides it because 2 > 1, while position 2 shows it.
		if ((isExpand && folder.getChannelCount() > 0) ||
				folder.getChannelCount() == 0 ||
				--groupCount > position && !isExpand) {
			bottomDivider.setVisibility(View.GONE);
		} else {
			bottomDivider.setVisibility(View.VISIBLE);
		}

		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (expandableManager.isGroupExpanded(position)) {
			expandableManager.collapseGroup(position);
			dropIcon.setSelected (false);
		} else {
			expandableManager.expandGroup(position);
			dropIcon.setSelected (true);
		}
	}

}
