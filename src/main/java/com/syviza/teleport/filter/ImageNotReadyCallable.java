/*
 * Supplies a "not ready" error: call never returns a value and always throws IllegalStateException
 * with "Image isn't ready".
 */
package com.syviza.teleport.filter;

import java.util.concurrent.Callable;

final class ImageNotReadyCallable<V> implements Callable<Throwable> {

    public static final ImageNotReadyCallable<Object> INSTANCE = new ImageNotReadyCallable<>();

    ImageNotReadyCallable() {
    }

    @Override
    public Throwable call() {
        throw new IllegalStateException("Image isn't ready".toString());
    }
}
