/*
 * Shows the list of ringtone names with a radio mark on the chosen one, plays a ringtone each time
 * its row is tapped, and writes the choice to the current setting preference only when OK is
 * pressed. Row taps go from SoundViewHolder through the SoundSelectListener interface to
 * SoundAdapter, which calls the activity's playSound and redraws the rows. The SoundPool is built
 * in onStart and released in onStop, and loadedSoundIds caches one sample id per ringtone index,
 * cleared to zero each time the pool is released.
 */
package com.dorvitro.messenger.ui.main.setting.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.AnalyticsHolder;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.analytics.EventSetting;
import com.dorvitro.messenger.network.PreferenceProvider;
import com.dorvitro.messenger.network.SettingPreference;
import com.dorvitro.messenger.ui.common.BaseSubActivity;
import com.dorvitro.messenger.ui.common.InAppNotificationUtil;
import com.dorvitro.messenger.ui.common.WrapedLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class SoundSelectActivity extends BaseSubActivity implements View.OnClickListener {

    SoundAdapter adapter;
    RecyclerView recyclerView;
    SoundPool soundPool;
    /**
     * One slot per ringtone index holding the sample id returned by SoundPool.load; zero means the
     * sound still has to be loaded into the current pool.
     */
    int[] loadedSoundIds;

    /**
     * Null when there is no current setting preference; then the first ringtone is preselected and
     * OK saves nothing.
     */
    SettingPreference soundSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_select);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new WrapedLinearLayoutManager(this));
        adapter = new SoundAdapter(this);
        recyclerView.setAdapter(adapter);

        // prepare data
        soundSetting = PreferenceProvider.getCurrentSettingPreference();
        List<String> names = SettingPreference.getRingtoneNames();
        // Sized from the same name list that fills the adapter, so an index from getRingtoneIndex
        // addresses both.
        loadedSoundIds = new int[names.size()];
        adapter.setData(names);
        // With no saved preference the first name is marked, which needs a non-empty name list.
        adapter.setSelectedSound(soundSetting == null ? names.get(0) : soundSetting.getSelectedSoundName());
        InAppNotificationUtil.observeNotifications(this);
    }

    /**
     * A fresh pool is built on every start because onStop releases the previous one; up to eight
     * sounds may play at once.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(attributes)
                    .setMaxStreams(8)
                    .build();
        } else {
            soundPool = new SoundPool(8, AudioManager.STREAM_NOTIFICATION, 0);
        }
        // Loading is asynchronous, so the first tap on a ringtone only starts a load and this
        // listener plays the sample once it is ready; later taps play the cached id directly.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundPool.play(sampleId, 1.0f, 1.0f, 0, 0, 1.0f);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // These sample ids belong to the pool released below, so they are cleared and the next
        // pool reloads each sound on first use.
        for (int i = 0; i < loadedSoundIds.length; ++i) {
            loadedSoundIds[i] = 0;
        }
        soundPool.release();
        soundPool = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // Back closes without saving; OK stores the adapter's current selection before
            // closing.
            case R.id.btn_ok:
                saveSound(adapter.getSelectedSound());
                finish();
                break;
        }
    }

    /**
     * Maps the name to its ringtone index, then either loads the matching resource, with playback
     * following in the load listener, or replays the loaded sample. Needs onStart to have run,
     * since soundPool is null after onStop.
     */
    private void playSound(String sound) {
        int soundId = SettingPreference.getRingtoneIndex(sound);
        if (loadedSoundIds[soundId < 0 ? 0 : soundId] == 0) {
            loadedSoundIds[soundId] = soundPool.load(this, SettingPreference.getRingtoneResIds().get(soundId), 1);
        } else {
            soundPool.play(loadedSoundIds[soundId], 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    /**
     * The analytics event is logged on every save, even when there is no preference object to
     * write to.
     */
    private void saveSound(String sound) {
        AnalyticsHolder.logEventWithParam(EventSetting.SettingChangeSound, sound);
        if (soundSetting != null) {
            soundSetting.setSelectedSoundName(sound);
        }
    }

    /**
     * The item name is kept in the row's tag, so the click handler reports which ringtone was
     * tapped without needing its position.
     */
    private static class SoundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        View radioView;
        SoundSelectListener listener;

        public SoundViewHolder(@NonNull View itemView, SoundSelectListener listener) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            radioView = itemView.findViewById(R.id.btn_radio);
            this.listener = listener;
        }

        public void bind(String itemName, String selectedSound) {
            itemView.setTag(itemName);
            itemView.setOnClickListener(this);

            nameView.setText(itemName);
            // Only the row whose name equals the selection shows the radio mark; every other row
            // hides it, so a recycled row never keeps an old mark.
            if (selectedSound != null && selectedSound.equals(itemName)) {
                radioView.setVisibility(View.VISIBLE);
            } else {
                radioView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            String selectedText = (String) itemView.getTag();
            if (listener != null) {
                listener.onSoundSelected(selectedText);
            }
        }
    }

    private interface SoundSelectListener {
        void onSoundSelected(String sound);
    }

    /**
     * Non-static so that onSoundSelected can call the activity's playSound; the adapter is the
     * listener for every row it creates.
     */
    private class SoundAdapter extends RecyclerView.Adapter<SoundViewHolder> implements SoundSelectListener {

        ArrayList<String> items = new ArrayList<>();
        String selectedSound;
        LayoutInflater layoutInflater;

        public SoundAdapter(Context context) {
            this.layoutInflater = LayoutInflater.from(context);
        }

        public void setSelectedSound(String selectedSound) {
            this.selectedSound = selectedSound;
            notifyDataSetChanged();
        }

        /**
         * Appends to the existing items instead of replacing them; a null list is ignored.
         */
        public void setData(List<String> data) {
            if (data == null) {
                return;
            }
            items.addAll(data);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public SoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SoundViewHolder(layoutInflater.inflate(R.layout.viewholder_launage_select_chile_item, null), this);
        }

        @Override
        public void onBindViewHolder(SoundViewHolder holder, int position) {
            String item = items.get(position);
            if (item == null) {
                return;
            }
            holder.bind(item, selectedSound);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onSoundSelected(String sound) {
            playSound(sound);
            this.selectedSound = sound;
            notifyDataSetChanged();
        }

        public String getSelectedSound() {
            return selectedSound;
        }

    }
}
