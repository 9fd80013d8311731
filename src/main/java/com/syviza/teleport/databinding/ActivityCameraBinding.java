/*
 * Binds the camera screen layout to a CameraPresenter. The constructor looks up the views, and
 * five click listeners route taps on the settings, flash, shutter, gallery and switch buttons to
 * presenter calls. setPresenter, invalidateAll and executeBindings share dirtyFlags, guarded by
 * the instance lock. A rebind request later runs executeBindings, which clears the flags and wires
 * the listeners only after a full invalidation. Each click reads the presenter field when it
 * happens, so taps before a presenter is set do nothing.
 */
package com.syviza.teleport.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.generated.callback.OnClickListener;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviza.backgrounds.R;
import com.syviza.teleport.camera.CameraPresenter;

import io.fotoapparat.view.CameraView;

public class ActivityCameraBinding extends ViewDataBinding implements OnClickListener.Listener {

    private static final IncludedLayouts bindings = null;
    private static final SparseIntArray viewIdMap;

    static {
        viewIdMap = new SparseIntArray();
        // Views found by id fill binding slots 6 to 8; slots 0 to 5 are the root and the five
        // buttons, as the casts in the constructor show.
        viewIdMap.put(R.id.camera_view, 6);
        viewIdMap.put(R.id.camera_controls, 7);
        viewIdMap.put(R.id.flashEmulator, 8);
    }

    public final View cameraControls;
    public final CameraView cameraView;
    public final FrameLayout flashEmulator;
    public final ImageView shutterButton;
    public final TextView switchButton;
    public final TextView galleryButton;
    public final TextView flashButton;
    public final TextView settingsButton;
    private final ConstraintLayout rootLayout;
    private final View.OnClickListener mCallback2;
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback5;
    private final View.OnClickListener mCallback4;
    private final View.OnClickListener mCallback3;
    private CameraPresenter presenter;
    /**
     * Starts with every bit set so bindings read as pending; the constructor's invalidateAll
     * narrows this to 0x2, and setPresenter adds 0x1.
     */
    private long dirtyFlags = -1;

    public ActivityCameraBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Fills a 9-slot array indexed as in viewIdMap; the root and button views then have their
        // tags cleared, while the id-mapped views are left as found.
        Object[] bindings = mapBindings(bindingComponent, root, 9, ActivityCameraBinding.bindings, viewIdMap);
        cameraControls = (View) bindings[7];
        this.cameraView = (CameraView) bindings[6];
        flashButton = (TextView) bindings[2];
        flashButton.setTag(null);
        this.flashEmulator = (FrameLayout) bindings[8];
        galleryButton = (TextView) bindings[4];
        galleryButton.setTag(null);
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        settingsButton = (TextView) bindings[1];
        settingsButton.setTag(null);
        shutterButton = (ImageView) bindings[3];
        shutterButton.setTag(null);
        switchButton = (TextView) bindings[5];
        switchButton.setTag(null);
        setRootTag(root);
        // Each listener carries its id, and _internalCallbackOnClick switches on that id to pick
        // the presenter call.
        mCallback2 = new OnClickListener(this, 2);
        mCallback1 = new OnClickListener(this, 1);
        mCallback5 = new OnClickListener(this, 5);
        mCallback4 = new OnClickListener(this, 4);
        mCallback3 = new OnClickListener(this, 3);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so a pending 0x1 is replaced; 0x2 is the only bit
            // executeBindings tests.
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
        // Only variable id 2, the presenter, is accepted; any other id returns false so the caller
        // knows nothing was set.
        if (2 == variableId) {
            setPresenter((CameraPresenter) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public void setPresenter(CameraPresenter presenter) {
        this.presenter = presenter;
        synchronized (this) {
            // For example, 0x2 from construction becomes 0x3 and the next pass wires the
            // listeners; a later call alone gives 0x1, which rewires nothing, yet clicks still
            // reach the new presenter because they read the field at tap time.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and zero the flags under the lock so that bits raised while binding runs stay
        // set for the next pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        CameraPresenter presenter = this.presenter;
        if ((dirtyFlags & 0x2L) != 0) {
            flashButton.setOnClickListener(mCallback2);
            galleryButton.setOnClickListener(mCallback4);
            // Callback ids do not follow view order: settingsButton uses 1 and flashButton uses 2.
            settingsButton.setOnClickListener(mCallback1);
            shutterButton.setOnClickListener(mCallback3);
            switchButton.setOnClickListener(mCallback5);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int i, View view) {
        // Ids map as 1 settings to onCaptureEnd, 2 flash to toggleFlash, 3 shutter to
        // capturePhoto, 4 gallery to onCaptureStart and 5 switch to switchCamera. The presenter is
        // read once per click, and a null one makes the tap a no-op.
        switch (i) {
            case 1: {
                CameraPresenter presenter = this.presenter;
                boolean flag = presenter != null;
                if (flag) {
                    presenter.onCaptureEnd();
                }
                break;
            }
            case 2: {
                CameraPresenter presenter = this.presenter;
                boolean flag = presenter != null;
                if (flag) {
                    presenter.toggleFlash();
                }
                break;
            }
            case 3: {
                CameraPresenter presenter = this.presenter;
                boolean flag = presenter != null;
                if (flag) {
                    presenter.capturePhoto();
                }
                break;
            }
            case 4: {
                CameraPresenter presenter = this.presenter;
                boolean flag = presenter != null;
                if (flag) {
                    presenter.onCaptureStart();
                }
                break;
            }
            case 5: {
                CameraPresenter presenter = this.presenter;
                boolean flag = presenter != null;
                if (flag) {
                    presenter.switchCamera();
                }
                break;
            }
        }
    }

    public static ActivityCameraBinding inflate(View view, DataBindingComponent bindingComponent) {
        // Rejects a view whose tag is not this layout's marker; an untagged view throws "view tag
        // isn't correct on view:null".
        if (!"layout/activity_camera_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityCameraBinding(bindingComponent, view);
    }
}
