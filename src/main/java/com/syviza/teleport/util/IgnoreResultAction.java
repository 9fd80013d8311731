package com.syviza.teleport.util;

import kotlin.d.a.b;
import kotlin.d.b.i;
import kotlin.d.b.j;
import kotlin.g_2;

/**
 * Success callback that only checks the value is non-null and otherwise discards it.
 */
final class IgnoreResultAction extends j implements b {
    public static final IgnoreResultAction INSTANCE = new IgnoreResultAction();

    IgnoreResultAction() {
        super(1);
    }

    public final void validate(Object it) {
        // Throws on a null value, so a Single emitting null through this default fails here.
        i.b(it, "it");
    }

    @Override
    public Object a(Object obj) {
        validate(obj);
        return g_2.a;
    }
}
