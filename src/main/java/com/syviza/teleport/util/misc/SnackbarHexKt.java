package com.syviza.teleport.util.misc;

import android.support.design.widget.Snackbar;
import android.view.View;

import kotlin.d.b.i;
import kotlin.g_2;

public final class SnackbarHexKt {
    // Default-argument overload: bit 1 of mask set means the color was omitted.
    public static void setSnackbarAction(Snackbar snackbar, String action, Integer color, kotlin.d.a.b listener, int mask, Object marker) {
        setSnackbarAction(snackbar, action, (mask & 2) != 0 ? null : color, listener);
    }

    public static final void setSnackbarAction(Snackbar $receiver, String action, Integer color, kotlin.d.a.b<? super View, g_2> listener) {
        i.b($receiver, "$receiver");
        i.b(action, "action");
        i.b(listener, "listener");
        $receiver.setAction(action, (View.OnClickListener) new SnackbarClickListener(listener));
        // A null color keeps the Snackbar's default action color.
        if (color != null) {
            $receiver.setActionTextColor(color.intValue());
        }
    }

    // Decodes an upper-case hex string into bytes, two characters per byte.
    public static final byte[] hexToBytes(String $receiver) {
        i.b($receiver, "$receiver");
        byte[] bytes = new byte[($receiver.length() / 2)];
        // Walks indices 0, 2, 4, and so on up to the length; an empty string returns an empty
        // array.
        kotlin.e.a_2 range = kotlin.e.d.a(kotlin.e.d.b(0, $receiver.length()), 2);
        int first = range.a();
        int last = range.b();
        int step = range.c();
        if ((step > 0 && first <= last) || (step < 0 && last <= first)) {
            while (true) {
                // A character not in the table gives -1, which sets every bit of the byte.
                // Lower-case letters count as not in the table.
                int index1 = kotlin.g.e.a((CharSequence) "0123456789ABCDEF", $receiver.charAt(first), 0, false, 6, (Object) null) << 4;
                int index2 = kotlin.g.e.a((CharSequence) "0123456789ABCDEF", $receiver.charAt(first + 1), 0, false, 6, (Object) null);
                // Index first >> 1 maps character pair 0-1 to byte 0 and pair 2-3 to byte 1; "1F"
                // gives 0x1F.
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
