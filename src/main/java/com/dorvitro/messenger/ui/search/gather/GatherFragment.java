/*
 * Shows the messages of one gathering type for a channel, lets the user pick another channel or
 * type, and hands a tapped message back to the host activity. onCreateView wires views and
 * listeners, then builds an activity-scoped GatherViewModel and calls reload; the model's LiveData
 * then drives the adapter, the progress bar and error handling. Channel filter results, tab clicks
 * and over-scroll prefetch all go back to the model through reload or loadPage, using the shared
 * channelId and gatheringType fields. Every Rx subscription goes into one CompositeDisposable that
 * is cleared with the view.
 */
package com.dorvitro.messenger.ui.search.gather;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.account.LoginRepository;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.data.GatheredMessage;
import com.dorvitro.messenger.data.error.DMException;
import com.dorvitro.messenger.domain.ChannelRepository;
import com.dorvitro.messenger.domain.GatheringType;
import com.dorvitro.messenger.domain.MessageRepository;
import com.dorvitro.messenger.permission.PermissionHelper;
import com.dorvitro.messenger.ui.channel.ViewFragmentHandler;
import com.dorvitro.messenger.ui.channel.preview.PreviewActivity;
import com.dorvitro.messenger.ui.common.BaseActivity;
import com.dorvitro.messenger.ui.common.DividerItemDecoration2;
import com.dorvitro.messenger.ui.filter.FilterActivity;
import com.dorvitro.messenger.ui.filter.FilterResult;
import com.dorvitro.messenger.ui.filter.FilterType;
import com.dorvitro.messenger.ui.search.adapter.ImageGatherAdapter;
import com.dorvitro.messenger.ui.search.adapter.LinkGatherAdapter;
import com.dorvitro.messenger.ui.search.adapter.OtherGatherAdapter;
import com.dorvitro.messenger.ui.search.adapter.SearchResultAdapter;
import com.dorvitro.messenger.ui.search.core.view.SearchMessageFilter;
import com.dorvitro.messenger.ui.search.viewmodel.SearchRepository;
import com.dorvitro.messenger.util.common.VerticalOverScrollPreFetchHelper;
import com.dorvitro.repository.RepositoryHolder;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class GatherFragment extends Fragment {
	/**
	 * Request code for opening FilterActivity; onActivityResult handles only results that carry
	 * it.
	 */
	private static final int REQUEST_CHANNEL_FILTER = 10000;

	private String channelId;
	private Toolbar toolbar;
	private SearchMessageFilter channelFilter;
	private RecyclerView recyclerView;
	private ViewFragmentHandler navigationListener;
	private GatherContract viewModel;
	/**
	 * Current type; it picks the adapter, layout manager, divider, prefetch value and what a tap
	 * on an item does. It comes from the arguments and is later changed by the tab view.
	 */
	private GatheringType gatheringType = GatheringType.Link;
	private GatherTabView tabView;
	private View progressBar;
	private SearchResultAdapter adapter;
	/**
	 * Cleared, not disposed, in onDestroyView, so the same instance can take subscriptions for a
	 * view created later.
	 */
	private CompositeDisposable disposables = new CompositeDisposable();
	private ChannelRepository channelRepository;
	private MessageRepository messageRepository;

	/**
	 * These argument keys must match the ones initArguments reads.
	 */
	public static GatherFragment newInstance(final String channelId, final GatheringType gatheringType) {
		final Bundle arguments = new Bundle();
		arguments.putString("com.dorvitro.messenger.extra.channelId", channelId);
		arguments.putSerializable("com.dorvitro.messenger.extra.gatheringType", gatheringType);
		final GatherFragment gatherFragment = new GatherFragment();
		gatherFragment.setArguments(arguments);
		return gatherFragment;
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = layoutInflater.inflate(R.layout.fragment_gather, container, false);
		// Order matters: createViewModel needs the repositories, listeners and content need bound
		// views, and setFilterText needs the view model that initData creates.
		channelRepository = DataComponent.getChannelRepository();
		messageRepository = DataComponent.getMessageRepository();
		initArguments();
		bindViews(rootView);
		bindListeners();
		setupContent();
		initData();
		setFilterText(channelId);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host activity is resolved as the navigation listener here and released again in
		// onDestroy.
		attachNavigationListener();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (disposables != null && !disposables.isDisposed()) {
			// clear() disposes each subscription but leaves the composite usable, unlike
			// dispose(), so later adds still take effect.
			disposables.clear();
		}
		if (viewModel != null) {
			// Resets SearchRepository's static cache each time the view goes away, even though the
			// view model lives on with the activity.
			viewModel.clearCache();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the reference to the activity once the fragment is destroyed.
		this.navigationListener = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and other request codes are ignored.
		if (requestCode == REQUEST_CHANNEL_FILTER && resultCode == Activity.RESULT_OK) {
			handleFilterResult(data);
		}
	}

	private void handleFilterResult(Intent data) {
		// Only results equal to FilterResult.CHANNEL get through; errors are only logged.
		disposables.add(FilterActivity.observeResult(data)
				.observeOn(AndroidSchedulers.mainThread())
				.filter(GatherFragment::isChannelResult)
				.subscribe(this::applyChannelFilter, BaseLog::w));
	}

	private static boolean isChannelResult(FilterResult filterResult) {
		return filterResult == FilterResult.CHANNEL;
	}

	private void applyChannelFilter(@NonNull FilterResult filterResult) {
		// The new channel is used for every later reload, prefetch, delete and filter opening. The
		// list then restarts from the first page and the filter label is refreshed.
		channelId = filterResult.getChannelId();
		viewModel.reload(channelId, gatheringType);
		setFilterText(channelId);
	}

	private void initArguments() {
		final Bundle arguments = getArguments();
		// Without arguments the screen falls back to no channel and the Link type.
		if (arguments == null) {
			channelId = null;
			gatheringType = GatheringType.Link;
			BaseLog.w("Null Argument for GatherFragment initialize. Thus, initialize default.");
		} else {
			channelId = arguments.getString("com.dorvitro.messenger.extra.channelId");
			gatheringType = (GatheringType) arguments.getSerializable("com.dorvitro.messenger.extra.gatheringType");
		}
	}

	private void bindViews(@NonNull View rootView) {
		toolbar = rootView.findViewById(R.id.gather_toolbar);
		channelFilter = rootView.findViewById(R.id.gather_channel_filter);
		recyclerView = rootView.findViewById(R.id.gathering_recycler_view);
		progressBar = rootView.findViewById(R.id.progress_bar);
		tabView = rootView.findViewById(R.id.gather_tab_view);
	}

	private void bindListeners() {
		toolbar.setNavigationOnClickListener(this::onNavigationClick);
		disposables.add(channelFilter.getFilterClickObservable()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::onFilterClicked));
		// The type tabs are hidden when the screen opens on Link, so a Link screen can't switch
		// types.
		tabView.setVisibility(gatheringType == GatheringType.Link ? View.GONE : View.VISIBLE);
		disposables.add(tabView.getClickEvent()
				.subscribe(this::switchGatheringType, BaseLog::w));
	}

	private void onNavigationClick(View navigationView) {
		// The listener is null if the activity does not implement ViewFragmentHandler, before
		// onActivityCreated, or after onDestroy; the click is then ignored.
		if (navigationListener != null) {
			navigationListener.handleFragmentView(navigationView, this);
		}
	}

	private void onFilterClicked(FilterType filterType) {
		// Opens FilterActivity with the current channel; its result comes back through
		// onActivityResult.
		openFilter(filterType, channelId);
	}

	private void switchGatheringType(@NonNull GatheringType type) {
		// The adapter, divider and layout manager all depend on gatheringType, so each is rebuilt
		// before the list reloads from its first page.
		gatheringType = type;
		setupAdapter();
		setupDecoration(getContext());
		setLayoutManager(getContext());
		viewModel.reload(channelId, gatheringType);
	}

	private void setFilterText(String channelId) {
		// The lambda keeps the channelId it was given, so the archive state shown always matches
		// the channel whose title was fetched. If the lookup fails, the label stays as it was and
		// the error is logged.
		disposables.add(viewModel.getChannelTitle(channelId)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(channelName -> showChannelName(channelId, channelName), BaseLog::w));
	}

	private void showChannelName(String channelId, @NonNull String channelName) {
		channelFilter.setItem(FilterType.CHANNEL, channelName, viewModel.isArchived(channelId));
	}

	private void openFilter(FilterType filterType, String channelId) {
		Intent intent = FilterActivity.createIntent(getContext(), filterType, channelId);
		startActivityForResult(intent, REQUEST_CHANNEL_FILTER);
	}

	private void setupContent() {
		Context context = getContext();
		// Without a context nothing is set up and adapter stays null.
		if (context == null) {
			return;
		}
		setupAdapter();
		setLayoutManager(context);
		setupDecoration(context);
		setupPrefetch();
	}

	private void setupAdapter() {
		// Runs again on every type switch; the new adapter replaces the old one on the
		// RecyclerView.
		adapter = createAdapter();
		disposables.add(adapter.getClickObservable().subscribe(this::onItemSelected));
		disposables.add(adapter.getDeleteObservable()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::onItemDelete));
		recyclerView.setAdapter(adapter);
	}

	private void onItemSelected(Object item) {
		// Image items open a preview; any other type returns the item's channel and message ids to
		// the host activity and closes it.
		if (gatheringType == GatheringType.Image) {
			openPreview((GatheredMessage) item);
		} else {
			finishWithResult((GatheredMessage) item);
		}
	}

	private void onItemDelete(Object item) {
		// Only GatheredMessage items are deleted. The delete runs on the io scheduler; the item
		// leaves the adapter only after the repository reports success, and a failure shows a
		// toast.
		if (item instanceof GatheredMessage) {
			disposables.add(messageRepository.delete(channelId, ((GatheredMessage) item).getMessageId())
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(() -> onItemDeleted(item), this::onDeleteError));
		}
	}

	private void onItemDeleted(Object item) {
		// Removal is by message id, not by list position.
		adapter.removeMessage(((GatheredMessage) item).getMessageId());
	}

	private void onDeleteError(Throwable throwable) {
		Toast.makeText(getActivity(), R.string.alert_request_message_fail, Toast.LENGTH_SHORT).show();
	}

	private SearchResultAdapter createAdapter() {
		// Link and Image have their own adapters; every other type shares OtherGatherAdapter.
		switch (gatheringType) {
			case Link:
				return new LinkGatherAdapter();
			case Image:
				return new ImageGatherAdapter();
			default:
				return new OtherGatherAdapter();
		}
	}

	private void openPreview(final GatheredMessage gatheredMessage) {
		// The cast below requires the host to be a BaseActivity. The preview starts only once both
		// storage permissions are granted; the other permission callbacks do nothing.
		final Activity activity = getActivity();
		if (activity == null) {
			return;
		}

		((BaseActivity) activity).requestPermissionsWithRationale(
				new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
				"",
				"",
				new PermissionHelper.PermissionListener() {
					@Override
					public void onAllGranted(String[] permissions) {
						// A message without a file passes an empty file id instead of null.
						startActivity(PreviewActivity.createIntentForType(activity,
								gatheredMessage.getFile() != null ? gatheredMessage.getFile().getId() : "",
								channelId,
								gatheringType));
					}

					@Override
					public void onPermissionResult(String[] permissions, int[] grantResults, boolean doNotAskAgain) {
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onOpenSettings() {
					}
				}
		);
	}

	private void finishWithResult(GatheredMessage gatheredMessage) {
		final Intent intent = new Intent();
		intent.putExtra("com.dorvitro.messenger.extra.channelId", gatheredMessage.getChannelId());
		intent.putExtra("com.dorvitro.messenger.extra.messageId", gatheredMessage.getMessageId());
		// If the fragment is no longer attached, no result is set and nothing closes.
		if (getActivity() != null) {
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
	}

	private void setLayoutManager(Context context) {
		final RecyclerView.LayoutManager layoutManager;
		if (gatheringType == GatheringType.Image) {
			// Image items use a 3-column grid. While adapter.isEmpty() is true, each position
			// spans all 3 columns; otherwise each takes 1, so 7 images fill rows of 3, 3 and 1.
			final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
			gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					return adapter != null && adapter.isEmpty() ? 3 : 1;
				}
			});
			layoutManager = gridLayoutManager;

		} else {
			layoutManager = new LinearLayoutManager(context);
		}
		recyclerView.setLayoutManager(layoutManager);
	}

	private void setupDecoration(Context context) {
		// Runs first so the previous type's divider is taken off before the new one is added.
		clearDecorations();

		if (gatheringType == GatheringType.Image) {
			// Image grids get a colored DividerItemDecoration2 built with 2; other types get a
			// vertical divider drawn with link_item_divider.
			ColorDrawable highlightDrawable = new ColorDrawable(ContextCompat.getColor(context, R.color.channel_more_divider));
			RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration2(highlightDrawable, 2);
			recyclerView.addItemDecoration(itemDecoration);

		} else {
			Drawable divider = ContextCompat.getDrawable(context, R.drawable.link_item_divider);
			DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
			itemDecoration.setDrawable(divider);
			recyclerView.addItemDecoration(itemDecoration);
		}
	}

	private void clearDecorations() {
		final int count = recyclerView.getItemDecorationCount();
		for (int i = 0; i < count; i++) {
			recyclerView.removeItemDecorationAt(i);
		}
	}

	private void setupPrefetch() {
		// Passes 2 to the helper for Image and 5 for other types. The value is fixed when the
		// content is set up and is not recomputed on a tab switch.
		final int spanSize = gatheringType == GatheringType.Image ? 2 : 5;
		final VerticalOverScrollPreFetchHelper scrollHelper = new VerticalOverScrollPreFetchHelper(spanSize);
		disposables.add(scrollHelper.getScrollStateObservable()
				.subscribe(this::onPrefetch, BaseLog::w));
		recyclerView.addOnScrollListener(scrollHelper);
	}

	private void onPrefetch(VerticalOverScrollPreFetchHelper.OverScrollState state) {
		// The emitted state is ignored: every emission asks the model for the next page of the
		// current channel and type.
		viewModel.loadPage(channelId, gatheringType);
	}

	private void attachNavigationListener() {
		if (getActivity() instanceof ViewFragmentHandler) {
			navigationListener = (ViewFragmentHandler) getActivity();
		} else {
			// Only logged; navigation clicks then do nothing.
			BaseLog.e("Activity should be implements OnFullScreenNavigationButtonClickListener.");
		}
	}

	private void initData() {
		createViewModel();
		viewModel.reload(channelId, gatheringType);
	}

	private void createViewModel() {
		// The factory is used only if the activity has no GatherViewModel yet; otherwise the
		// existing model and its loaded pages are reused.
		LoginRepository loginRepository = new RepositoryHolder().getTenantContext();
		SearchRepository searchRepository = new SearchRepository(loginRepository,
				channelRepository,
				DataComponent.getMessengerMemberRepository(),
				DataComponent.getCommandRepository(),
				new RepositoryHolder().getSettingRepository());
		GatherViewModel.Factory factory = new GatherViewModel.Factory(getActivity().getApplication(), channelRepository, searchRepository);
		// Scoped to the activity, so the model outlives this view. The observers use the view
		// lifecycle owner, so they detach when the view is destroyed.
		viewModel = ViewModelProviders.of(getActivity(), factory).get(GatherViewModel.class);

		viewModel.getGatheredLiveData().observe(getViewLifecycleOwner(), this::onGatheredChanged);
		viewModel.getLoadingLiveData().observe(getViewLifecycleOwner(), this::showProgress);
		viewModel.getErrorLiveData().observe(getViewLifecycleOwner(), this::onLoadError);
	}

	private void onGatheredChanged(List<GatheredMessage> gatheredMessages) {
		// Receives the model's pageItems list itself, the same instance on every update.
		adapter.setMessages(gatheredMessages);
	}

	private void showProgress(Boolean show) {
		// Loading only turns true on reload, so prefetching more pages does not show the progress
		// bar.
		progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void onLoadError(DMException exception) {
		// Only the error code is passed on.
		onError(exception.getErrorCode());
	}

	public void onError(int errorCode) {
		// Errors that arrive while the fragment is not resumed, or is detached, are dropped
		// instead of finishing the activity.
		if (!isResumed() || isDetached()) {
			return;
		}

		// Subscribing runs finishOnError at once on the calling thread.
		Completable.create((CompletableOnSubscribe) emitter -> finishOnError(errorCode, emitter)).subscribe();
	}

	private void finishOnError(int errorCode, CompletableEmitter emitter) {
		// These error codes close the screen, passing the code back as the result
		if (errorCode == -3
				|| errorCode == -400201
				|| errorCode == -400202) {
			final Activity activity = getActivity();
			if (activity == null) {
				emitter.onComplete();
				return;
			}

			final Intent intent = new Intent();
			intent.putExtra("errorCode", errorCode);
			// This is also RESULT_OK, as finishWithResult uses, so the caller tells an error exit
			// apart by the errorCode extra.
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}

		// Other codes leave the screen open; the emitter completes on every path.
		emitter.onComplete();
	}
}
