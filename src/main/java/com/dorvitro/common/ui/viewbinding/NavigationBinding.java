/*
 * Binds R.layout.fragment_navigation: the content LinearLayout plus the account menu, footer,
 * header and profile loading sections, each wrapped in its own binding. inflate creates the layout
 * and passes it to bind, which finds each section by id and hands it to that section's own bind. A
 * missing view at any level throws a NullPointerException naming its id.
 */
package com.dorvitro.common.ui.viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dorvitro.common.ui.R;

/**
 * Views of R.layout.fragment_navigation, including four included layouts that are bound as nested
 * bindings.
 */
public final class NavigationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AccountMenuBinding accountMenu;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final FooterBinding footer;

  @NonNull
  public final HeaderBinding header;

  @NonNull
  public final ProfileLoadingBinding profileLoading;

  private NavigationBinding(@NonNull LinearLayout rootView, @NonNull AccountMenuBinding accountMenu,
      @NonNull LinearLayout contentContainer, @NonNull FooterBinding footer,
      @NonNull HeaderBinding header, @NonNull ProfileLoadingBinding profileLoading) {
    this.rootView = rootView;
    this.accountMenu = accountMenu;
    this.contentContainer = contentContainer;
    this.footer = footer;
    this.header = header;
    this.profileLoading = profileLoading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the fragment_navigation root as the returned view. It is attached to
    // parent only when asked, and then parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_navigation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavigationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.accountMenuBinding;
      // Fetched as a plain View because the nested binding's bind casts it to its own root type.
      // The nested bind runs at once, so a view missing inside the account menu throws there,
      // before content, footer, header or loading are checked.
      View accountMenuBinding = rootView.findViewById(id);
      if (accountMenuBinding == null) {
        break missingId;
      }
      AccountMenuBinding _accountMenu = AccountMenuBinding.bind(accountMenuBinding);

      // Looked up by the id content, though exposed as the field contentContainer.
      id = R.id.content;
      LinearLayout contentContainer = rootView.findViewById(id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.footerBinding;
      View footerBinding = rootView.findViewById(id);
      if (footerBinding == null) {
        break missingId;
      }
      FooterBinding _footer = FooterBinding.bind(footerBinding);

      id = R.id.headerBinding;
      View headerBinding = rootView.findViewById(id);
      if (headerBinding == null) {
        break missingId;
      }
      HeaderBinding _header = HeaderBinding.bind(headerBinding);

      id = R.id.profile_loading_binding;
      View profileLoadingBinding = rootView.findViewById(id);
      if (profileLoadingBinding == null) {
        break missingId;
      }
      ProfileLoadingBinding _profileLoading = ProfileLoadingBinding.bind(profileLoadingBinding);

      // Reached only when all five ids resolved and every nested bind returned. The root must be a
      // LinearLayout.
      return new NavigationBinding((LinearLayout) rootView, _accountMenu, contentContainer, _footer,
          _header, _profileLoading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
