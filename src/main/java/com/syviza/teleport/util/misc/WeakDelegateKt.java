package com.syviza.teleport.util.misc;

public final class WeakDelegateKt {
    /**
     * Shorthand for building a weak delegate around a value.
     */
    public static final <T> WeakReferenceDelegate<T> weak(T value) {
        return new WeakReferenceDelegate(value);
    }

    // Default-argument overload: bit 0 of mask set means the value was omitted.
    public static WeakReferenceDelegate weak(Object value, int mask, Object marker) {
        return weak((mask & 1) != 0 ? null : value);
    }
}
