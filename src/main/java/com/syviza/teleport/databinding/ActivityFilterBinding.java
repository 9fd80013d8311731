/*
 * Binds the filter screen layout to a FilterContract.Presenter. The constructor pulls fifteen
 * views out of the layout, and five click listeners send taps on the Instagram, Facebook, save,
 * pick-background and close buttons to presenter calls. invalidateAll, setPresenter and
 * executeBindings share dirtyFlags, guarded by the instance lock. Requested rebinds run
 * executeBindings, which clears the flags and wires the listeners only after a full invalidation.
 * Clicks read the presenter field at tap time, so they do nothing until a presenter is set. The
 * image, pager, menu and progress views are exposed as public fields, while the buttons stay
 * private.
 */
package com.syviza.teleport.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.generated.callback.OnClickListener;
import android.support.percent.PercentRelativeLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.nshmura.recyclertablayout.RecyclerTabLayout;
import com.syviza.backgrounds.R;
import com.syviza.teleport.filter.FilterContract;
import com.syviza.teleport.util.view.BlurImageView;
import com.syviza.teleport.util.view.CollageImageView;
import com.syviza.teleport.util.view.NonSwipeableViewPager;
import com.syviza.teleport.util.view.ProgressView;

public class ActivityFilterBinding extends ViewDataBinding implements OnClickListener.Listener {

    private static final IncludedLayouts bindings = null;
    private static final SparseIntArray viewIdMap;

    static {
        viewIdMap = new SparseIntArray();
        // Views found by id fill slots 6 to 14; slots 0 to 5 are the root and the five buttons, as
        // the constructor's casts show. The image id comes from com.yalantis.ucrop.R rather than
        // the app's own R class.
        viewIdMap.put(R.id.image_layout, 6);
        viewIdMap.put(R.id.background, 7);
        viewIdMap.put(com.yalantis.ucrop.R.id.image, 8);
        viewIdMap.put(R.id.menu, 9);
        viewIdMap.put(R.id.pagerTabStrip, 10);
        viewIdMap.put(R.id.pager, 11);
        viewIdMap.put(R.id.overlay, 12);
        viewIdMap.put(R.id.progress_layout, 13);
        viewIdMap.put(R.id.webview, 14);
    }

    public final BlurImageView backgroundImage;
    public final FloatingActionButton fabInstagram;
    public final CollageImageView collageImage;
    public final RelativeLayout imageLayout;
    public final FloatingActionMenu menu;
    public final NonSwipeableViewPager pager;
    public final RecyclerTabLayout pagerTabStrip;
    public final RelativeLayout progressLayout;
    public final FrameLayout overlay;
    public final ProgressView progressView;
    private final PercentRelativeLayout rootLayout;
    private final FloatingActionButton fabFacebook;
    private final FloatingActionButton fabSave;
    private final FloatingActionButton fabPickBackground;
    private final View.OnClickListener mCallback4;
    private final View.OnClickListener mCallback3;
    private final View.OnClickListener mCallback2;
    private final View.OnClickListener mCallback1;
    private final ImageView closeButton;
    private final View.OnClickListener mCallback5;
    private FilterContract.Presenter presenter;
    /**
     * All bits are set at first so bindings read as pending; the constructor's invalidateAll
     * replaces this with 0x2, and setPresenter adds 0x1.
     */
    private long dirtyFlags = -1;

    public ActivityFilterBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Builds a 15-slot array indexed as in viewIdMap; the root and button views then have
        // their tags cleared, while the id-mapped views are left as found.
        Object[] bindings = mapBindings(bindingComponent, root, 15, ActivityFilterBinding.bindings, viewIdMap);
        this.backgroundImage = (BlurImageView) bindings[7];
        this.fabInstagram = (FloatingActionButton) bindings[1];
        this.fabInstagram.setTag(null);
        this.collageImage = (CollageImageView) bindings[8];
        this.imageLayout = (RelativeLayout) bindings[6];
        this.rootLayout = (PercentRelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.fabFacebook = (FloatingActionButton) bindings[2];
        this.fabFacebook.setTag(null);
        this.fabSave = (FloatingActionButton) bindings[3];
        this.fabSave.setTag(null);
        this.fabPickBackground = (FloatingActionButton) bindings[4];
        this.fabPickBackground.setTag(null);
        this.closeButton = (ImageView) bindings[5];
        this.closeButton.setTag(null);
        this.menu = (FloatingActionMenu) bindings[9];
        this.overlay = (FrameLayout) bindings[12];
        this.pager = (NonSwipeableViewPager) bindings[11];
        this.pagerTabStrip = (RecyclerTabLayout) bindings[10];
        this.progressLayout = (RelativeLayout) bindings[13];
        this.progressView = (ProgressView) bindings[14];
        setRootTag(root);
        // Each listener holds its id, and the click dispatcher switches on that id, so the ids
        // must stay matched to the buttons wired in executeBindings.
        this.mCallback4 = new OnClickListener(this, 4);
        this.mCallback3 = new OnClickListener(this, 3);
        this.mCallback2 = new OnClickListener(this, 2);
        this.mCallback1 = new OnClickListener(this, 1);
        this.mCallback5 = new OnClickListener(this, 5);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Overwrites the flags rather than adding to them, so any pending 0x1 is replaced; 0x2
            // is enough because it is the only bit executeBindings tests.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Accepts only variable id 2, the presenter; any other id returns false and leaves state
        // unchanged.
        if (2 == variableId) {
            setPresenter((FilterContract.Presenter) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public void setPresenter(FilterContract.Presenter presenter) {
        this.presenter = presenter;
        synchronized (this) {
            // For example, 0x2 from construction becomes 0x3 and the next pass wires the
            // listeners; a later call alone gives 0x1, which wires nothing because the listeners
            // already read the field at click time.
            dirtyFlags |= 0x1L;
        }
        // Property id 2 is the same id that setVariable accepts, so observers of that id learn of
        // the new presenter.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copy and zero the flags under the lock so that any bit set during binding survives for
        // the next rebind.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        FilterContract.Presenter presenter = this.presenter;
        // Callback n is wired to the button at binding index n, for fabInstagram through closeButton.
        if ((dirtyFlags & 0x2L) != 0) {
            fabInstagram.setOnClickListener(mCallback1);
            fabFacebook.setOnClickListener(mCallback2);
            fabSave.setOnClickListener(mCallback3);
            fabPickBackground.setOnClickListener(mCallback4);
            closeButton.setOnClickListener(mCallback5);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int i, View view) {
        // Id 1 shares to Instagram, 2 shares to Facebook, 3 saves, 4 picks a background, and 5,
        // the close button, calls reset. Each case reads the presenter once and skips the call
        // when it is null.
        switch (i) {
            case 1: {
                FilterContract.Presenter presenter = this.presenter;
                boolean hasPresenter = presenter != null;
                if (hasPresenter) {
                    presenter.shareToInstagram();
                }
                break;
            }
            case 2: {
                FilterContract.Presenter presenter = this.presenter;
                boolean hasPresenter = presenter != null;
                if (hasPresenter) {
                    presenter.shareToFacebook();
                }
                break;
            }
            case 3: {
                FilterContract.Presenter presenter = this.presenter;
                boolean hasPresenter = presenter != null;
                if (hasPresenter) {
                    presenter.saveImage();
                }
                break;
            }
            case 4: {
                FilterContract.Presenter presenter = this.presenter;
                boolean hasPresenter = presenter != null;
                if (hasPresenter) {
                    presenter.pickBackground();
                }
                break;
            }
            case 5: {
                FilterContract.Presenter presenter = this.presenter;
                boolean hasPresenter = presenter != null;
                if (hasPresenter) {
                    presenter.reset();
                }
                break;
            }
        }
    }

    public static ActivityFilterBinding inflate(View view, DataBindingComponent bindingComponent) {
        // Throws when the view tag is not this layout's marker and quotes the tag it found, e.g.
        // "view tag isn't correct on view:null" for an untagged view.
        if (!"layout/activity_filter_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityFilterBinding(bindingComponent, view);
    }

}
