/*
 * Maps data-binding layout resources to their generated binding classes and back. A static table
 * gives each of four layouts a small internal code (1, 3, 5, 6); getDataBinder looks up that code,
 * then checks the root view's tag against the expected "layout/<name>_0" string before
 * constructing the matching binding. getLayoutId goes the other way, from tag string to layout
 * resource, and collectDependencies returns the base adapters mapper as the single dependency.
 */
package com.syviza.teleport;

import android.util.SparseIntArray;
import android.view.View;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;

import com.syviza.backgrounds.R;
import com.syviza.teleport.databinding.ActivityCameraBinding;
import com.syviza.teleport.databinding.ActivityFilterBinding;
import com.syviza.teleport.databinding.ViewFilterItemBinding;
import com.syviza.teleport.databinding.ViewImageButtonBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Keyed by layout resource id; SparseIntArray.get returns 0 for an absent key, which both
     * getDataBinder methods treat as an unknown layout.
     */
    private static final SparseIntArray layoutIds;

    static {
        (layoutIds = new SparseIntArray(6)).put(R.layout.activity_camera, 1);
        DataBinderMapperImpl.layoutIds.put(R.layout.activity_filter, 3);
        DataBinderMapperImpl.layoutIds.put(R.layout.itemview_filter, 5);
        DataBinderMapperImpl.layoutIds.put(R.layout.view_imagebutton, 6);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        final ArrayList<DataBinderMapper> list = new ArrayList<DataBinderMapper>(1);
        list.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
        return list;
    }

    @Override
    public ViewDataBinding getDataBinder(final DataBindingComponent bindingComponent, final View view, final int n) {
        // Example: for R.layout.activity_filter the code is 3, so the tag must equal
        // "layout/activity_filter_0"; a layout not in the table gives 0 and the method returns
        // null without reading the tag.
        final int value = DataBinderMapperImpl.layoutIds.get(n);
        if (value > 0) {
            // A known layout whose root has no tag is an error rather than a null result.
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (value) {
                default: {
                    return null;
                }
                case 6: {
                    if ("layout/view_imagebutton_0".equals(tag)) {
                        return new ViewImageButtonBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_imagebutton is invalid. Received: " + tag);
                }
                case 5: {
                    if ("layout/itemview_filter_0".equals(tag)) {
                        // This binding's constructor takes a view array, so the single view is
                        // wrapped in a one-element array.
                        return new ViewFilterItemBinding(bindingComponent, new View[]{view});
                    }
                    throw new IllegalArgumentException("The tag for itemview_filter is invalid. Received: " + tag);
                }
                case 3: {
                    if ("layout/activity_filter_0".equals(tag)) {
                        return new ActivityFilterBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_filter is invalid. Received: " + tag);
                }
                case 1: {
                    if ("layout/activity_camera_0".equals(tag)) {
                        return new ActivityCameraBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_camera is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(final DataBindingComponent bindingComponent, final View[] array, final int n) {
        if (array == null || array.length == 0) {
            return null;
        }
        // Only itemview_filter (code 5) is built from an array of root views; other known layouts
        // fall through to null. The tag is read from the first view only.
        if (DataBinderMapperImpl.layoutIds.get(n) > 0) {
            final Object tag = array[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if (5 == DataBinderMapperImpl.layoutIds.get(n)) {
                if ("layout/itemview_filter_0".equals(tag)) {
                    return new ViewFilterItemBinding(bindingComponent, array);
                }
                throw new IllegalArgumentException("The tag for itemview_filter is invalid. Received: " + tag);
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag != null) {
            switch (tag) {
                case "layout/activity_camera_0":
                    return R.layout.activity_camera;
                case "layout/activity_filter_0":
                    return R.layout.activity_filter;
                case "layout/itemview_filter_0":
                    return R.layout.itemview_filter;
                case "layout/view_imagebutton_0":
                    return R.layout.view_imagebutton;
            }
        }
        return 0;
    }

    // Variable ids as the bindings use them: 1 is the filter item, 2 the presenter.
    @Override
    public String convertBrIdToString(int id) {
        // Id 0 maps to "_all"; any id outside 0 to 2 gives null.
        switch (id) {
            case 0:
                return "_all";
            case 1:
                return "item";
            case 2:
                return "presenter";
        }
        return null;
    }
}
