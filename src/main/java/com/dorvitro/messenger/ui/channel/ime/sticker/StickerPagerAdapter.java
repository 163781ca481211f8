/*
 * Lays out one sticker pack as ViewPager pages of eight stickers, in two rows of four, built in
 * code. setPack swaps the list and notifies; getCount derives the number of pages from the list
 * size; instantiateItem builds a page and fills it with that page's slice. Each filled cell is an
 * ImageView whose holder passes taps on to the StickerClickListener. Images load through
 * StickerLoader using a Glide RequestManager tied to the context given at construction.
 */
package com.dorvitro.messenger.ui.channel.ime.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.entity.Sticker;
import com.dorvitro.messenger.entity.StickerPack;
import com.dorvitro.messenger.util.common.MediaUtil;
import com.dorvitro.messenger.util.image.StickerLoader;

import java.util.ArrayList;
import java.util.List;

public class StickerPagerAdapter extends PagerAdapter {
    /**
     * These dp values are converted to pixels once, when the adapter is created.
     */
    private final int itemSizePx = MediaUtil.dpToPx(70.0F);
    private final int rowSpacingPx = MediaUtil.dpToPx(4.0F);
    private final int itemMarginPx = MediaUtil.dpToPx(5.0F);

    private Context context;
    /**
     * Starts empty, so getCount returns 0 until setPack is called.
     */
    private List<Sticker> stickers = new ArrayList<>();
    private StickerClickListener listener;
    private LayoutInflater layoutInflater;
    private RequestManager glideRequestManager;

    StickerPagerAdapter(Context context, StickerClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.layoutInflater = LayoutInflater.from(context);
        this.glideRequestManager = Glide.with(context);
    }

    void setPack(StickerPack stickerPack) {
        // A null pack keeps the previous list, but the adapter still notifies.
        if (stickerPack != null) {
            stickers = stickerPack.getStickers();
        }
        notifyDataSetChanged();
    }

    private void bindSticker(StickerViewHolder viewHolder, Sticker sticker) {
        viewHolder.sticker = sticker;
        // The placeholder shows until StickerLoader finishes loading the real image.
        viewHolder.imageView.setImageResource(R.drawable.no_img_square);
        StickerLoader.loadSticker(glideRequestManager, sticker, viewHolder.imageView);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup view = createPageLayout();
        fillPage(view, position);
        // The page view itself is returned as the key object, which is what isViewFromObject
        // compares against.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return getPageCount();
    }

    private void fillPage(ViewGroup viewGroup, int position) {
        List<Sticker> pageStickers = getPageStickers(position);
        // The loop index counts cells, not rows: cells 0–3 go into row1 and cells 4–7 into row2.
        // Cells past the slice get empty Views so the columns keep equal width; 3 stickers give 3
        // images plus 1 blank in row1 and 4 blanks in row2.
        for (int rowIndex = 0; rowIndex < 8; rowIndex++) {
            // The lookup searches only this page's own view tree, so every page can reuse the same
            // row ids.
            LinearLayout linearLayout = viewGroup.findViewById(
                    rowIndex < 4 ? R.id.row1 : R.id.row2
            );

            // A width of 0 with weight 1 splits each row into four equal cells, with margins on
            // both sides.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            layoutParams.leftMargin = itemMarginPx;
            layoutParams.rightMargin = itemMarginPx;

            if (rowIndex < pageStickers.size()) {
                StickerViewHolder viewHolder = new StickerViewHolder(
                        layoutInflater.inflate(R.layout.viewholder_pager_item_sticker, null),
                        listener
                );
                bindSticker(viewHolder, pageStickers.get(rowIndex));
                linearLayout.addView(viewHolder.imageView, layoutParams);
            } else {
                View emptyView = new View(context);
                linearLayout.addView(emptyView, layoutParams);
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private List<Sticker> getPageStickers(int pagePosition) {
        int start = pagePosition * 8;
        int end = start + 8;

        // Clamps the last page: 20 stickers on page 2 give start 16 and end 24, clamped to 20, so
        // 4 stickers.
        if (end >= stickers.size()) {
            end = stickers.size();
        }

        return stickers.subList(start, end);
    }

    private ViewGroup createPageLayout() {
        LinearLayout firstRow = new LinearLayout(context);
        firstRow.setOrientation(LinearLayout.HORIZONTAL);
        firstRow.setId(R.id.row1);
        // Both rows have a fixed height of 70dp; only the second row has a top margin, which
        // spaces the rows apart.
        LinearLayout.LayoutParams firstRowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, itemSizePx
        );

        LinearLayout secondRow = new LinearLayout(context);
        secondRow.setOrientation(LinearLayout.HORIZONTAL);
        secondRow.setId(R.id.row2);
        LinearLayout.LayoutParams secondRowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, itemSizePx
        );

        secondRowParams.topMargin = rowSpacingPx;

        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(firstRow, firstRowParams);
        page.addView(secondRow, secondRowParams);
        return page;
    }

    private int getPageCount() {
        // Ceiling division by 8: 20 stickers give 2 + 1 = 3 pages, 16 give 2, and 0 give 0.
        int count = stickers == null ? 0 : stickers.size();
        return (count / 8) +
                (count % 8 > 0 ? 1 : 0);
    }

    /**
     * Used only to pair a sticker with its image view and click handler; it never lives in a
     * RecyclerView.
     */
    private class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;
        Sticker sticker;
        StickerClickListener listener;

        StickerViewHolder(View itemView, StickerClickListener stickerClickListener) {
            super(itemView);
            imageView = (ImageView) itemView;
            listener = stickerClickListener;
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The sticker tapped is the one bindSticker stored before the view was added.
            listener.onStickerClick(sticker);
        }
    }

    public interface StickerClickListener {
        void onStickerClick(Sticker sticker);
    }
}
