/*
 * Row shown when a search finds nothing: create inflates the layout, the constructor keeps its
 * text view, and bindKeyword fills that view with a keyword-specific message or a generic one.
 */
package com.dorvitro.messenger.ui.common.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvitro.messenger.R;
import com.dorvitro.messenger.util.common.StringUtils;
import com.dorvitro.messenger.util.ui.HighlightUtil;

import java.util.Locale;

/**
 * 검색 결과가 없을 때 노출될 뷰홀더 클래스
 */
public class NoResultViewHolder extends RecyclerView.ViewHolder {
    private TextView keywordText;

    public NoResultViewHolder(View itemView) {
        super(itemView);
        keywordText = itemView.findViewById(R.id.keyword_text);
    }

    public static NoResultViewHolder create(ViewGroup viewGroup) {
        return new NoResultViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.no_result_list_item, viewGroup, false));
    }

    public void bindKeyword(String keyword) {
        Context context = itemView.getContext();

        // A non-empty keyword is wrapped in single quotes, so kim becomes 'kim', then formatted
        // into the no_invite_member string with the quoted part highlighted; otherwise the plain
        // not-found text is shown.
        if (StringUtils.isNotEmpty(keyword)) {
            String quotedKeyword = "'" + keyword + "'";
            String message = String.format(Locale.getDefault(), context.getString(R.string.no_invite_member), quotedKeyword);
            HighlightUtil.highlightText(keywordText, message, R.color.color_708595, R.color.d_1, quotedKeyword);
        } else {
            keywordText.setText(R.string.search_not_found);
        }
    }
}
