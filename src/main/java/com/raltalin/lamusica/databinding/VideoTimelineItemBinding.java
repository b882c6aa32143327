/*
 * Declares the typed handle for the video_timeline_item layout: one final field per view that
 * callers need, plus seven bindable variables (category and title strings, a content id, two media
 * items and two callbacks) whose values drive the player and the two labels. Callers get an
 * instance through inflate or bind, then call the setters. The setters are abstract;
 * VideoTimelineItemBindingImpl implements each one by storing the value, marking it dirty and
 * scheduling a rebind. Getters only return the last stored value and never trigger binding.
 */
package com.raltalin.lamusica.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.ui20.fragment.videos.listener.PlayerStateCallback;
import com.raltalin.lamusica.ui20.fragment.videos.listener.VolumeStateCallback;

/**
 * View fields are final and set once in the constructor, while the variable fields are protected
 * so the subclass setters can write them directly.
 */
public abstract class VideoTimelineItemBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout actionsContainer;

  @NonNull
  public final LinearLayout downContainer;

  @NonNull
  public final View errorLayout;

  @NonNull
  public final ImageView fullscreenButton;

  @NonNull
  public final View gradientOverlay;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final StyledPlayerView playerView;

  @NonNull
  public final ImageView share;

  @NonNull
  public final TextView textCategory;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final LinearLayout textsContainer;

  @NonNull
  public final ImageView thumb;

  @NonNull
  public final ImageView thumbDown;

  @NonNull
  public final ImageView thumbUp;

  @NonNull
  public final LinearLayout upContainer;

  @NonNull
  public final ImageView volumeButton;

  /**
   * Each bindable variable holds the last value passed to its setter. It is null until set, and a
   * null is handed on to the views as is when bindings run.
   */
  @Bindable
  protected String mCategory;

  @Bindable
  protected String mContentId;

  /**
   * This is a second MediaItem slot next to mMediaData. Both are read together whenever the player
   * is rebound, so changing either one reloads the player.
   */
  @Bindable
  protected MediaItem mForcedMediaData;

  @Bindable
  protected MediaItem mMediaData;

  @Bindable
  protected PlayerStateCallback mStateCallback;

  @Bindable
  protected String mTitle;

  @Bindable
  protected VolumeStateCallback mVolumeCallback;

  /**
   * Receives views already resolved from the inflated hierarchy, in the argument order the
   * subclass supplies. _localFieldCount is the number of observable fields the binding listens to,
   * and the subclass passes zero.
   */
  protected VideoTimelineItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout actionsContainer, LinearLayout downContainer, View errorLayout,
      ImageView fullscreenButton, View gradientOverlay, Guideline guideline, ProgressBar loading,
      StyledPlayerView playerView, ImageView share, TextView textCategory, TextView textTitle,
      LinearLayout textsContainer, ImageView thumb, ImageView thumbDown, ImageView thumbUp,
      LinearLayout upContainer, ImageView volumeButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionsContainer = actionsContainer;
    this.downContainer = downContainer;
    this.errorLayout = errorLayout;
    this.fullscreenButton = fullscreenButton;
    this.gradientOverlay = gradientOverlay;
    this.guideline = guideline;
    this.loading = loading;
    this.playerView = playerView;
    this.share = share;
    this.textCategory = textCategory;
    this.textTitle = textTitle;
    this.textsContainer = textsContainer;
    this.thumb = thumb;
    this.thumbDown = thumbDown;
    this.thumbUp = thumbUp;
    this.upContainer = upContainer;
    this.volumeButton = volumeButton;
  }

  /**
   * The view does not change during this call. The subclass only stores the value, flags it dirty
   * and requests a rebind, so the label updates on the next binding pass.
   */
  public abstract void setCategory(@Nullable String category);

  @Nullable
  public MediaItem getForcedMediaData() {
    return mForcedMediaData;
  }

  public abstract void setContentId(@Nullable String contentId);

  public abstract void setForcedMediaData(@Nullable MediaItem forcedMediaData);

  @Nullable
  public MediaItem getMediaData() {
    return mMediaData;
  }

  public abstract void setMediaData(@Nullable MediaItem mediaData);

  @Nullable
  public PlayerStateCallback getStateCallback() {
    return mStateCallback;
  }

  @Nullable
  public VolumeStateCallback getVolumeCallback() {
    return mVolumeCallback;
  }

  public abstract void setStateCallback(@Nullable PlayerStateCallback stateCallback);

  @Nullable
  public String getCategory() {
    return mCategory;
  }

  public abstract void setVolumeCallback(@Nullable VolumeStateCallback volumeCallback);

  @Nullable
  public String getContentId() {
    return mContentId;
  }

  @Nullable
  public String getTitle() {
    return mTitle;
  }

  public abstract void setTitle(@Nullable String title);

  /**
   * Uses the default DataBindingComponent set through DataBindingUtil. root supplies layout
   * parameters and, when attachToRoot is true, also receives the inflated view.
   */
  @NonNull
  public static VideoTimelineItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static VideoTimelineItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast holds because inflateInternal builds the binding registered for
    // R.layout.video_timeline_item.
    return (VideoTimelineItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.video_timeline_item, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root view is neither attached nor given parent layout
   * parameters, and the caller must add it to a container.
   */
  @NonNull
  public static VideoTimelineItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static VideoTimelineItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (VideoTimelineItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.video_timeline_item, null, false, component);
  }

  /**
   * view must be the root of a video_timeline_item layout, because bind looks the binding up by
   * that layout id.
   */
  public static VideoTimelineItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static VideoTimelineItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (VideoTimelineItemBinding)bind(component, view, R.layout.video_timeline_item);
  }
}
