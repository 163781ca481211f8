/*
 * Maps the six layouts of this module to their data-binding classes for the androidx data binding
 * runtime. A layout resource id is translated to a small local constant, and then the root view's
 * tag picks the binding class to construct. That tag must be "layout/", then the layout name, then
 * "_0". Reverse lookups turn a tag back into a layout id and a binding variable id into its name.
 * The mapper chains to the base adapters mapper, so ids defined there resolve as well.
 */
package com.dorvitro.messenger;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dorvitro.messenger.databinding.CommandDialogBindingImpl;
import com.dorvitro.messenger.databinding.CommandDialogElementBindingImpl;
import com.dorvitro.messenger.databinding.CommandSelectOptionBindingImpl;
import com.dorvitro.messenger.databinding.CreateBindingImpl;
import com.dorvitro.messenger.databinding.MemberItemBindingImpl;
import com.dorvitro.messenger.databinding.SettingBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYCOMMANDDIALOG = 1;

  private static final int LAYOUT_ACTIVITYCOMMANDSELECTOPTION = 2;

  private static final int LAYOUT_CREATECHANNELACTIVITY = 3;

  private static final int LAYOUT_FRAGMENTSETTING = 4;

  private static final int LAYOUT_ITEMDIALOGELEMENT = 5;

  private static final int LAYOUT_ITEMSELECTEDMEMBER = 6;

  /**
   * Keyed by R.layout id. SparseIntArray.get returns 0 for an absent key, which is why the local
   * constants start at 1: a result of 0 means the layout is not one of these.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dorvitro.messenger.R.layout.activity_command_dialog, LAYOUT_ACTIVITYCOMMANDDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dorvitro.messenger.R.layout.activity_command_select_option, LAYOUT_ACTIVITYCOMMANDSELECTOPTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dorvitro.messenger.R.layout.create_channel_activity, LAYOUT_CREATECHANNELACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dorvitro.messenger.R.layout.fragment_setting, LAYOUT_FRAGMENTSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dorvitro.messenger.R.layout.item_dialog_element, LAYOUT_ITEMDIALOGELEMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dorvitro.messenger.R.layout.item_selected_member, LAYOUT_ITEMSELECTEDMEMBER);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A zero result means the layout belongs elsewhere, so the method falls through and returns
    // null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root view has no tag throws instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCOMMANDDIALOG: {
          // Each case accepts exactly one tag. For example, a view for activity_command_dialog
          // tagged anything other than layout/activity_command_dialog_0 throws
          // IllegalArgumentException.
          if("layout/activity_command_dialog_0".equals(tag)) {
            return new CommandDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_command_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCOMMANDSELECTOPTION: {
          if("layout/activity_command_select_option_0".equals(tag)) {
            return new CommandSelectOptionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_command_select_option is invalid. Received: " + tag);
        }
        case  LAYOUT_CREATECHANNELACTIVITY: {
          if("layout/create_channel_activity_0".equals(tag)) {
            return new CreateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for create_channel_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSETTING: {
          if("layout/fragment_setting_0".equals(tag)) {
            return new SettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDIALOGELEMENT: {
          if("layout/item_dialog_element_0".equals(tag)) {
            return new CommandDialogElementBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_dialog_element is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSELECTEDMEMBER: {
          if("layout/item_selected_member_0".equals(tag)) {
            return new MemberItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_selected_member is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null. For a known layout, the first view must carry a tag or
    // the call throws. Every path then returns null, since no case here builds a binding from
    // several root views.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null and unknown tags both return 0 rather than throwing.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids outside 0 to 8 return null, since SparseArray.get yields null for a missing key.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Adds the base adapters mapper, so the runtime can also resolve the layouts and ids that
    // mapper holds.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Binding variable ids mapped to names; id 0, _all, is the data binding id that stands for
     * every property.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(9);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "departmentId");
      sKeys.put(2, "element");
      sKeys.put(3, "isDepartment");
      sKeys.put(4, "listener");
      sKeys.put(5, "memberId");
      sKeys.put(6, "name");
      sKeys.put(7, "totalCount");
      sKeys.put(8, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The inverse of the tag check in getDataBinder: each accepted tag maps back to its R.layout
     * id.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(6);

    static {
      sKeys.put("layout/activity_command_dialog_0", com.dorvitro.messenger.R.layout.activity_command_dialog);
      sKeys.put("layout/activity_command_select_option_0", com.dorvitro.messenger.R.layout.activity_command_select_option);
      sKeys.put("layout/create_channel_activity_0", com.dorvitro.messenger.R.layout.create_channel_activity);
      sKeys.put("layout/fragment_setting_0", com.dorvitro.messenger.R.layout.fragment_setting);
      sKeys.put("layout/item_dialog_element_0", com.dorvitro.messenger.R.layout.item_dialog_element);
      sKeys.put("layout/item_selected_member_0", com.dorvitro.messenger.R.layout.item_selected_member);
    }
  }
}
