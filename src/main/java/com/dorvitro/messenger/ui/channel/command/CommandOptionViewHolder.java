/*
 * Inflates a single command option row and shows the option's text. Holders are only built through
 * create, because the constructor is private.
 */
package com.dorvitro.messenger.ui.channel.command;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.entity.CommandOption;

public class CommandOptionViewHolder extends RecyclerView.ViewHolder {
	public static CommandOptionViewHolder create(ViewGroup parent) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.viewholder_channel_log_select_command_option, parent, false);
		return new CommandOptionViewHolder(itemView);
	}

	private TextView textView;

	private CommandOptionViewHolder(View itemView) {
		super(itemView);
		this.textView = itemView.findViewById(R.id.text);
	}

	/**
	 * Shows getText, while CommandOptionViewModel filters on getValue, so the text on screen can
	 * differ from the text that matched the query.
	 */
	public void bind(CommandOption option) {
		textView.setText(option.getText());
	}

}
