/*
 * Implements the binding for video_timeline_item by resolving its views once and then applying
 * variable changes lazily. Each setter stores its value, sets one bit in mDirtyFlags and requests
 * a rebind. executeBindings later takes and clears the flags under the lock and pushes only the
 * affected values to the views. Changes to the media items, callbacks or content id go to
 * PlayerViewAdapter.loadVideo, while category and title go to their TextViews. invalidateAll marks
 * everything dirty, so the first pass binds all three targets.
 */
package com.raltalin.lamusica.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.ui20.fragment.videos.adapter.PlayerViewAdapter;
import com.raltalin.lamusica.ui20.fragment.videos.listener.PlayerStateCallback;
import com.raltalin.lamusica.ui20.fragment.videos.listener.VolumeStateCallback;

public class VideoTimelineItemBindingImpl extends VideoTimelineItemBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Maps view ids to slots of the array built by mapBindings. Slots 0 to 3 have no entry here;
   * those are the root, the player view and the two text views that carry bindings.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  @NonNull
  private final ConstraintLayout mboundView0;

  /**
   * Starts at -1 so every bit is set until the constructor's invalidateAll replaces it. All reads
   * and writes go through synchronized(this).
   */
  private long mDirtyFlags = -1L;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.error_layout, 4);
    sViewsWithIds.put(R.id.guideline, 5);
    sViewsWithIds.put(R.id.gradient_overlay, 6);
    sViewsWithIds.put(R.id.texts_container, 7);
    sViewsWithIds.put(R.id.actionsContainer, 8);
    sViewsWithIds.put(R.id.thumb, 9);
    sViewsWithIds.put(R.id.up_container, 10);
    sViewsWithIds.put(R.id.thumb_up, 11);
    sViewsWithIds.put(R.id.down_container, 12);
    sViewsWithIds.put(R.id.thumb_down, 13);
    sViewsWithIds.put(R.id.share, 14);
    sViewsWithIds.put(R.id.volume_button, 15);
    sViewsWithIds.put(R.id.fullscreen_button, 16);
    sViewsWithIds.put(R.id.loading, 17);
  }

  public VideoTimelineItemBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Allocates 18 slots, one per index used below (0 to 17).
    this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
  }

  private VideoTimelineItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Zero local fields means no observable objects are tracked, which is why onFieldChange always
    // returns false. The array indexes must match the slots in sViewsWithIds; for example, slot 8
    // is actionsContainer and slot 1 is the player view.
    super(bindingComponent, root, 0
        , (LinearLayout) bindings[8]
        , (LinearLayout) bindings[12]
        , (View) bindings[4]
        , (ImageView) bindings[16]
        , (View) bindings[6]
        , (Guideline) bindings[5]
        , (ProgressBar) bindings[17]
        , (StyledPlayerView) bindings[1]
        , (ImageView) bindings[14]
        , (TextView) bindings[2]
        , (TextView) bindings[3]
        , (LinearLayout) bindings[7]
        , (ImageView) bindings[9]
        , (ImageView) bindings[13]
        , (ImageView) bindings[11]
        , (LinearLayout) bindings[10]
        , (ImageView) bindings[15]
        );
    this.mboundView0 = (ConstraintLayout) bindings[0];
    // Clears the tags on the root and the three bound views after they are resolved. It then tags
    // the root with this binding so bind(view) can find it later.
    this.mboundView0.setTag(null);
    this.playerView.setTag(null);
    this.textCategory.setTag(null);
    this.textTitle.setTag(null);
    setRootTag(root);
    // Marks everything dirty so the first binding pass applies the initial, null values to the
    // player and both text views.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Assigns rather than ORs, since 0x80 alone is enough: every mask in executeBindings
      // includes it.
      mDirtyFlags = 0x80L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Ids 1 to 7 are the same ids each setter passes to notifyPropertyChanged. An unknown id
    // returns false and leaves state untouched, and a value of the wrong type throws
    // ClassCastException at the cast.
    boolean variableSet = true;
    if (7 == variableId) {
      setVolumeCallback((VolumeStateCallback) variable);
    }
    else if (5 == variableId) {
      setStateCallback((PlayerStateCallback) variable);
    }
    else if (1 == variableId) {
      setCategory((String) variable);
    }
    else if (2 == variableId) {
      setContentId((String) variable);
    }
    else if (3 == variableId) {
      setForcedMediaData((MediaItem) variable);
    }
    else if (4 == variableId) {
      setMediaData((MediaItem) variable);
    }
    else if (6 == variableId) {
      setTitle((String) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setVolumeCallback(@Nullable VolumeStateCallback VolumeCallback) {
    this.mVolumeCallback = VolumeCallback;
    // The field is written before the flag, so a binding pass that sees this bit also reads the
    // new value. notifyPropertyChanged(7) then informs registered listeners.
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(7);
    super.requestRebind();
  }

  @Override
  public void setStateCallback(@Nullable PlayerStateCallback StateCallback) {
    this.mStateCallback = StateCallback;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(5);
    super.requestRebind();
  }

  @Override
  public void setCategory(@Nullable String Category) {
    this.mCategory = Category;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  public void setContentId(@Nullable String ContentId) {
    this.mContentId = ContentId;
    synchronized(this) {
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  @Override
  public void setForcedMediaData(@Nullable MediaItem ForcedMediaData) {
    this.mForcedMediaData = ForcedMediaData;
    synchronized(this) {
      mDirtyFlags |= 0x10L;
    }
    notifyPropertyChanged(3);
    super.requestRebind();
  }

  @Override
  public void setMediaData(@Nullable MediaItem MediaData) {
    this.mMediaData = MediaData;
    synchronized(this) {
      mDirtyFlags |= 0x20L;
    }
    notifyPropertyChanged(4);
    super.requestRebind();
  }

  @Override
  public void setTitle(@Nullable String Title) {
    this.mTitle = Title;
    synchronized(this) {
      mDirtyFlags |= 0x40L;
    }
    notifyPropertyChanged(6);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copies and clears the flags in one locked step. A setter running after this point sets its
      // bit again and causes another pass, so no change is lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Reads every variable, including those that are not dirty, because loadVideo needs all of
    // them together.
    VolumeStateCallback volumeCallback = mVolumeCallback;
    PlayerStateCallback stateCallback = mStateCallback;
    java.lang.String category = mCategory;
    java.lang.String contentId = mContentId;
    com.google.android.exoplayer2.MediaItem forcedMediaData = mForcedMediaData;
    com.google.android.exoplayer2.MediaItem mediaData = mMediaData;
    java.lang.String title = mTitle;
    // 0xbb covers volumeCallback, stateCallback, contentId, forcedMediaData, mediaData and
    // invalidate-all, but not category (0x4) or title (0x40). For example, after setTitle alone
    // the flags are 0x40, and 0x40 & 0xbb is 0, so the player is not reloaded.
    if ((dirtyFlags & 0xbbL) != 0) {
      PlayerViewAdapter.loadVideo(this.playerView, forcedMediaData, mediaData, volumeCallback, stateCallback, this.loading, contentId);
    }
    // 0x84 is category plus invalidate-all, and a null category is passed through to setText.
    if ((dirtyFlags & 0x84L) != 0) {
      TextViewBindingAdapter.setText(this.textCategory, category);
    }
    // 0xc0 is title plus invalidate-all, so setting only mediaData (0x20) leaves the title
    // untouched.
    if ((dirtyFlags & 0xc0L) != 0) {
      TextViewBindingAdapter.setText(this.textTitle, title);
    }
  }
  /* flag mapping
      flag 0 (0x1L): volumeCallback
      flag 1 (0x2L): stateCallback
      flag 2 (0x4L): category
      flag 3 (0x8L): contentId
      flag 4 (0x10L): forcedMediaData
      flag 5 (0x20L): mediaData
      flag 6 (0x40L): title
      flag 7 (0x80L): invalidate all
    flag mapping end*/
}
