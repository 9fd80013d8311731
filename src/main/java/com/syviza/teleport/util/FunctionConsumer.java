/*
 * Adapts a Kotlin one-argument function to an RxJava Consumer so it can be passed to subscribe;
 * accept calls the function and throws if it returns null.
 */
package com.syviza.teleport.util;

import io.reactivex.functions.Consumer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

final class FunctionConsumer implements Consumer {

    private final Function1 function;

    FunctionConsumer(Function1 function) {
        this.function = function;
    }

    @Override
    public final void accept(Object o) {
        Intrinsics.checkExpressionValueIsNotNull(this.function.invoke(o), "invoke(...)");
    }
}
