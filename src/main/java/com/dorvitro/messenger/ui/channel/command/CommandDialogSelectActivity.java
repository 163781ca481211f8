/*
 * Lets the user pick one option for a Select element of the command dialog and returns its value.
 * createIntent packs the options as two parallel string lists, one of texts and one of values, and
 * loadOptions pairs them again by index for the view model factory. Typing in the search box
 * passes the full text to the view model's filter, and each filtered list replaces the adapter.
 * Tapping an option sets RESULT_OK with its value, which the caller reads through
 * getSelectedValue.
 */
package com.dorvitro.messenger.ui.channel.command;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProviders;

import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.analytics.Screen;
import com.dorvitro.messenger.databinding.CommandSelectOptionBinding;
import com.dorvitro.messenger.entity.CommandOption;
import com.dorvitro.messenger.ui.common.InAppNotificationUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CommandDialogSelectActivity extends AppCompatActivity implements CommandOptionAdapter.OnCommandOptionClickListener {

    private CommandSelectOptionBinding binding;
    private CommandOptionViewModel viewModel;

    /**
     * Texts and values are added in the same loop, so index i in both lists belongs to the same
     * option; a null list adds no extras and the picker opens empty.
     */
    public static Intent createIntent(Activity activity, List<CommandOption> options) {
        Intent intent = new Intent(activity, CommandDialogSelectActivity.class);
        if (options != null) {
            ArrayList<String> texts = new ArrayList<>();
            ArrayList<String> values = new ArrayList<>();
            for (CommandOption option : options) {
                texts.add(option.getText());
                values.add(option.getValue());
            }
            intent.putStringArrayListExtra("command_dialog_select_option_text_list", texts);
            intent.putStringArrayListExtra("command_dialog_select_option_value_list", values);
        }
        return intent;
    }

    public static String getSelectedValue(Intent data) {
        // Null data, as when the picker is closed without a choice, yields null.
        return data == null ? null : data.getStringExtra("command_dialog_selected_value");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_command_select_option);
        // The factory's options are used only when the view model is first created and survive
        // configuration changes through ViewModelProviders.
        viewModel = ViewModelProviders.of(this, new CommandOptionViewModel.CommandOptionViewModelFactory(loadOptions()))
                .get(CommandOptionViewModel.class);
        // Each filtered emission builds a new adapter rather than updating the old one.
        viewModel.getFilteredOptions().observe(this, this::onOptionsChanged);
        binding.setLifecycleOwner(this);
        binding.btnBack.setOnClickListener(this::onBackClicked);
        binding.searchView.addTextChangedListener(new SearchTextWatcher(viewModel));

        AnalyticsHolder.logScreen(Screen.CommandDialog);
        InAppNotificationUtil.observeNotifications(this);
    }

    private void onOptionsChanged(List<CommandOption> options) {
        setOptions(options);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private List<CommandOption> loadOptions() {
        List<CommandOption> commandOptions = new ArrayList<>();
        // Without an intent an empty list is returned, so the screen shows no options.
        if (getIntent() == null) {
            return commandOptions;
        }
        ArrayList<String> texts = getIntent().getStringArrayListExtra("command_dialog_select_option_text_list");
        ArrayList<String> values = getIntent().getStringArrayListExtra("command_dialog_select_option_value_list");
        if (texts != null) {
            // The texts list decides the count, and values are read at the same index to rebuild
            // each pair.
            for (int i = 0; i < texts.size(); i++) {
                commandOptions.add(new CommandOption(texts.get(i), values.get(i)));
            }
        }
        return commandOptions;
    }

    private void setOptions(List<CommandOption> commandOptions) {
        CommandOptionAdapter adapter = new CommandOptionAdapter(commandOptions, this);
        binding.optionList.setAdapter(adapter);
    }

    @Override
    public void onOptionClick(CommandOption option) {
        // Only the value is returned, so the caller must remember which element the picker was
        // opened for.
        setResult(RESULT_OK, new Intent().putExtra("command_dialog_selected_value", option.getValue()));
        finish();
    }

    private static class SearchTextWatcher implements TextWatcher {
        /**
         * Held weakly so the watcher does not keep the view model alive.
         */
        private final WeakReference<CommandOptionViewModel> viewModelRef;

        SearchTextWatcher(CommandOptionViewModel viewModel) {
            this.viewModelRef = new WeakReference<>(viewModel);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (viewModelRef.get() != null) {
                // Passes the whole current text on each change, not just the changed part.
                viewModelRef.get().filterOptions(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
