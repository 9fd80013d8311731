/*
 * Shared stateless one-argument function that ignores its argument and returns Unit;
 * RxSingleBinding uses it as the default success handler.
 */
package com.syviza.teleport.util;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

final class IgnoreResultAction extends Lambda implements Function1 {
    public static final IgnoreResultAction INSTANCE = new IgnoreResultAction();

    IgnoreResultAction() {
        super(1);
    }

    public final void validate(Object it) {
        // A null argument throws here instead of being silently ignored.
        Intrinsics.checkParameterIsNotNull(it, "it");
    }

    @Override
    public Object invoke(Object obj) {
        validate(obj);
        return Unit.INSTANCE;
    }
}
