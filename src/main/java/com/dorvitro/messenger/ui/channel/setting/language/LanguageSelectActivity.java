/*
 * Screen that lists languages to choose from, for a channel when an extra_channel_id extra is
 * given and for the app otherwise. onCreate picks the initially selected code from the
 * extra_language_code extra or the saved setting, wires a RecyclerView adapter and builds a
 * LanguageSelectPresenter. onResume asks the presenter to load languages and onDestroy stops it.
 * The presenter pushes the two lists into showLanguages, which flattens them under two header
 * rows, and pushes later selection changes into updateSelectedLanguage. Tapping a language row
 * marks it at once in the adapter and hands its code to the presenter to save.
 */
package com.dorvitro.messenger.ui.channel.setting.language;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.data.DataComponent;
import com.dorvitro.messenger.entity.Language;
import com.dorvitro.messenger.network.PreferenceProvider;
import com.dorvitro.messenger.ui.common.BaseSubActivity;
import com.dorvitro.messenger.ui.common.InAppNotificationUtil;
import com.dorvitro.messenger.ui.common.WrapedLinearLayoutManager;
import com.dorvitro.messenger.util.common.MediaUtil;

import java.util.ArrayList;
import java.util.List;

public class LanguageSelectActivity extends BaseSubActivity implements View.OnClickListener, LanguageContract.LanguageView {
    LanguageAdapter adapter;
    RecyclerView languageList;

    LanguageContract.LanguagePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_select);

        Intent intent = getIntent();
        String initialLanguage = null;
        String channelId = null;
        if(intent != null) {
            if(intent.hasExtra("extra_language_code")){
                initialLanguage = intent.getStringExtra("extra_language_code");
            }

            if(intent.hasExtra("extra_channel_id")) {
                channelId = intent.getStringExtra("extra_channel_id");
            }
        }

        // Without the extra, the selection falls back to the app language stored in preferences,
        // so the current setting starts out marked.
        if(initialLanguage == null){
            initialLanguage = PreferenceProvider.getCurrentSettingPreference().getLang();
        }
        languageList = (RecyclerView) findViewById(R.id.recycler_view);
        View backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        languageList.setLayoutManager(new WrapedLinearLayoutManager(this));
        adapter = new LanguageAdapter(this, initialLanguage);
        languageList.setAdapter(adapter);
        // A null channelId puts the presenter in app-language mode instead of working on a
        // channel.
        presenter = new LanguageSelectPresenter(this, channelId, initialLanguage,
                DataComponent.getChannelRepository(), DataComponent.getSettingRepository());
        InAppNotificationUtil.observeNotifications(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(presenter != null) {
            // Loading runs on every resume, so the list is requested again each time the screen
            // returns to the foreground.
            presenter.loadLanguages();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    public void showLanguages(List<Language> favoriteLanguages, List<Language> allLanguages) {
        // Builds one flat list: a favorites header, the favorites, an all header, then every
        // language. The headers are built with only a display name and no ISO code, so
        // getItemViewType renders them as group rows.
        List<Language> languages = new ArrayList<>();

        languages.add(Language.builder().language(getString(R.string.chat_setting_language_favorite)).build());
        languages.addAll(favoriteLanguages);
        languages.add(Language.builder().language(getString(R.string.all)).build());
        languages.addAll(allLanguages);

        adapter.setData(languages);
    }

    @Override
    public void updateSelectedLanguage(String language) {
        adapter.setSelectedLanguage(language);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_back) {
            finish();
        }

    }

    /**
     * Adapter over the flattened list with two view types, 0 for rows without an ISO code and 1
     * for rows with one; it also receives taps from the language rows.
     */
    private class LanguageAdapter extends RecyclerView.Adapter implements LanguageClickListener {
        LayoutInflater layoutInflater;
        /**
         * ISO code of the selected language, compared with each row's code when binding; null
         * marks no row.
         */
        String selectedCode;
        List<Language> languages = new ArrayList<>();

        public LanguageAdapter(Context context, String selectedCode) {
            layoutInflater = LayoutInflater.from(context);
            this.selectedCode = selectedCode;
        }

        public void setSelectedLanguage(String code) {
            selectedCode = code;
            this.notifyDataSetChanged();
        }

        public void setData(List<Language> data) {
            if (data == null) {
                return;
            }

            languages.clear();
            languages.addAll(data);

            this.notifyDataSetChanged();
        }


        /**
         * Type 0 gets a plain header holder and type 1 a selectable ChildViewHolder that reports
         * taps to this adapter; any other type yields null.
         */
        public GroupViewHolder createHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 0:
                    return new GroupViewHolder(layoutInflater.inflate(R.layout.viewholder_launage_select_group_item, null));
                case 1:
                    return new ChildViewHolder(layoutInflater.inflate(R.layout.viewholder_launage_select_chile_item,
                            null), this);
            }
            return null;
        }

        public void bindHolder(GroupViewHolder holder, int position) {
            Language language = languages.get(position);
            if (language == null) {
                return;
            }

            // A row followed by a row of the same type gets an indented divider
            int type = getItemViewType(position);
            // For the last row, position + 1 is out of range and yields 0. Example: with the
            // header at 0, favorites at 1 to 4 and the all header at 5, row 4 is type 1 and row 5
            // is type 0, so row 4's divider is not inset.
            int nextType = getItemViewType(position + 1);
            holder.bind(language, selectedCode, type == nextType);
        }

        @Override
        public int getItemViewType(int position) {
            // Out-of-range positions and null entries fall back to 0, so the next-row lookup in
            // bindHolder never throws.
            if (position < 0 || position >= languages.size()) {
                return 0;
            }

            Language language = languages.get(position);
            if (language == null) {
                return 0;
            }

            if (language.getIso8391Code() != null) {
                return 1;
            }

            return 0;
        }

        @Override
        public int getItemCount() {
            return languages.size();
        }

        @Override
        public void onLanguageSelected(String language) {
            presenter.changeLanguage(language);
            // The tapped row is marked at once, before the save finishes; a later
            // updateSelectedLanguage call replaces the mark.
            this.selectedCode = language;
            this.notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Both view types are built as GroupViewHolder or its subclass, so this cast holds.
            bindHolder((GroupViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }

    private interface LanguageClickListener {
        void onLanguageSelected(String language);
    }

    private static class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
        }

        /**
         * Header rows show only the name; the selection and divider arguments matter only in
         * ChildViewHolder.
         */
        public void bind(Language language, String selectedCode, boolean isCodeEqual) {
            nameView.setText(language.getLanguage());
        }

    }

    private static class ChildViewHolder extends GroupViewHolder implements View.OnClickListener {
        View radioButton;
        View divider;

        LanguageClickListener clickListener;

        public ChildViewHolder(View itemView, LanguageClickListener clickListener) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.btn_radio);
            divider = itemView.findViewById(R.id.view_divider);
            this.clickListener = clickListener;
        }

        @Override
        public void bind(Language language, String selectedCode, boolean isCodeEqual) {
            super.bind(language, selectedCode, isCodeEqual);
            // The bound language is kept as the tag, so onClick reads the language the row shows
            // now, even after the view has been recycled.
            itemView.setTag(language);
            itemView.setOnClickListener(this);
            // A row whose code equals the selection shows the radio mark; with selectedCode "en",
            // the English favorite is marked, and so is the English entry in the full list if that
            // list has one.
            if (selectedCode != null && selectedCode.equals(language.getIso8391Code())) {
                radioButton.setVisibility(View.VISIBLE);
            } else {
                radioButton.setVisibility(View.GONE);
            }

            // Consecutive language rows get a 16dp inset divider; a language row followed by a
            // header, or the last row, gets a full-width one.
            if (isCodeEqual) {
                ((RelativeLayout.LayoutParams) divider.getLayoutParams()).leftMargin = MediaUtil.dpToPx(16);
            } else {
                ((RelativeLayout.LayoutParams) divider.getLayoutParams()).leftMargin = MediaUtil.dpToPx(0);
            }
        }

        @Override
        public void onClick(View v) {
            Language language = (Language) itemView.getTag();
            if (clickListener != null) {
                // Passes the ISO code, not the display name, to the listener, and the presenter
                // saves that code.
                clickListener.onLanguageSelected(language.getIso8391Code());
            }
        }
    }

}
