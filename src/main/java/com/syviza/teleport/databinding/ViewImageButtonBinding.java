/*
 * Binds a simple image-and-text button layout that has no variables. The constructor finds the
 * image view, the text view and the root, and executeBindings has nothing to apply beyond clearing
 * the pending flag. The image and text views are exposed as public fields.
 */
package com.syviza.teleport.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yalantis.ucrop.R;

public class ViewImageButtonBinding extends ViewDataBinding {

    private static final IncludedLayouts bindings = null;
    private static final SparseIntArray viewIdMap;

    static {
        viewIdMap = new SparseIntArray();
        // The image and text ids come from library R classes and map to slots 1 and 2; slot 0 is
        // the root layout.
        viewIdMap.put(R.id.image, 1);
        viewIdMap.put(android.support.v4.R.id.text, 2);
    }

    public final ImageView image;
    public final TextView text;
    private final LinearLayout rootLayout;
    private long dirtyFlags = -1;

    public ViewImageButtonBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 0);
        Object[] bindings = mapBindings(bindingComponent, view, 3, ViewImageButtonBinding.bindings, viewIdMap);
        image = (ImageView) bindings[1];
        rootLayout = (LinearLayout) bindings[0];
        rootLayout.setTag(null);
        text = (TextView) bindings[2];
        setRootTag(view);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the single flag this binding uses; it only makes hasPendingBindings report
            // true until executeBindings clears it.
            dirtyFlags = 0x1L;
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
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    public static ViewImageButtonBinding inflate(View view, DataBindingComponent bindingComponent) {
        // A view whose tag is not this layout's marker throws, with the actual tag appended to the
        // message.
        if (!"layout/view_imagebutton_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewImageButtonBinding(bindingComponent, view);
    }

}
