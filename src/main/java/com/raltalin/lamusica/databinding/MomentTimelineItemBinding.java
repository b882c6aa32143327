/*
 * Holds the views of the moment_timeline_item layout and seven nullable bindable values: two media
 * items, a volume callback, a player-state callback, a title, a description and a content id. The
 * setters are abstract, so the concrete binding decides how each value reaches the views. The
 * getters only read the protected fields that those setters write. The static inflate and bind
 * factories resolve the layout through ViewDataBinding and fall back to DataBindingUtil's default
 * component when the caller does not pass one.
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
 * Each public view field is final and assigned once in the constructor, so a binding always refers
 * to the view tree it was created with.
 */
public abstract class MomentTimelineItemBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout actionsContainer;

  @NonNull
  public final ImageView contentFavorite;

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
  public final TextView textDescription;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final LinearLayout textsContainer;

  @NonNull
  public final ImageView volumeButton;

  @NonNull
  public final TextView volumeText;

  /**
   * The bindable fields stay protected so subclass setters can assign them before they request a
   * rebind. All of them may be null because every setter accepts null.
   */
  @Bindable
  protected VolumeStateCallback mVolumeCallback;

  /**
   * Both media items are passed together into the player load call, and that call decides how the
   * two relate.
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
  protected String mDescription;

  @Bindable
  protected String mContentId;

  /**
   * The view arguments arrive in the order the concrete binding casts them out of its mapped
   * bindings array. _localFieldCount is the number of observable fields the base class tracks for
   * change callbacks.
   */
  protected MomentTimelineItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout actionsContainer, ImageView contentFavorite, View errorLayout,
      ImageView fullscreenButton, View gradientOverlay, Guideline guideline, ProgressBar loading,
      StyledPlayerView playerView, ImageView share, TextView textDescription, TextView textTitle,
      LinearLayout textsContainer, ImageView volumeButton, TextView volumeText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionsContainer = actionsContainer;
    this.contentFavorite = contentFavorite;
    this.errorLayout = errorLayout;
    this.fullscreenButton = fullscreenButton;
    this.gradientOverlay = gradientOverlay;
    this.guideline = guideline;
    this.loading = loading;
    this.playerView = playerView;
    this.share = share;
    this.textDescription = textDescription;
    this.textTitle = textTitle;
    this.textsContainer = textsContainer;
    this.volumeButton = volumeButton;
    this.volumeText = volumeText;
  }

  /**
   * Implementations store the value, mark it dirty and request a rebind, so the views update on
   * the next binding pass and not inside this call.
   */
  public abstract void setVolumeCallback(@Nullable VolumeStateCallback volumeCallback);

  public VolumeStateCallback getVolumeCallback() {
    return mVolumeCallback;
  }

  public abstract void setForcedMediaData(@Nullable MediaItem forcedMediaData);

  public MediaItem getForcedMediaData() {
    return mForcedMediaData;
  }

  public abstract void setMediaData(@Nullable MediaItem mediaData);

  public MediaItem getMediaData() {
    return mMediaData;
  }

  public abstract void setStateCallback(@Nullable PlayerStateCallback stateCallback);

  public PlayerStateCallback getStateCallback() {
    return mStateCallback;
  }

  public abstract void setTitle(@Nullable String title);

  public String getTitle() {
    return mTitle;
  }

  public abstract void setDescription(@Nullable String description);

  public String getDescription() {
    return mDescription;
  }

  public abstract void setContentId(@Nullable String contentId);

  public String getContentId() {
    return mContentId;
  }

  /**
   * Inflates under the given parent so the parent's layout params apply; attachToRoot controls
   * whether the new root is also added to that parent.
   */
  @NonNull
  public static MomentTimelineItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Lets a caller supply its own binding component instead of the default one; all other factories
   * funnel into this call or its parentless twin.
   */
  @Deprecated
  @NonNull
  public static MomentTimelineItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MomentTimelineItemBinding>inflateInternal(inflater, R.layout.moment_timeline_item, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and no attaching, so layout params that a parent would supply are not
   * applied to the root.
   */
  @NonNull
  public static MomentTimelineItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MomentTimelineItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<MomentTimelineItemBinding>inflateInternal(inflater, R.layout.moment_timeline_item, null, false, component);
  }

  /**
   * Wraps an already inflated view; the view must come from moment_timeline_item, because the
   * layout id is checked against it.
   */
  public static MomentTimelineItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MomentTimelineItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (MomentTimelineItemBinding)bind(component, view, R.layout.moment_timeline_item);
  }
}
