// Stand-in for SecureKeys, which hides the model's keys in the signed build (not served). It holds
// no keys: every key reads as "", so the model check stays in force (README).
package com.u.securekeys;

import android.content.Context;

public final class SecureEnvironment {
    private SecureEnvironment() {
    }

    public static void initialize(Context context) {
    }

    public static String getString(String key) {
        return "";
    }
}
