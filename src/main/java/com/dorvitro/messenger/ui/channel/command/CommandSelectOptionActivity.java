/*
 * Lets the user pick an option, a channel or a member for a command action and returns the chosen
 * id or value. createIntent serializes the message, attachment and action to JSON, the message
 * with Message.getMessageGson, and initPresenter decodes them the same way for a
 * SelectCommandOptionPresenter. That presenter calls back showOptions, showChannels or showMembers
 * to fill the one RecyclerView, and showResult hands back the presenter that search text and
 * onDestroy use. Every selection path stores the value under EXTRA_SELECTED_VALUE with RESULT_OK
 * and finishes, and the screen is logged to analytics by the action's data source.
 */
package com.dorvitro.messenger.ui.channel.command;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.analytics.Screen;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.domain.MemberRepository;
import com.dorvitro.messenger.entity.Attachment;
import com.dorvitro.messenger.entity.CommandAction;
import com.dorvitro.messenger.entity.CommandOption;
import com.dorvitro.messenger.entity.message.Message;
import com.dorvitro.messenger.ui.common.BaseActivity;
import com.dorvitro.messenger.ui.common.InAppNotificationUtil;
import com.dorvitro.messenger.ui.common.WrapedLinearLayoutManager;
import com.dorvitro.messenger.ui.common.adapter.MemberListAdapter;
import com.dorvitro.messenger.ui.main.channelList.view.ChannelListAdapter;
import com.dorvitro.messenger.ui.main.channelList.view.ChannelViewHolderStyle;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommandSelectOptionActivity extends BaseActivity implements TextWatcher, CommandOptionAdapter.OnCommandOptionClickListener, CommandSelectContract.CommandSelectView {

    /**
     * Keys shared by createIntent, initPresenter and getSelectedValue, so a change must match on
     * both sides.
     */
    private static final String EXTRA_CHANNELID = "extra_channelId";
    private static final String EXTRA_ACTION = "extra_action";
    private static final String EXTRA_MESSAGE = "extra_message";
    private static final String EXTRA_ATTACHMENT = "extra_attachment";
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_SELECTED_VALUE = "extra_selected_value";

    private TextView titleView;
    private RecyclerView recyclerView;
    private CommandSelectContract.CommandSelectPresenter presenter;
    /**
     * Set at construction, this one repository feeds both the interactor and the channel list
     * adapter.
     */
    private MemberRepository memberRepository = DataComponent.getMessengerMemberRepository();

    /**
     * action has to be non-null because its text becomes the screen title.
     */
    public static Intent createIntent(Context context, String channelId, Message message, Attachment attachment, CommandAction action) {
        Gson gson = new Gson();
        Intent intent = new Intent(context, CommandSelectOptionActivity.class);
        intent.putExtra(EXTRA_CHANNELID, channelId);
        // The message uses its own Gson setup, and initPresenter decodes it with the same one.
        intent.putExtra(EXTRA_MESSAGE, Message.getMessageGson().toJson(message));
        intent.putExtra(EXTRA_ATTACHMENT, gson.toJson(attachment));
        intent.putExtra(EXTRA_ACTION, gson.toJson(action));
        intent.putExtra(EXTRA_TITLE, action.getText());
        return intent;
    }

    public static String getSelectedValue(Intent data) {
        return data == null ? null : data.getStringExtra(EXTRA_SELECTED_VALUE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_command_select_option);
        // bindViews has to run first because setTitleFromIntent writes into titleView.
        bindViews();
        setTitleFromIntent();
        initPresenter();
        InAppNotificationUtil.observeNotifications(this);
    }

    private void bindViews() {
        titleView = findViewById(R.id.title);
        recyclerView = findViewById(R.id.optionList);
        View backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(this::onBackClicked);
        EditText searchView = findViewById(R.id.searchView);
        // The activity itself is the search box's TextWatcher, forwarding text in onTextChanged.
        searchView.addTextChangedListener(this);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void setTitleFromIntent() {
        if (getIntent() == null) {
            return;
        }
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        titleView.setText(title);
    }

    private void initPresenter() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Gson gson = new Gson();
        String channelId = intent.getStringExtra(EXTRA_CHANNELID);
        // Gson returns null for a missing extra, which logDataSourceScreen handles by logging
        // nothing.
        CommandAction action = gson.fromJson(intent.getStringExtra(EXTRA_ACTION), CommandAction.class);
        Message message = Message.getMessageGson().fromJson(intent.getStringExtra(EXTRA_MESSAGE), Message.class);
        Attachment attachment = gson.fromJson(intent.getStringExtra(EXTRA_ATTACHMENT), Attachment.class);
        CommandInteractorImpl interactor = new CommandInteractorImpl(
                DataComponent.getCommandRepository(),
                DataComponent.getChannelRepository(),
                memberRepository);
        // The presenter built here is not stored. presenter is set only when showResult passes a
        // presenter back.
        new SelectCommandOptionPresenter(this, interactor).setCommandData(action, message, attachment, channelId);
        logDataSourceScreen(action == null ? null : action.getDataSource());
    }

    private void logDataSourceScreen(CommandAction.DataSource dataSource) {
        if (dataSource == null) {
            return;
        }
        // Each of the three data sources logs its own screen, and any other value logs nothing.
        switch (dataSource) {
            case EXTERNAL:
                AnalyticsHolder.logScreen(Screen.CommandSelectOption);
                break;
            case CHANNELS:
                AnalyticsHolder.logScreen(Screen.CommandSelectChannel);
                break;
            case USERS:
                AnalyticsHolder.logScreen(Screen.CommandSelectMember);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the screen was started without an intent.
        if (presenter != null) {
            presenter.dispose();
        }
    }

    public void setPresenter(CommandSelectContract.CommandSelectPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showOptions(List commandOptions) {
        CommandOptionAdapter adapter = new CommandOptionAdapter(commandOptions, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showChannels(List channelViewModels) {
        // ShowHiddenChannel is the only style passed, for channels that would otherwise be hidden.
        Set<ChannelViewHolderStyle> styles = new HashSet<>();
        styles.add(ChannelViewHolderStyle.ShowHiddenChannel);
        ChannelListAdapter adapter = new ChannelListAdapter(
                this,
                styles,
                accountManager.getMemberId(),
                memberRepository);
        adapter.setChannels(channelViewModels);
        // Clicks are handled on the main thread because the handler sets the result and closes the
        // activity.
        adapter.getClickEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onChannelClicked);
        // Unlike showOptions, this path sets its own layout manager and caching before attaching
        // the adapter.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        recyclerView.setAdapter(adapter);
    }

    private void onChannelClicked(ChannelListAdapter.ChannelItemClickEvent event) {
        // Only a channel click returns a result; other event types are ignored.
        switch (event) {
            case ACTION_CHANNEL_CLICKED:
                setResultValue(event.getChannel().getChannelId());
                finish();
                break;
        }
    }

    @Override
    public void showMembers(List members) {
        MemberListAdapter adapter = new MemberListAdapter(
                members,
                accountManager.getMemberId(),
                new MemberListAdapter.MemberActionListener() {
                    @Override
                    public void onMemberClick(String memberId) {
                        setResultValue(memberId);
                        finish();
                    }

                    @Override
                    public io.reactivex.Completable requestMemberCheck(String member) {
                        // Completes at once, so no member check happens before a click is
                        // accepted.
                        return io.reactivex.Completable.complete();
                    }
                });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new WrapedLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
    }

    @Override
    public void showResult(Object presenter) {
        // The presenter arrives as Object and is cast, so it must implement
        // CommandSelectPresenter.
        setPresenter((CommandSelectContract.CommandSelectPresenter) presenter);
    }

    @Override
    public void onError(String message) {
    }

    @Override
    public void onOptionClick(CommandOption option) {
        setResultValue(option.getValue());
        finish();
    }

    /**
     * setResult is called before finish on each of the option, channel and member paths, so the
     * caller always gets RESULT_OK with the value.
     */
    private void setResultValue(String value) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_SELECTED_VALUE, value);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Passes the full text on each keystroke, so presenter must already be set through
        // showResult.
        presenter.onInputChanged(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
