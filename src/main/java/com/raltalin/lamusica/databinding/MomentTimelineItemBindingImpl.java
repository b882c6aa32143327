/*
 * Binds the moment item's views, tracks which of the seven variables changed as bits in one long
 * mask, and on each binding pass pushes only the affected values into the views. Every setter
 * stores its value, sets its bit, notifies property observers and requests a rebind.
 * executeBindings later takes a snapshot of the mask, clears it and updates the views. The mask is
 * read and written only inside synchronized blocks, so setters and the binding pass always see a
 * consistent value. A single player load call consumes both media items, both callbacks, the
 * content id and the loading spinner, while the title and description go to their TextViews
 * separately.
 */
package com.raltalin.lamusica.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.raltalin.lamusica.R;

public class MomentTimelineItemBindingImpl extends MomentTimelineItemBinding {

    /**
     * Null because this layout includes no other binding layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each id-only view to its slot in the bindings array. Slots 0 to 3 are absent from
        // this map, and the constructor reads them as the root, player, title and description
        // views.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.error_layout, 4);
        sViewsWithIds.put(R.id.guideline, 5);
        sViewsWithIds.put(R.id.gradient_overlay, 6);
        sViewsWithIds.put(R.id.texts_container, 7);
        sViewsWithIds.put(R.id.actionsContainer, 8);
        sViewsWithIds.put(R.id.content_favorite, 9);
        sViewsWithIds.put(R.id.share, 10);
        sViewsWithIds.put(R.id.volume_button, 11);
        sViewsWithIds.put(R.id.volume_text, 12);
        sViewsWithIds.put(R.id.fullscreen_button, 13);
        sViewsWithIds.put(R.id.loading, 14);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public MomentTimelineItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 is the size of the bindings array, slots 0 through 14, which matches the highest slot
        // index of 14 used above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private MomentTimelineItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields means no observable objects are watched, which is why onFieldChange
        // always returns false.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.ImageView) bindings[9]
            , (android.view.View) bindings[4]
            , (android.widget.ImageView) bindings[13]
            , (android.view.View) bindings[6]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            , (android.widget.ProgressBar) bindings[14]
            , (com.google.android.exoplayer2.ui.StyledPlayerView) bindings[1]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.TextView) bindings[12]
            );
        // The found views have their tags reset to null once mapping is done.
        this.playerView.setTag(null);
        this.textDescription.setTag(null);
        this.textTitle.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so it can be looked up from the view later.
        setRootTag(root);
        // Marks every value dirty so the first binding pass writes all views, including those
        // whose variables are still null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x80 is the catch-all bit in the flag mapping. Every mask tested in
                // executeBindings includes it, so a full invalidation reruns the player load and
                // both text updates.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means at least one value has not reached the views yet.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Routes a variable id to its typed setter and returns false for ids this layout does not
        // declare. A value of the wrong type fails on the cast with ClassCastException.
        boolean variableSet = true;
        if (8 == variableId) {
            setVolumeCallback((com.raltalin.lamusica.ui20.fragment.videos.listener.VolumeStateCallback) variable);
        }
        else if (4 == variableId) {
            setForcedMediaData((com.google.android.exoplayer2.MediaItem) variable);
        }
        else if (5 == variableId) {
            setMediaData((com.google.android.exoplayer2.MediaItem) variable);
        }
        else if (6 == variableId) {
            setStateCallback((com.raltalin.lamusica.ui20.fragment.videos.listener.PlayerStateCallback) variable);
        }
        else if (7 == variableId) {
            setTitle((java.lang.String) variable);
        }
        else if (3 == variableId) {
            setDescription((java.lang.String) variable);
        }
        else if (2 == variableId) {
            setContentId((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Each setter follows the same steps with its own bit from the flag mapping. Here that is bit
     * 0x1, and id 8 matches the id used in setVariable.
     */
    public void setVolumeCallback(@Nullable com.raltalin.lamusica.ui20.fragment.videos.listener.VolumeStateCallback VolumeCallback) {
        this.mVolumeCallback = VolumeCallback;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    public void setForcedMediaData(@Nullable com.google.android.exoplayer2.MediaItem ForcedMediaData) {
        this.mForcedMediaData = ForcedMediaData;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    public void setMediaData(@Nullable com.google.android.exoplayer2.MediaItem MediaData) {
        this.mMediaData = MediaData;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    public void setStateCallback(@Nullable com.raltalin.lamusica.ui20.fragment.videos.listener.PlayerStateCallback StateCallback) {
        this.mStateCallback = StateCallback;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    public void setTitle(@Nullable java.lang.String Title) {
        this.mTitle = Title;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    public void setDescription(@Nullable java.lang.String Description) {
        this.mDescription = Description;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public void setContentId(@Nullable java.lang.String ContentId) {
        this.mContentId = ContentId;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * No observable fields are registered, so no field change ever triggers a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing the mask under the lock means a setter that runs after this point
        // sets its bit again and gets its own later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each variable is read once into a local, so all three view updates in this pass use the
        // same values.
        com.raltalin.lamusica.ui20.fragment.videos.listener.VolumeStateCallback androidxDatabindingViewDataBindingSafeUnboxVolumeCallback = mVolumeCallback;
        com.google.android.exoplayer2.MediaItem androidxDatabindingViewDataBindingSafeUnboxForcedMediaData = mForcedMediaData;
        com.google.android.exoplayer2.MediaItem androidxDatabindingViewDataBindingSafeUnboxMediaData = mMediaData;
        com.raltalin.lamusica.ui20.fragment.videos.listener.PlayerStateCallback androidxDatabindingViewDataBindingSafeUnboxStateCallback = mStateCallback;
        java.lang.String androidxDatabindingViewDataBindingSafeUnboxTitle = mTitle;
        java.lang.String androidxDatabindingViewDataBindingSafeUnboxDescription = mDescription;
        java.lang.String androidxDatabindingViewDataBindingSafeUnboxContentId = mContentId;

        // 0x90 is the title bit (0x10) plus the catch-all bit (0x80), and 0xa0 is the description
        // bit (0x20) plus the catch-all bit.
        long dirtyFlagsOrForNotBoolean = dirtyFlags & 0x90L;
        long dirtyFlagsOrForTrueBoolean = dirtyFlags & 0xa0L;
        // 0xcf covers volumeCallback, forcedMediaData, mediaData, stateCallback, contentId and the
        // catch-all bit, but not title or description. For example, after only setTitle the mask
        // is 0x10, 0x10 & 0xcf is 0, so the video is not reloaded and only the title text is
        // updated.
        if ((dirtyFlags & 0xcfL) != 0) {
            com.raltalin.lamusica.ui20.fragment.videos.adapter.PlayerViewAdapter.loadVideo(this.playerView, androidxDatabindingViewDataBindingSafeUnboxForcedMediaData, androidxDatabindingViewDataBindingSafeUnboxMediaData, androidxDatabindingViewDataBindingSafeUnboxVolumeCallback, androidxDatabindingViewDataBindingSafeUnboxStateCallback, this.loading, androidxDatabindingViewDataBindingSafeUnboxContentId);
        }
        if (dirtyFlagsOrForTrueBoolean != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textDescription, androidxDatabindingViewDataBindingSafeUnboxDescription);
        }
        if (dirtyFlagsOrForNotBoolean != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textTitle, androidxDatabindingViewDataBindingSafeUnboxTitle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): volumeCallback
        flag 1 (0x2L): forcedMediaData
        flag 2 (0x4L): mediaData
        flag 3 (0x8L): stateCallback
        flag 4 (0x10L): title
        flag 5 (0x20L): description
        flag 6 (0x40L): contentId
        flag 7 (0x80L): null
    flag mapping end*/
}
