/*
 * Loads a command dialog from the data source by trigger id, wraps each of its elements in an
 * element model, and publishes the title and the list as LiveData for the dialog screen. The same
 * element list is changed in place by input updates, local checks and server errors, and is then
 * set again on elementModelsData so observers redraw. submit checks required inputs first and
 * sends every input to the server only when all pass. Any errors the server returns are matched to
 * elements by name. If the dialog or channel is missing at construction, only submitResult is set
 * and the element list stays empty.
 */
package com.dorvitro.messenger.ui.channel.command;

import android.app.Application;

import androidx.core.util.Pair;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.CommandDialogElement;
import com.dorvitro.messenger.data.CommandDialogSubmitError;
import com.dorvitro.messenger.data.command.CommandDataSource;
import com.dorvitro.messenger.data.view.CommandDialogElementModel;
import com.dorvitro.messenger.data.websocket.message.CommandDialogMessage;
import com.dorvitro.messenger.ui.SingleLiveEvent;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 * 커맨드 다이얼로그의 요소를 보관하고, 입력을 검증한 뒤 서버에 제출합니다.
 * 서버가 돌려준 오류는 이름이 같은 요소의 error로 기록됩니다.
 * </pre>
 * */
public class CommandDialogViewModel extends AndroidViewModel {
	/**
	 * 서버 전달된 다이얼로그 제목
	 * */
	public final MutableLiveData<String> title = new MutableLiveData<>();
	/**
	 * Shared state for the whole dialog: each setValue on elementModelsData passes this same list
	 * instance, so observers always see the models as they are now.
	 */
	private final List<CommandDialogElementModel> elementModels = new ArrayList<>();
	private final MutableLiveData<List<CommandDialogElementModel>> elementModelsData = new MutableLiveData<>();
	private final CommandDataSource dataSource;
	private final String channelId;
	private final CommandDialogMessage dialogMessage;
	/**
	 * Set only by init, and only when it has to give up.
	 */
	private final SingleLiveEvent<Pair<Integer,Boolean>> submitResult = new SingleLiveEvent<>();
	/**
	 * Holds the submit subscriptions; onCleared clears it so a pending server reply does not touch
	 * a cleared view model.
	 */
	private final CompositeDisposable disposables = new CompositeDisposable();

	CommandDialogViewModel(
			Application application,
		CommandDataSource dataSource,
		String triggerId,
		String channelId)
	{
		super(application);
		this.dataSource = dataSource;
		// May be null for an unknown trigger id; init checks for that before reading anything from
		// it.
		this.dialogMessage = this.dataSource.getCommandDialogMessage(triggerId);
		this.channelId = channelId;
		init();
	}

	private void init() {
		// On this path title and elementModelsData never get a value, so the element list stays
		// empty.
		if (null == this.dialogMessage || null == channelId) {
			submitResult.setValue(new Pair<>(-1,true));
			return;
		}

		title.setValue(this.dialogMessage.getTitle());
		for (CommandDialogElement element : this.dialogMessage.getElements()) {
			elementModels.add(new CommandDialogElementModel(element));
		}
		elementModelsData.setValue(elementModels);
	}

	/**
	 * <pre>
	 *  다이얼로그 메시지나 채널 ID가 없으면 (-1, true)를 전달합니다.
	 * </pre>
	 * */
	public LiveData<Pair<Integer,Boolean>> getSubmitResult() {
		return submitResult;
	}

	public LiveData<List<CommandDialogElementModel>> getElementModelsLiveData() {
		return elementModelsData;
	}

	@Override
	protected void onCleared() {
		disposables.clear();
		super.onCleared();
	}

	/**
	 * <pre>
	 *  이름이 같은 요소의 입력이 바뀐 경우에만 목록 갱신을 알립니다.
	 * </pre>
	 * */
	public void updateInput(String name, String input) {
		if (null == name || null == input) {
			return;
		}
		boolean updated = false;
		for (CommandDialogElementModel model : elementModels) {
			// Only the first element with this name is changed. A null current input counts as a
			// change, and re-entering the same text, for example "abc" over "abc", sends no
			// notification.
			if (model.getName().equals(name) && (model.getInput() == null || !model.getInput().equals(input))) {
				updated = true;
				model.setInput(input);
				break;
			}
		}

		if (updated) {
			elementModelsData.setValue(elementModels);
		}
	}

	// 서버 오류가 없거나 요청이 실패하면 TRUE (입력 오류는 CommandDialogElementModel::error에서 확인 가능)
	public LiveData<Boolean> submit() {
		SingleLiveEvent<Boolean> result = new SingleLiveEvent<>();

		boolean success = validate();
		if (!success) {
			elementModelsData.setValue(this.elementModels);
		} else {
			Map<String, String> params = new HashMap<>();
			for (CommandDialogElementModel model : elementModels) {
				// A null input is sent as an empty string. If two elements share a name, the later
				// one replaces the earlier entry in the map.
				params.put(model.getName(), model.getInput() == null ? "" : model.getInput().toString());

				// clear error in data state
				model.setError(null);
			}

			// The reply is moved to the main thread because the LiveData setValue calls below must
			// run there.
			disposables.add(dataSource.submitCommandDialog(
							this.channelId, // Channel Id
							this.dialogMessage.getContent().getToken(), // token
							this.dialogMessage.getContent().getTriggerId(), // triggerId
							this.dialogMessage.getContent().getDialog().getCallbackId(), // callbackId
							params) // 키 값쌍
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(
							serverErrors -> {
								// When the server reports errors they are shown on the elements,
								// and the returned LiveData gets no value, so the dialog stays
								// open.
								if (serverErrors != null && !serverErrors.isEmpty()) {
									applyServerErrors(serverErrors);
								} else {
									result.setValue(true);
								}
							},
							throwable -> {
								// A failed request is only logged and counted as done, so the
								// caller gets true just as it would on success.
								BaseLog.w(throwable);
								result.setValue(true);
							}
					));
		}
		return  result;
	}

	/**
	 * Only required elements are checked, in this order: empty, then too long, then too short. The
	 * first failing rule sets the error and skips the rest; -1 means no limit. For example,
	 * maxLength 10 and an input of 12 characters gives the max-length error. Each element's
	 * previous error is cleared before it is checked.
	 */
	private boolean validate() {
		boolean success = true;

		for (CommandDialogElementModel model : elementModels) {
			model.setError(null);
			if (model.isOptional()) {
				continue;
			}
			// A null input counts as length 0, so it fails the required check.
			int len = (model.getInput() == null ? 0 : model.getInput().length());
			if (len == 0) {
				model.setError(getApplication().getString(R.string.command_dialog_invalid_required));
				success = false;
				continue;
			}
			if (model.getMaxLength() != -1 && len > model.getMaxLength()) {
				model.setError(getApplication().getString(R.string.command_dialog_invalid_max_length, model.getMaxLength()));
				success = false;
				continue;
			}
			if (model.getMinLength() != -1 && len < model.getMinLength()) {
				model.setError(getApplication().getString(R.string.command_dialog_invalid_min_length, model.getMinLength()));
				success = false;
			}
		}

		return success;
	}

	/**
	 * Observers are notified only if at least one server error matched an element name. Unmatched
	 * names are dropped.
	 */
	private void applyServerErrors(final List<CommandDialogSubmitError> serverErrors) {
		boolean updated = false;
		for (CommandDialogSubmitError error : serverErrors) {
			if (applyServerError(error)) {
				updated = true;
			}
		}

		if (updated) {
			elementModelsData.setValue(elementModels);
		}
	}

	/*
	 * @return model을 찾아서 error 메시지를 넣은 경우, true
	 * */
	private boolean applyServerError(final CommandDialogSubmitError inServerError) {
		// A null error or an error with no name cannot be matched. Only the first element with
		// that name gets the message.
		if (inServerError == null || inServerError.getName() == null) {
			return false;
		}
		for (CommandDialogElementModel model : elementModels) {
			if (model.getName().equals(inServerError.getName())) {
				model.setError(inServerError.getError());
				return true;
			}
		}

		return false;
	}

	/**
	 * Lets ViewModelProvider build the view model with its constructor arguments. create ignores
	 * the requested class and casts the new instance to it without a check.
	 */
	static class CommandDialogViewModelFactory implements ViewModelProvider.Factory {
		private final Application application;
		private final CommandDataSource dataSource;
		private final String triggerId;
		private final String channelId;

		public CommandDialogViewModelFactory(
				Application application,
				CommandDataSource dataSource,
				String triggerId,
				String channelId
		) {
			this.application = application;
			this.dataSource = dataSource;
			this.triggerId = triggerId;
			this.channelId = channelId;
		}

		@Override
		public <T extends ViewModel> T create(Class<T> modelClass) {
			return (T) new CommandDialogViewModel(application, dataSource, triggerId, channelId);
		}
	}
}
