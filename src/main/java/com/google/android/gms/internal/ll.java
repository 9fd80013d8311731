/*
 * Dialog button listener that cancels the held JavaScript prompt result when any button is
 * clicked.
 */
package com.google.android.gms.internal;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

final class ll implements DialogInterface.OnClickListener {
    private JsPromptResult a;

    ll(JsPromptResult result) {
        this.a = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        a.cancel();
    }
}
