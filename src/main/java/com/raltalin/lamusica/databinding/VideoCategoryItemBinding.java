/*
 * Holds the single TextView of the video_category_item layout and the nullable category string
 * bound to it. The concrete binding implements setCategory, and getCategory returns the stored
 * field. The static inflate and bind factories resolve the layout through ViewDataBinding, using
 * DataBindingUtil's default component unless the caller supplies one.
 */
package com.raltalin.lamusica.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.raltalin.lamusica.R;

public abstract class VideoCategoryItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView categoryTitle;

  /**
   * Written by the subclass setter before a rebind is requested; null is allowed.
   */
  @Bindable
  protected String mCategory;

  /**
   * categoryTitle arrives already cast from slot 1 of the concrete binding's mapped views.
   */
  protected VideoCategoryItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView categoryTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.categoryTitle = categoryTitle;
  }

  public abstract void setCategory(@Nullable String category);

  public String getCategory() {
    return mCategory;
  }

  @NonNull
  public static VideoCategoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Lets a caller pass its own binding component; the other inflate overloads funnel into this one
   * or its parentless twin.
   */
  @Deprecated
  @NonNull
  public static VideoCategoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<VideoCategoryItemBinding>inflateInternal(inflater, R.layout.video_category_item, root, attachToRoot, component);
  }

  @NonNull
  public static VideoCategoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static VideoCategoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<VideoCategoryItemBinding>inflateInternal(inflater, R.layout.video_category_item, null, false, component);
  }

  public static VideoCategoryItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The view must be the root of video_category_item, because the layout id is checked when
   * binding.
   */
  @Deprecated
  public static VideoCategoryItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (VideoCategoryItemBinding)bind(component, view, R.layout.video_category_item);
  }
}
