/*
 * A RecyclerView adapter that shows one text row per command option. It reads the caller's list
 * directly and does not copy it. A click finds the option at the holder's current position and
 * passes it to the listener.
 */
package com.dorvitro.messenger.ui.channel.command;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.entity.CommandOption;

import java.util.List;

public class CommandOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public interface OnCommandOptionClickListener {
		void onOptionClick(CommandOption option);
	}

	private final OnCommandOptionClickListener listener;
	private final List<CommandOption> options;

	public CommandOptionAdapter(List<CommandOption> options, OnCommandOptionClickListener listener) {
		this.options = options;
		this.listener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		CommandOptionViewHolder commandOptionViewHolder = CommandOptionViewHolder.create(parent);
		// Without a listener no click handler is attached, so onItemClick only runs when listener
		// is set.
		if (listener != null) {
			commandOptionViewHolder.itemView.setOnClickListener(view -> onItemClick(commandOptionViewHolder, view));
		}
		return commandOptionViewHolder;
	}

	private void onItemClick(CommandOptionViewHolder viewholder, View view) {
		int adapterPosition = viewholder.getAdapterPosition();
		if (options == null) {
			return;
		}
		// Ignores clicks while the holder has no position (-1) or points past the list.
		if (adapterPosition < 0 || adapterPosition >= options.size()) {
			return;
		}
		CommandOption option = options.get(adapterPosition);
		listener.onOptionClick(option);

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		CommandOptionViewHolder vh = (CommandOptionViewHolder) holder;
		CommandOption commandOption = options.get(position);
		vh.bind(commandOption);
	}

	@Override
	public int getItemCount() {
		// A null list gives zero rows, so onBindViewHolder is never called on it.
		return options == null ? 0 : options.size();
	}
}
