/*
 * Stands in for the app's binder mapper that the data-binding compiler (not served here) generates
 * from the layouts: it makes the binding (databinding/*BindingImpl) of the three layouts that use
 * data binding, each known by its layout id or by its root's tag ("layout/<name>_0").
 */
package com.raltalin.lamusica;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.raltalin.lamusica.databinding.MomentTimelineItemBindingImpl;
import com.raltalin.lamusica.databinding.VideoCategoryItemBindingImpl;
import com.raltalin.lamusica.databinding.VideoTimelineItemBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.moment_timeline_item) return new MomentTimelineItemBindingImpl(component, view);
        if (layoutId == R.layout.video_category_item) return new VideoCategoryItemBindingImpl(component, view);
        if (layoutId == R.layout.video_timeline_item) return new VideoTimelineItemBindingImpl(component, view);
        return null;
    }

    /** None of the three layouts is a merge layout, whose roots come as several views. */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag throws here, where the generated mapper gives 0.
        switch (tag) {
            case "layout/moment_timeline_item_0": return R.layout.moment_timeline_item;
            case "layout/video_category_item_0": return R.layout.video_category_item;
            case "layout/video_timeline_item_0": return R.layout.video_timeline_item;
            default: return 0;
        }
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
