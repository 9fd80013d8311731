package com.syviza.teleport;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syviza.backgrounds.R;
import com.syviza.teleport.databinding.ActivityCamera2Binding;
import com.syviza.teleport.databinding.ActivityCameraBinding;
import com.syviza.teleport.databinding.ActivityFilterBinding;
import com.syviza.teleport.databinding.FragmentCameraBinding2;
import com.syviza.teleport.databinding.ItemviewFilterBinding;
import com.syviza.teleport.databinding.ViewImagebuttonBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps layout resource ids to their generated binding classes. The numbers 1 to 6 are only local
 * keys linking layoutIds to the switch cases below.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    private static final SparseIntArray layoutIds;

    static {
        (layoutIds = new SparseIntArray(6)).put(R.layout.activity_camera, 1);
        DataBinderMapperImpl.layoutIds.put(R.layout.activity_camera2, 2);
        DataBinderMapperImpl.layoutIds.put(R.layout.activity_filter, 3);
        DataBinderMapperImpl.layoutIds.put(R.layout.fragment_camera, 4);
        DataBinderMapperImpl.layoutIds.put(R.layout.itemview_filter, 5);
        DataBinderMapperImpl.layoutIds.put(R.layout.view_imagebutton, 6);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        final ArrayList<DataBinderMapper> list = new ArrayList<DataBinderMapper>(1);
        // Mappers from the base adapters library are also consulted for layouts this one does not
        // know.
        list.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return list;
    }

    @Override
    public ViewDataBinding getDataBinder(final DataBindingComponent bindingComponent, final View view, final int n) {
        // SparseIntArray returns 0 for an unknown key, so 0 means the layout is not handled here
        // and the method returns null.
        final int value = DataBinderMapperImpl.layoutIds.get(n);
        if (value > 0) {
            // Each root view must carry a tag of the form "layout/<name>_0". A known layout with a
            // missing or different tag throws rather than returning null.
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
                        return new ViewImagebuttonBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_imagebutton is invalid. Received: " + tag);
                }
                case 5: {
                    if ("layout/itemview_filter_0".equals(tag)) {
                        // This binding is always built from an array, even for a single root view,
                        // so it shares a constructor with the array overload.
                        return new ItemviewFilterBinding(bindingComponent, new View[]{view});
                    }
                    throw new IllegalArgumentException("The tag for itemview_filter is invalid. Received: " + tag);
                }
                case 4: {
                    if ("layout/fragment_camera_0".equals(tag)) {
                        return new FragmentCameraBinding2(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_camera is invalid. Received: " + tag);
                }
                case 3: {
                    if ("layout/activity_filter_0".equals(tag)) {
                        return new ActivityFilterBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_filter is invalid. Received: " + tag);
                }
                case 2: {
                    if ("layout/activity_camera2_0".equals(tag)) {
                        return new ActivityCamera2Binding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_camera2 is invalid. Received: " + tag);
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
        // A null or empty array gives null. The tag comes from the first view only, and only
        // itemview_filter is bound from an array. Every other known layout falls through to null.
        if (array == null || array.length == 0) {
            return null;
        }
        if (DataBinderMapperImpl.layoutIds.get(n) > 0) {
            final Object tag = array[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if (5 == DataBinderMapperImpl.layoutIds.get(n)) {
                if ("layout/itemview_filter_0".equals(tag)) {
                    return new ItemviewFilterBinding(bindingComponent, array);
                }
                throw new IllegalArgumentException("The tag for itemview_filter is invalid. Received: " + tag);
            }
        }
        return null;
    }
}
