/*
 * Maps layout resource ids to binding classes for Android data binding. A static table gives each
 * of seven layouts a local index from 1 to 7. getDataBinder uses that index and the root view's
 * tag to pick and build the binding, while getLayoutId maps the same tags back to layouts. Layouts
 * not in the table get null from this mapper; collectDependencies also hands back the base
 * adapters mapper.
 */
package com.belromex.haloappstore;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.AppsFragmentBinding;
import app.databinding.ConfirmDialogBinding;
import app.databinding.EmailLoginBinding;
import app.databinding.ListBinding;
import app.databinding.LoginBinding;
import app.databinding.RegisterBinding;
import app.databinding.ToolbarBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Layouts absent from the table read back as 0, which every lookup below treats as not handled
   * by this mapper.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(7);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login, 1);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login1, 2);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login2, 3);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_splash, 4);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.apps_fragment, 5);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_signout, 6);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.update_fragment, 7);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Gives the data binding runtime the base adapters library mapper as a dependency, alongside
    // this one.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // For example, R.layout.apps_fragment gives 5, while any layout not in the table gives 0 and
    // falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The root tag is how the switch confirms the inflated view is the expected layout, so an
      // untagged root throws instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // Each case accepts only its own layout's root tag and otherwise throws
          // IllegalArgumentException naming the layout. Which binding class each layout gets is
          // fixed by this switch alone.
          if ("layout/activity_login_0".equals(tag)) {
            return new EmailLoginBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/activity_login1_0".equals(tag)) {
            return new LoginBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_login1 is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/activity_login2_0".equals(tag)) {
            return new RegisterBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_login2 is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/activity_splash_0".equals(tag)) {
            return new ToolbarBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/apps_fragment_0".equals(tag)) {
            return new ListBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for apps_fragment is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/fragment_signout_0".equals(tag)) {
            return new ConfirmDialogBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_signout is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/update_fragment_0".equals(tag)) {
            return new AppsFragmentBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for update_fragment is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // A null or empty array returns null before any table lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is read. Even a known layout with a tagged first view ends at
      // return null, so this overload never builds a binding.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // The root tags that getDataBinder accepts, back to their layouts.
    switch (tag == null ? "" : tag) {
      case "layout/activity_login_0": return R.layout.activity_login;
      case "layout/activity_login1_0": return R.layout.activity_login1;
      case "layout/activity_login2_0": return R.layout.activity_login2;
      case "layout/activity_splash_0": return R.layout.activity_splash;
      case "layout/apps_fragment_0": return R.layout.apps_fragment;
      case "layout/fragment_signout_0": return R.layout.fragment_signout;
      case "layout/update_fragment_0": return R.layout.update_fragment;
      default: return 0;
    }
  }

  @Override
  public String convertBrIdToString(int localId) {
    // The bindings declare no observable variables, so no BR ids are known.
    return null;
  }
}
