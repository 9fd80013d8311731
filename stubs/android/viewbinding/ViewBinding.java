// Stand-in for android.viewbinding.ViewBinding, the one interface of the view-binding library
// that data binding 9.x's ViewDataBinding implements; no registry serves that library.
package android.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
