/*
 * Supplies one PreviewImageFragment per file in the list it shares with PreviewActivity. Each new
 * fragment gets the activity's listener.
 */
package com.dorvitro.messenger.ui.channel.preview;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dorvitro.messenger.data.FileMessage;

import java.util.List;

public class PreviewPagerAdapter extends FragmentStatePagerAdapter {

    private List<FileMessage> fileMessages;
    private PreviewImageFragment.PreviewImageListener listener;

    public PreviewPagerAdapter(FragmentManager fm, List<FileMessage> images, PreviewImageFragment.PreviewImageListener listener) {
        super(fm);
        this.fileMessages = images;
        this.listener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        PreviewImageFragment fragment = PreviewImageFragment.newInstance(fileMessages.get(position));
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public int getCount() {
        return fileMessages.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the ViewPager rebuild every page on notifyDataSetChanged, so after a
        // deletion the pages match the shorter list.
        return POSITION_NONE;
    }
}
