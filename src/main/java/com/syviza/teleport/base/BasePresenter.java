package com.syviza.teleport.base;

import java.lang.ref.WeakReference;

public abstract class BasePresenter<V extends PresenterContract.ViewContract> implements PresenterContract.Presenter<V> {

    /**
     * Held weakly so the presenter never keeps a finished view alive.
     */
    private WeakReference<V> viewRef;

    /* Null when no view is attached or the view has been garbage collected */
    @Override
    public V getView() {
        return viewRef != null ? viewRef.get() : null;
    }

    @Override
    public void attach(final V view) {
        // Replaces any view attached earlier without clearing the old reference.
        viewRef = new WeakReference<>(view);
    }

    @Override
    public void detach() {
        // Guards against detach being called before attach, or twice.
        if (viewRef != null) {
            viewRef.clear();
        }
        viewRef = null;
    }

}
