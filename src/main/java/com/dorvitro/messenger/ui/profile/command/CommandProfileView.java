/*
 * Renders a command app's profile. The header image, name and description come from the first
 * CommandItem. The rows below list every item's command text, or a single contact row for the
 * "/roundee" command. setCommandItems copies the items into the view's own list and redraws
 * everything from it, so it can be called again with fresh data.
 */
package com.dorvitro.messenger.ui.profile.command;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.view.CommandItem;
import com.dorvitro.messenger.ui.channel.command.CommandItemUtils;
import com.dorvitro.messenger.util.image.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class CommandProfileView extends LinearLayout {
	private final List<CommandItem> commandItems = new ArrayList<>();
	private ImageView profileImage;
	private TextView appNameView;
	private TextView descriptionView;
	private View labelView;
	private LinearLayout itemLayout;

	/**
	 * Every constructor ends here, so the layout is inflated and the child views are bound
	 * whichever way the view is created.
	 */
	public CommandProfileView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public CommandProfileView(final Context context) {
		this(context, (AttributeSet) null);
	}

	public CommandProfileView(final Context context, final AttributeSet attrs) {
		this(context, attrs, -1);
	}

	private void init(final Context context) {
		inflate(context, R.layout.view_command_profile, this);
		setOrientation(VERTICAL);
		bindViews();
	}

	private void bindViews() {
		profileImage = findViewById(R.id.profile_pic);
		appNameView = findViewById(R.id.command_app_name);
		descriptionView = findViewById(R.id.command_app_description);
		labelView = findViewById(R.id.command_label);
		itemLayout = findViewById(R.id.command_item_layout);
		final View onBadge = findViewById(R.id.onoff_mark);
		// The on/off badge in the shared layout is always hidden in this view.
		onBadge.setVisibility(GONE);
	}

	public void setCommandItems(final List<CommandItem> items) {
		commandItems.clear();
		commandItems.addAll(items);
		bindFirstItem();
	}

	private void bindFirstItem() {
		// An empty list leaves the previous header and rows in place.
		if (commandItems.isEmpty()) {
			return;
		}

		final CommandItem item = commandItems.get(0);
		// The first item's name decides the mode, compared without case, so "/Roundee" also
		// matches.
		boolean isRoundee = "/roundee".equalsIgnoreCase(item.getName());
		if (isRoundee) {
			labelView.setVisibility(GONE);
		}
		appNameView.setText(item.getAppName());
		final String description = isRoundee
				? getContext().getString(R.string.roundee_description)
				: item.getAppDescription();
		descriptionView.setText(description);

		// The icon resource is picked from the command name and handed to the loader together with
		// the remote icon URL.
		final int defaultImage = CommandItemUtils.getCommandIconRes(item.getName());
		ImageLoader2.loadWithPlaceholder(defaultImage, item.getIconUrl(), profileImage, defaultImage);

		// Cleared first so repeated calls replace the rows instead of appending to them.
		itemLayout.removeAllViews();
		if (isRoundee) {
			addRoundeeContact();
		} else {
			addCommandItems();
		}
	}

	private void addRoundeeContact() {
		final LayoutInflater inflater = LayoutInflater.from(getContext());
		final String contact = getContext().getString(R.string.roundee_contact);
		final TextView view = (TextView) inflater.inflate(R.layout.view_command_item, itemLayout, false);
		view.setText(contact);
		itemLayout.addView(view);
	}

	private void addCommandItems() {
		final LayoutInflater inflater = LayoutInflater.from(getContext());
		for (CommandItem item : commandItems) {
			final Spannable spannable = buildItemText(item);
			final TextView view = (TextView) inflater.inflate(R.layout.view_command_item, itemLayout, false);
			view.setText(spannable);
			itemLayout.addView(view);
		}
	}

	private Spannable buildItemText(final CommandItem item) {
		final String param = item.getParam();
		final int dark2 = ContextCompat.getColor(getContext(), R.color.d_2);

		final SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(item.getName()).append(" ").append(param);

		// Only the parameter part gets the highlight color
		final int end = builder.length();
		// Example: name "/poll" and param "<q>" give "/poll <q>" of length 9, so start is 6 and
		// end is 9; the description added next lies past end and stays uncolored.
		final int start = end - param.length();
		if (!TextUtils.isEmpty(item.getDescription())) {
			builder.append("\n").append(item.getDescription());
		}
		builder.setSpan(
				new ForegroundColorSpan(dark2),
				start, end,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return builder;
	}
}
