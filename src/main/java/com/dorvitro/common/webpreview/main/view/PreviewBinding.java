/*
 * View binding for the web preview screen. It inflates the fragment_web_preview layout, or takes
 * an existing root, looks up the six required child views by ID and exposes them as final fields.
 * Both inflate overloads lead into bind, which is the only place the lookups happen, and getRoot
 * returns the ConstraintLayout root.
 */
package com.dorvitro.common.webpreview.main.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dorvitro.common.webpreview.main.R;

public final class PreviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnCancel;

  @NonNull
  public final ImageView btnDownload;

  @NonNull
  public final WebView preview;

  @NonNull
  public final TextView previewUnavailable;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View viewBackground;

  private PreviewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnCancel,
      @NonNull ImageView btnDownload, @NonNull WebView preview, @NonNull TextView previewUnavailable,
      @NonNull TextView tvTitle, @NonNull View viewBackground) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnDownload = btnDownload;
    this.preview = preview;
    this.previewUnavailable = previewUnavailable;
    this.tvTitle = tvTitle;
    this.viewBackground = viewBackground;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and added by hand only when attachToParent is set, so a
    // caller passing true must also pass a non-null parent.
    View root = inflater.inflate(R.layout.fragment_web_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreviewBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID before checking the result; the first null breaks out of the
    // labelled block with id still holding that view's ID, which is then turned into a readable
    // resource name for the exception.
    missingId: {
      id = R.id.btn_cancel;
      ImageView btnCancel = rootView.findViewById(id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_download;
      ImageView btnDownload = rootView.findViewById(id);
      if (btnDownload == null) {
        break missingId;
      }

      id = R.id.preview;
      WebView preview = rootView.findViewById(id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.preview_unavailable;
      TextView previewUnavailable = rootView.findViewById(id);
      if (previewUnavailable == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_background;
      View viewBackground = rootView.findViewById(id);
      if (viewBackground == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new PreviewBinding((ConstraintLayout) rootView, btnCancel, btnDownload, preview,
          previewUnavailable, tvTitle, viewBackground);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, a layout without tv_title fails with a message naming the full resource, in the
    // form package:id/tv_title.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
