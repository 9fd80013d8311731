/*
 * Binds one filter list item to a Filter. setItem stores the item and requests a rebind, and
 * executeBindings loads the filter's thumbnail into the image view and its name into the label.
 * dirtyFlags, guarded by the instance lock, records a new item (0x1) or a full invalidation (0x2),
 * and either one triggers the update.
 */
package com.syviza.teleport.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviza.backgrounds.R;
import com.syviza.teleport.filter.FilterItemView;
import com.syviza.teleport.filters.Filter;

public class ViewFilterItemBinding extends ViewDataBinding {

    private static final IncludedLayouts bindings = null;
    private static final SparseIntArray viewIdMap;

    static {
        viewIdMap = new SparseIntArray();
        // Only the check icon is found by id, in slot 3; slots 0 to 2 are the container, thumbnail
        // and label.
        viewIdMap.put(R.id.check, 3);
    }

    public final FrameLayout checkContainer;
    public final TextView label;
    public final ImageView selectedIcon;
    public final ImageView thumbnail;
    private Filter item;
    private long dirtyFlags = -1;

    public ViewFilterItemBinding(DataBindingComponent bindingComponent, View[] roots) {
        super(bindingComponent, roots[0], 0);
        // The binding takes an array of root views, and the first one is passed to the superclass
        // as the root.
        Object[] bindings = mapBindings(bindingComponent, roots, 4, ViewFilterItemBinding.bindings, viewIdMap);
        selectedIcon = (ImageView) bindings[3];
        thumbnail = (ImageView) bindings[1];
        thumbnail.setTag(null);
        checkContainer = (FrameLayout) bindings[0];
        checkContainer.setTag(null);
        label = (TextView) bindings[2];
        label.setTag(null);
        setRootTag(roots);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Variable id 1 is the item; other ids return false.
        if (1 == variableId) {
            setItem((Filter) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public void setItem(Filter item) {
        this.item = item;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        int thumb = 0;
        String name = null;
        Filter item = this.item;

        // Mask 0x3 covers both bits, so a new item or a full invalidation reloads the views. With
        // a null item, the thumb stays 0 and the name stays null, and both are still pushed to the
        // views.
        if ((dirtyFlags & 0x3L) != 0) {
            if (item != null) {
                // read item.name
                name = item.getName();
                // read item.thumb
                thumb = item.getThumb();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            FilterItemView.loadImage(this.thumbnail, thumb);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.label, name);
        }
    }

}
