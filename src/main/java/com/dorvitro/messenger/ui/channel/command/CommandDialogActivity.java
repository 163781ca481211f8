/*
 * Shows a command's dialog as a form of input rows and submits it through a view model. onCreate
 * builds the view model from the intent's trigger and channel ids and the command repository, then
 * observes its element list and its submit result. Each element-list emission rebuilds every row
 * from scratch. A row's input, keyboard type, error text and picker click are set from its element
 * model. A Select row opens CommandDialogSelectActivity with request code 1111, and
 * onActivityResult writes the chosen value back to the view model under pendingElementName, the
 * only state kept between opening the picker and getting its result.
 */
package com.dorvitro.messenger.ui.channel.command;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProviders;

import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.analytics.Screen;
import com.dorvitro.messenger.data.CommandDialogElement;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.data.command.CommandDataSource;
import com.dorvitro.messenger.data.view.CommandDialogElementModel;
import com.dorvitro.messenger.databinding.CommandDialogBinding;
import com.dorvitro.messenger.databinding.CommandDialogBinding2;
import com.dorvitro.messenger.ui.common.InAppNotificationUtil;
import com.dorvitro.messenger.util.common.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CommandDialogActivity extends AppCompatActivity {

    private CommandDialogViewModel viewModel;
    private CommandDialogBinding binding;
    /**
     * Name of the Select element whose picker was opened last, needed because the picker's result
     * intent carries only the chosen value and not which element it belongs to.
     */
    private String pendingElementName;

    /**
     * Both ids are stored as string extras under the same keys that createViewModel reads back,
     * and either may be null.
     */
    public static Intent createIntent(Activity activity, String triggerId, String channelId) {
        Intent intent = new Intent(activity, CommandDialogActivity.class);
        intent.putExtra("command_dialog_trigger_id", triggerId);
        intent.putExtra("command_dialog_channel_id", channelId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_command_dialog);
        // The view model has to exist before setCommand and before the observers below are
        // attached to its LiveData.
        viewModel = createViewModel(getIntent());
        // The lifecycle owner lets LiveData expressions in the layout update the views.
        binding.setLifecycleOwner(this);
        binding.setCommand(viewModel);

        binding.btnBack.setOnClickListener(this::onCancelClicked);
        binding.confirm.setOnClickListener(this::onSubmitClicked);

        observePairResult();
        observeElements();

        InAppNotificationUtil.observeNotifications(this);
        AnalyticsHolder.logScreen(Screen.CommandDialog);
    }

    private void onCancelClicked(View view) {
        finish();
    }

    private void onSubmitClicked(View view) {
        // Each tap calls submit again and observes the LiveData it returns, and onSubmitResult
        // closes the screen on any emitted value, true or false.
        viewModel.submit().observe(this, this::onSubmitResult);
    }

    private void onSubmitResult(Boolean isSuccess) {
        finish();
    }

    private CommandDialogViewModel createViewModel(Intent intent) {
        // Without an intent both ids stay null and are still handed to the factory.
        String triggerId = intent != null ? intent.getStringExtra("command_dialog_trigger_id") : null;
        String channelId = intent != null ? intent.getStringExtra("command_dialog_channel_id") : null;
        CommandDataSource dataSource = DataComponent.getCommandRepository();
        CommandDialogViewModel.CommandDialogViewModelFactory factory =
                new CommandDialogViewModel.CommandDialogViewModelFactory(getApplication(), dataSource, triggerId, channelId);
        // ViewModelProviders returns the existing view model after a configuration change, so the
        // factory and its ids only matter the first time.
        return ViewModelProviders.of(this, factory).get(CommandDialogViewModel.class);
    }

    private void observePairResult() {
        // Separate from submit(): a pair from getSubmitResult closes the screen only when its
        // second value is true.
        viewModel.getSubmitResult().observe(this, this::onPairResult);
    }

    private void onPairResult(Pair<Integer, Boolean> pair) {
        int resultCode = pair.first;
        if (pair.second) {
            finish();
        }

    }

    private void observeElements() {
        viewModel.getElementModelsLiveData().observe(this, this::renderElements);
    }

    private void renderElements(List<CommandDialogElementModel> list) {
        // Clearing first means every emission fully replaces the rows, so what is shown always
        // comes from the model values and not from earlier views.
        binding.dialogElementList.removeAllViews();
        if (list == null) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (CommandDialogElementModel element : list) {
            // attachToRoot true adds each inflated row to dialogElementList directly, in list
            // order.
            CommandDialogBinding2 elementBinding = DataBindingUtil.inflate(inflater, R.layout.item_dialog_element, binding.dialogElementList, true);
            elementBinding.setCommandViewModel(viewModel);
            elementBinding.setElementModel(element);

            // Input is set before bindElementError adds its length watcher, so setting the stored
            // text does not trigger that watcher.
            bindElementInput(element, elementBinding);
            applyInputType(element, elementBinding);
            bindElementError(element, elementBinding);
            bindSelectClick(element, elementBinding);
        }
    }

    private void bindElementInput(CommandDialogElementModel element, CommandDialogBinding2 binding) {
        // Select rows show the value in tvCommandConfirm; other rows fill editText and put the
        // cursor at the end, e.g. input "abc" gives selection 3.
        if (element.getInput() != null) {
            if (element.getType() == CommandDialogElement.Type.Select) {
                binding.tvCommandConfirm.setText(element.getInput());
            } else {
                binding.editText.setText(element.getInput());
                binding.editText.setSelection(element.getInput().length());
            }
        }
    }

    private void applyInputType(CommandDialogElementModel element, CommandDialogBinding2 binding) {
        // Only Text elements with a subtype change the keyboard; other types keep the layout's
        // input type, and subtypes not listed get plain text.
        if (element.getType() == CommandDialogElement.Type.Text && element.getSubtype() != null) {
            switch (element.getSubtype()) {
                case Number:
                    binding.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                case Email:
                    binding.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    break;
                case Tel:
                    binding.editText.setInputType(InputType.TYPE_CLASS_PHONE);
                    break;
                case Url:
                    binding.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                    break;
                default:
                    binding.editText.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
            }
        }
    }

    private void bindElementError(CommandDialogElementModel element, CommandDialogBinding2 binding) {
        // An error swaps the title for the description; the description text is replaced only when
        // the error message is non-empty, otherwise the layout's text stays.
        if (element.isError()) {
            binding.tvCommandDescription.setVisibility(View.VISIBLE);
            binding.tvCommandTitle.setVisibility(View.GONE);
            if (StringUtils.isNotEmpty(element.getError())) {
                binding.tvCommandDescription.setText(element.getError());
            }
            // A new watcher goes on each newly inflated EditText, since rows are recreated on
            // every render.
            binding.editText.addTextChangedListener(new ErrorLengthWatcher(
                    element.getMinLength(),
                    element.getMaxLength(),
                    binding.editText,
                    binding.tvCommandDescription,
                    binding.tvCommandTitle));
        } else {
            binding.tvCommandDescription.setVisibility(View.GONE);
            binding.tvCommandTitle.setVisibility(View.VISIBLE);
        }
    }

    private void bindSelectClick(CommandDialogElementModel element, CommandDialogBinding2 binding) {
        // Select elements without options get no click listener, so tapping them does nothing.
        if (element.getType() == CommandDialogElement.Type.Select && element.getOptions() != null) {
            binding.tvCommandConfirm.setOnClickListener(v -> openSelectOption(element, v));
        }
    }

    private void openSelectOption(CommandDialogElementModel element, View v) {
        pendingElementName = element.getName();
        startActivityForResult(
                CommandDialogSelectActivity.createIntent(this, new ArrayList<>(element.getOptions())),
                1111);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns RESULT_CANCELED, leaving the element's input unchanged.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            String value = CommandDialogSelectActivity.getSelectedValue(data);
            viewModel.updateInput(pendingElementName, value);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static void setMinimumHeightCompat(View view, float minDp) {
        // The float is cast to int, dropping the fraction, so 48.7 becomes 48.
        view.setMinimumHeight((int) minDp);
    }

    /**
     * Hides the error once the text length falls in the inclusive range min to max; views are held
     * weakly so the watcher does not keep them alive.
     */
    private static class ErrorLengthWatcher implements TextWatcher {
        private final int min;
        private final int max;
        private final WeakReference<EditText> editTextRef;
        private final WeakReference<View> descriptionRef;
        private final WeakReference<View> titleRef;

        ErrorLengthWatcher(int min, int max, EditText editText, View description, View title) {
            this.min = min;
            this.max = max;
            this.editTextRef = new WeakReference<>(editText);
            this.descriptionRef = new WeakReference<>(description);
            this.titleRef = new WeakReference<>(title);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Acts only while the description is on screen, so once it is hidden, later edits do
            // nothing and the error is not shown again.
            if (descriptionRef.get() == null || !descriptionRef.get().isShown()) {
                return;
            }
            // With min 2 and max 10, a length of 1 changes nothing, while a length of 5 shows the
            // title, hides the description and resets the field background.
            int length = editable == null ? 0 : editable.length();
            if (length >= min && length <= max && descriptionRef.get() != null) {
                titleRef.get().setVisibility(View.VISIBLE);
                descriptionRef.get().setVisibility(View.GONE);
                editTextRef.get().setBackgroundResource(R.drawable.bg_command_dialog_element);
            }
        }
    }
}
