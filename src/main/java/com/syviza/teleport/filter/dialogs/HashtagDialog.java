/*
 * Shows a title-less dialog whose text has one coloured stretch and whose single button runs an
 * optional callback and then closes the dialog. The owner sets the callback through the setter;
 * the click handler reads it at tap time, so a callback set after the view is built still runs.
 */
package com.syviza.teleport.filter.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syviza.backgrounds.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class HashtagDialog extends DialogFragment {
    private Function0<Unit> callback;

    public final Function0<Unit> getCallback() {
        return this.callback;
    }

    public final void setCallback(Function0<Unit> callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null inflater no view is built, the listener and styled text are skipped, and
        // null is returned.
        final View view = inflater != null ? inflater.inflate(R.layout.dialog_hashtag, container, false) : null;

        if (view != null) {
            view.findViewById(R.id.button).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            Function0<Unit> callback;
                            callback = HashtagDialog.this.getCallback();
                            // A null callback is allowed: the tap then only dismisses. The
                            // callback runs before dismiss, while the fragment is still attached.
                            if (callback != null) {
                                callback.invoke();
                            }
                            HashtagDialog.this.dismiss();
                        }
                    });
            String string = getString(R.string.hashtag_text);
            SpannableString site = new SpannableString(string);
            // The span covers string indices 12 up to but not including 21, so the resource text
            // must be at least 21 characters long or setSpan throws; the inclusive flags make text
            // inserted at either edge take the colour too.
            site.setSpan(
                    new ForegroundColorSpan(
                            ContextCompat.getColor(getContext(), R.color.button_color)),
                    12,
                    21,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            View textView = view.findViewById(android.support.v4.R.id.text);
            // If the id finds nothing or a non-TextView, the layout's own text is kept.
            TextView siteLink = textView instanceof TextView ? (TextView) textView : null;
            if (siteLink != null) {
                siteLink.setText(site);
            }
        }
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Runs before the fragment sets the dialog's content view; asking for a window feature
        // after that makes the window throw.
        dialog.requestWindowFeature(STYLE_NO_TITLE);
        return dialog;
    }
}
