/*
 * Shows a sticker picker: a row of pack buttons above a ViewPager that pages through one pack's
 * stickers. When the view is created it takes the domain sticker repository from ServiceRegistry,
 * adds one button per sendable pack id, and loads the first pack into the pager. Tapping a button
 * selects it and shows that pack in a fresh pager adapter. Sticker taps reported by the pager
 * adapter go to a StickerSelectListener found in onAttach, and the parent fragment is tried before
 * the activity.
 */
package com.dorvitro.messenger.ui.channel.ime.sticker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.ServiceRegistry;
import com.dorvitro.messenger.entity.Sticker;
import com.dorvitro.messenger.entity.StickerPack;
import com.dorvitro.messenger.util.common.MediaUtil;
import com.google.android.material.tabs.TabLayout;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Observable;

public class StickerFragment extends Fragment
        implements View.OnClickListener, StickerPagerAdapter.StickerClickListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LinearLayout stickerButtonLayout;
    private StickerPagerAdapter pagerAdapter;
    private StickerSelectListener stickerSelectListener;
    /**
     * Written with its full name because the class StickerRepository in this package has the same
     * simple name.
     */
    private com.dorvitro.messenger.domain.StickerRepository stickerRepository;

    public static StickerFragment newInstance() {
        return new StickerFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker, container, false);
        init(view);
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so the listener is resolved before any pager can
        // report a click.
        resolveListener();
    }

    private void resolveListener() {
        // If neither the parent fragment nor the activity implements the listener, an error is
        // only logged; the listener stays null and onStickerClick drops taps.
        if (getParentFragment() instanceof StickerSelectListener) {
            stickerSelectListener = (StickerSelectListener) getParentFragment();
        } else if (getActivity() instanceof StickerSelectListener) {
            stickerSelectListener = (StickerSelectListener) getActivity();
        } else {
            BaseLog.e("Activity MUST be implements OnStickerSelectListener.");
        }
    }

    @Override
    public void onClick(View view) {
        // Walks every button: the one whose tag matches the tapped view is selected and has its
        // pack loaded, and every other button is deselected.
        int childCount = stickerButtonLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = stickerButtonLayout.getChildAt(i);
            Object childViewTag = childView.getTag();
            if ((childViewTag instanceof Integer) && childViewTag == view.getTag()) {
                childView.setSelected(true);
                loadPack((int) childViewTag);
            } else {
                childView.setSelected(false);
            }
        }
    }

    @Override
    public void onStickerClick(final Sticker sticker) {
        if (stickerSelectListener != null) {
            stickerSelectListener.onStickerSelected(sticker);
        }
    }

    private void init(View view) {
        // Must come before bindViews, since building the buttons and loading the first pack both
        // query the repository.
        stickerRepository = ServiceRegistry.getDomainService();
        bindViews(view);
        loadFirstPack();
    }

    private void bindViews(View view) {
        viewPager = view.findViewById(R.id.pager_view);
        // The adapter gets the activity as its context, which it also uses to create its Glide
        // request manager.
        pagerAdapter = new StickerPagerAdapter(getActivity(), this);
        viewPager.setAdapter(pagerAdapter);
        stickerButtonLayout = view.findViewById(R.id.sticker_button_layout);
        loadStickerTabs();
        tabLayout = view.findViewById(R.id.tab_layout);
        // With autoRefresh set to true, the tabs are rebuilt whenever the pager's adapter or its
        // page count changes, including when showPack installs a new adapter.
        tabLayout.setupWithViewPager(viewPager, true);
    }

    private void loadStickerTabs() {
        LayoutInflater layoutInflater = LayoutInflater.from(stickerButtonLayout.getContext());
        // The id list is flattened into one emission per id, adding one button each. On completion
        // the first button is selected; on an error the error is logged and nothing is selected.
        stickerRepository.getStickerPackIds()
                .flatMapObservable(Observable::fromIterable)
                .subscribe(
                        packId -> addTabButton(layoutInflater, packId),
                        BaseLog::w,
                        this::selectFirstTab
                );
    }

    private void addTabButton(LayoutInflater layoutInflater, Integer packId) {
        View button = createTabButton(packId, layoutInflater);
        stickerButtonLayout.addView(button);
    }

    private void selectFirstTab() {
        // Returns null when there are no packs, in which case nothing is selected.
        View child = stickerButtonLayout.getChildAt(0);
        if (child != null) {
            child.setSelected(true);
        }
    }

    private View createTabButton(int packId, LayoutInflater layoutInflater) {
        ImageView view = (ImageView) layoutInflater.inflate(
                R.layout.view_input_sticker_button, stickerButtonLayout, false
        );
        // The drawable name is built from the pack id padded to two digits: pack 3 gives
        // "tab_sticker_03_selector", and pack 12 gives "tab_sticker_12_selector".
        String format = String.format("tab_sticker_%02d_selector", packId);
        int stickerButtonResourceId =
                MediaUtil.getDrawableResId(stickerButtonLayout.getContext(), format);
        view.setImageResource(stickerButtonResourceId);
        // The pack id stored in the tag is what onClick reads back to pick and load the pack.
        view.setTag(packId);
        view.setOnClickListener(this);
        return view;
    }

    private void loadFirstPack() {
        // Only the first id is used. An empty id list makes firstElement complete without a value,
        // so setPack is never called and the pager stays empty.
        stickerRepository.getStickerPackIds()
                .flatMapObservable(Observable::fromIterable)
                .firstElement()
                .flatMapSingleElement(stickerRepository::getStickerPack)
                .subscribe(
                        pagerAdapter::setPack,
                        BaseLog::w
                );
    }

    private void loadPack(int packId) {
        // Errors such as an unknown pack id are only logged, and the pager keeps its current pack.
        stickerRepository.getStickerPack(packId)
                .subscribe(stickerPack -> showPack(stickerPack), BaseLog::w);
    }

    private void showPack(StickerPack stickerPack) {
        // PagerAdapter's default getItemPosition keeps pages that are already built, so notifying
        // the old adapter would leave stale pages. A new adapter rebuilds every page and the pager
        // resets to page 0.
        pagerAdapter = new StickerPagerAdapter(getActivity(), this);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.setPack(stickerPack);
    }

    public interface StickerSelectListener {
        void onStickerSelected(Sticker sticker);
    }
}
