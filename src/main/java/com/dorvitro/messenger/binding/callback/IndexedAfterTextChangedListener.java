/*
 * Data-binding afterTextChanged listener tied to one position fixed at construction. Each edit is
 * forwarded to a single callback together with that position, so one handler can serve many
 * indexed text fields.
 */
package com.dorvitro.messenger.binding.callback;

import android.text.Editable;

import androidx.databinding.adapters.TextViewBindingAdapter;

public final class IndexedAfterTextChangedListener implements TextViewBindingAdapter.AfterTextChanged {

  public interface IndexedAfterTextChangedCallback {
    void onIndexedAfterTextChanged(int position, Editable s);
  }

  final IndexedAfterTextChangedCallback callback;
  final int position;

  public IndexedAfterTextChangedListener(IndexedAfterTextChangedCallback callback, int position) {
    this.callback = callback;
    this.position = position;
  }

  @Override
  public void afterTextChanged(Editable s) {
    callback.onIndexedAfterTextChanged(position, s);
  }
}
