/*
 * Contract pairing a presenter with the view it attaches, detaches and returns.
 */
package com.syviza.teleport.base;

public interface PresenterContract {

    interface Presenter<V extends ViewContract> {
        void attach(V view);

        void detach();

        V getView();
    }

    interface ViewContract {
    }
}
