/*
 * Click listener tied to one position at construction. Each click is forwarded with that position
 * and the clicked view, so one callback can tell many list items apart.
 */
package com.dorvitro.messenger.binding.callback;

import android.view.View;

public final class IndexedClickListener implements View.OnClickListener {

  public interface IndexedClickCallback {
    void onIndexedClick(int position, View view);
  }

  final IndexedClickCallback callback;
  final int position;

  public IndexedClickListener(IndexedClickCallback callback, int position) {
    this.callback = callback;
    this.position = position;
  }

  @Override
  public void onClick(View view) {
    callback.onIndexedClick(position, view);
  }
}
