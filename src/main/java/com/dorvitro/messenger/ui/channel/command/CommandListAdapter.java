/*
 * A RecyclerView adapter that shows command items. Each item is shown under its app's header, and
 * the first item of an app carries that header. The adapter keeps its own copy of the list, and
 * setCommandList replaces that copy completely. isSameCommandList lets a caller skip that full
 * refresh when nothing changed. Each click is mapped to the holder's current position and the item
 * there is passed to the listener. bind sets header, divider, description and icon visibility from
 * each item's flags.
 */
package com.dorvitro.messenger.ui.channel.command;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.view.CommandItem;
import com.dorvitro.messenger.util.common.MediaUtil;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.image.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class CommandListAdapter extends RecyclerView.Adapter {

	public interface OnCommandClickListener {
		void onCommandClick(final CommandItem commandItem);
	}

	private final List<CommandItem> items = new ArrayList<>();
	private final OnCommandClickListener listener;

	public CommandListAdapter(OnCommandClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Copies the items into the adapter's own list and redraws every row, because no per-item
	 * change is worked out.
	 */
	public void setCommandList(List<CommandItem> commandItems) {
		this.items.clear();
		this.items.addAll(commandItems);
		notifyDataSetChanged();
	}

	/**
	 * Compares in order with equals. The same items in a different order count as a different
	 * list, and a null list is never the same.
	 */
	public boolean isSameCommandList(List<CommandItem> otherCommandItems) {
		if (otherCommandItems == null) {
			return false;
		}
		if(otherCommandItems.size() != items.size()) {
			return false;
		}
		for(int i = 0 ; i < otherCommandItems.size(); ++i) {
			if (!otherCommandItems.get(i).equals(items.get(i))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		CommandViewHolder holder = CommandViewHolder.create(parent);
		// The listener is set once per holder. It looks up the item when the click happens, so
		// recycled holders report the item they show now.
		holder.itemView.setOnClickListener(view -> onItemClick(holder, view));
		return holder;
	}

	private void onItemClick(RecyclerView.ViewHolder holder, View view) {
		if (listener == null) {
			return;
		}
		int adapterPosition = holder.getAdapterPosition();
		if (items == null) {
			return;
		}
		// The position is -1 (RecyclerView.NO_POSITION) while the holder is being removed or the
		// data is changing. Such clicks are ignored.
		if (adapterPosition < 0 || adapterPosition >= items.size()) {
			return;
		}
		listener.onCommandClick(items.get(adapterPosition));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		CommandItem commandItem = items.get(position);
		CommandViewHolder commandViewHolder = (CommandViewHolder)holder;
		commandViewHolder.bind(commandItem);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	private static class CommandViewHolder extends RecyclerView.ViewHolder {
		public static CommandViewHolder create(ViewGroup parent) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_channel_log_command, parent, false);
			return new CommandViewHolder(view);
		}

		private final ImageView iconView;
		private final TextView appNameView;
		private final TextView nameView;
		private final TextView paramView;
		private final TextView descriptionView;
		private final View appDividerView;
		private final View topDividerView;

		CommandViewHolder(View itemView) {
			super(itemView);
			this.iconView = itemView.findViewById(R.id.command_icon);
			this.appNameView = itemView.findViewById(R.id.appName);
			this.nameView = itemView.findViewById(R.id.name);
			this.paramView = itemView.findViewById(R.id.param);
			this.descriptionView = itemView.findViewById(R.id.description);
			this.appDividerView = itemView.findViewById(R.id.appDivider);
			this.topDividerView = itemView.findViewById(R.id.view_top_divider);
		}

		void bind(CommandItem commandItem) {
			appNameView.setText(commandItem.getAppName());
			nameView.setText(commandItem.getName());
			paramView.setText(commandItem.getParam());
			descriptionView.setText(commandItem.getDescription());

			// The fallback icon depends on the command name. The same resource is passed in both
			// placeholder arguments.
			int placeHolder = CommandItemUtils.getCommandIconRes(commandItem.getName());

			ImageLoader2.loadWithPlaceholder(
					placeHolder,
					commandItem.getIconUrl(),
					iconView, placeHolder);

			if(StringUtils.isEmpty(commandItem.getDescription())) {
				descriptionView.setVisibility(View.GONE);
			} else {
				descriptionView.setVisibility(View.VISIBLE);
			}
			// Only the row at position 0 shows the top divider.
			topDividerView.setVisibility(getAdapterPosition() == 0 ? View.VISIBLE : View.GONE);
			boolean isSystemCommand = commandItem.isSystemCommand();

			// Every style on the header is set in both branches because recycled holders keep the
			// previous row's state. A system command header uses color b_3, 13sp text, 3dp top
			// padding and the app divider. Other headers use d_1, 15sp, no padding and no divider.
			if (commandItem.isFirstCommandInApp()) {
				int appNameColor = isSystemCommand ? R.color.b_3 : R.color.d_1;
				appNameView.setTextColor(ContextCompat.getColor(itemView.getContext(), appNameColor));
				float appNameSize = isSystemCommand ? 13.0f : 15.0f;
				appNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, appNameSize);
				appNameView.setVisibility(View.VISIBLE);

				int top = MediaUtil.dpToPx(isSystemCommand ? 3.0f : 0.0f);
				appNameView.setPadding(0, top, 0, 0);

				appDividerView.setVisibility(isSystemCommand ? View.VISIBLE : View.GONE);

			} else {
				appNameView.setVisibility(View.GONE);
				appDividerView.setVisibility(View.GONE);
			}
			// System commands never show an icon, even though an image load was started above.
			if (isSystemCommand) {
				iconView.setVisibility(View.GONE);
			} else {
				iconView.setVisibility(View.VISIBLE);
			}
		}
	}
}
