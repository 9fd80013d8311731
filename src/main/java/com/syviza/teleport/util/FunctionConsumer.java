package com.syviza.teleport.util;

import io.reactivex.c.d;

import kotlin.d.a.b;
import kotlin.d.b.i;

/**
 * Adapts a Kotlin one-argument function to an Rx consumer.
 */
final class FunctionConsumer implements d {

    private final b function;

    FunctionConsumer(b function) {
        this.function = function;
    }

    @Override
    public final void a(Object o) {
        // The function's return value is only null-checked and then dropped.
        i.a(this.function.a(o), "invoke(...)");
    }
}
