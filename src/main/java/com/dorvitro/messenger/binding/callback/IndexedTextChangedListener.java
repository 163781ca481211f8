/*
 * Data-binding onTextChanged listener fixed to one position. Each change is forwarded to one
 * callback with the same s, start, before and count values it received, plus that position, so one
 * callback can handle text in many indexed rows.
 */
package com.dorvitro.messenger.binding.callback;

import androidx.databinding.adapters.TextViewBindingAdapter;

public final class IndexedTextChangedListener implements TextViewBindingAdapter.OnTextChanged {

  public interface IndexedTextChangedCallback {
    void onIndexedTextChanged(int position, CharSequence s, int start, int before, int count);
  }

  final IndexedTextChangedCallback callback;
  final int position;

  public IndexedTextChangedListener(IndexedTextChangedCallback callback, int position) {
    this.callback = callback;
    this.position = position;
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    callback.onIndexedTextChanged(position, s, start, before, count);
  }
}
