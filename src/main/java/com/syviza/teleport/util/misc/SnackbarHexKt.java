/*
 * Kotlin extension helpers. One attaches a labelled action, with an optional text color, to a
 * Snackbar by wrapping the callback in SnackbarClickListener. The other decodes a hex string into
 * a byte array.
 */
package com.syviza.teleport.util.misc;

import android.support.design.widget.Snackbar;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class SnackbarHexKt {
    // Default-argument overload: bit 1 of mask set means the color was omitted.
    public static void setSnackbarAction(Snackbar snackbar, String action, Integer color, kotlin.jvm.functions.Function1 listener, int mask, Object marker) {
        // When bit 1 is set, color becomes null, so the action keeps its default text color.
        setSnackbarAction(snackbar, action, (mask & 2) != 0 ? null : color, listener);
    }

    public static final void setSnackbarAction(Snackbar $receiver, String action, Integer color, kotlin.jvm.functions.Function1<? super View, Unit> listener) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        Intrinsics.checkParameterIsNotNull(action, "action");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        $receiver.setAction(action, (View.OnClickListener) new SnackbarClickListener(listener));
        // A null color leaves the Snackbar's existing action color in place.
        if (color != null) {
            $receiver.setActionTextColor(color.intValue());
        }
    }

    // Decodes an upper-case hex string into bytes, two characters per byte.
    public static final byte[] hexToBytes(String $receiver) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        // Each byte takes two characters, so the length is halved and rounded down.
        byte[] bytes = new byte[($receiver.length() / 2)];
        kotlin.ranges.IntProgression range = kotlin.ranges.RangesKt.step(kotlin.ranges.RangesKt.until(0, $receiver.length()), 2);
        int first = range.getFirst();
        int last = range.getLast();
        int step = range.getStep();
        // An empty string gives an empty range, so a zero-length array is returned.
        if ((step > 0 && first <= last) || (step < 0 && last <= first)) {
            while (true) {
                // The lookup is case-sensitive, so only upper-case digits map to 0–15. For "3F",
                // '3' is index 3, shifted to 0x30.
                int index1 = kotlin.text.StringsKt.indexOf((CharSequence) "0123456789ABCDEF", $receiver.charAt(first), 0, false) << 4;
                int index2 = kotlin.text.StringsKt.indexOf((CharSequence) "0123456789ABCDEF", $receiver.charAt(first + 1), 0, false);
                // 'F' at index 15 ORs in 0x0F, giving 0x3F. Shifting first right by one maps
                // character index 2 to byte index 1.
                bytes[first >> 1] = (byte) (index1 | index2);
                if (first != last) {
                    first += step;
                } else {
                    return bytes;
                }
            }
        }
        return bytes;
    }
}
