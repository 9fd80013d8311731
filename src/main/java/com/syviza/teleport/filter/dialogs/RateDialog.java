/*
 * Asks the user to rate the app and records the answer: each of the four buttons logs its choice
 * to analytics and closes the dialog, and two of them also open the store page or a feedback
 * email. Creating the view marks the prompt as shown in the app preferences and logs the
 * impression; the "not now" button undoes that mark and zeroes two counters kept there.
 * Preferences are reached through a lazily built AppPrefs that needs the fragment's context.
 */
package com.syviza.teleport.filter.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syviza.backgrounds.R;
import com.syviza.teleport.util.Analytics;
import com.syviza.teleport.util.AppPrefs;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class RateDialog extends DialogFragment {
    /**
     * Built on the first getPrefs call, so it must not be touched before the fragment is attached,
     * when getContext has no context to give.
     */
    private final Lazy<AppPrefs> prefs = LazyKt.lazy(new Function0<AppPrefs>() {
        @Override
        public AppPrefs invoke() {
            return new AppPrefs(RateDialog.this.getContext());
        }
    });

    public RateDialog() {
    }

    public final AppPrefs getPrefs() {
        return this.prefs.getValue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater != null ? inflater.inflate(R.layout.dialog_rate, container, false) : null;

        if (inflate != null) {
            inflate.findViewById(R.id.like).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Analytics.INSTANCE.logRateAction("like");
                    RateDialog.this.dismiss();
                    // startActivity runs after dismiss while the fragment is still attached. With
                    // no app for the store link the dialog just closes.
                    try {
                        RateDialog.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + RateDialog.this.getContext().getPackageName())));
                    } catch (ActivityNotFoundException noStore) {
                    }
                }
            });
            inflate.findViewById(R.id.dislike).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Analytics.INSTANCE.logRateAction("dislike");
                    RateDialog.this.dismiss();
                    RateDialog rateDialog = RateDialog.this;
                    // Uri.fromParts keeps the address as the opaque part of a mailto URI, and the
                    // subject extra is the one mail apps read to pre-fill the subject line. As
                    // with the store link, a missing mail app only closes the dialog.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.fromParts("mailto", "feedback@app.example", null));
                    intent.putExtra("android.intent.extra.SUBJECT", "Feedback from Backdrop Android");
                    try {
                        rateDialog.startActivity(intent);
                    } catch (ActivityNotFoundException noMailApp) {
                    }
                }
            });
            inflate.findViewById(com.yalantis.ucrop.R.id.never).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Analytics.INSTANCE.logRateAction("never");
                    // Leaves the shown flag true, as set when the view was created, unlike the
                    // "not now" button.
                    RateDialog.this.dismiss();
                }
            });
            inflate.findViewById(R.id.not_now).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Analytics.INSTANCE.logRateAction("not_now");
                    // Zeroes both counters and clears the shown flag, the reverse of the mark set
                    // at view creation; the other three buttons keep the flag true.
                    RateDialog.this.getPrefs().setProcessedCount(0);
                    RateDialog.this.getPrefs().setShareCount(0);
                    RateDialog.this.getPrefs().setRateShown(false);
                    RateDialog.this.dismiss();
                }
            });
        }
        // Runs on every view creation, including when a configuration change rebuilds the view,
        // and also when the inflater was null.
        getPrefs().setRateShown(true);
        Analytics.INSTANCE.logRateShown();
        return inflate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Returns the default dialog, so unlike the hashtag dialog the title area is not removed.
        return dialog;
    }
}
