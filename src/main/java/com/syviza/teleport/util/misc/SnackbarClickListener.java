package com.syviza.teleport.util.misc;

import android.view.View;

import kotlin.d.b.i;

/**
 * Adapts a Kotlin function to a click listener by passing it the clicked view.
 */
final class SnackbarClickListener implements View.OnClickListener {
    private final kotlin.d.a.b listener;

    SnackbarClickListener(kotlin.d.a.b listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        i.a(this.listener.a(view), "invoke(...)");
    }
}
