/*
 * Adapts a Kotlin one-argument function into a View.OnClickListener, so a Snackbar action can call
 * it with the clicked view.
 */
package com.syviza.teleport.util.misc;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

final class SnackbarClickListener implements View.OnClickListener {
    private final kotlin.jvm.functions.Function1 listener;

    SnackbarClickListener(kotlin.jvm.functions.Function1 listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        // The function's result is checked for null and then discarded.
        Intrinsics.checkExpressionValueIsNotNull(this.listener.invoke(view), "invoke(...)");
    }
}
