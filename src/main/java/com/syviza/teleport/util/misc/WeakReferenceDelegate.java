/*
 * Property delegate that holds its value through a WeakReference. Reading the property yields null
 * once the referent is garbage-collected, or if no value was given.
 */
package com.syviza.teleport.util.misc;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class WeakReferenceDelegate<T> {
    private WeakReference<T> reference;

    public WeakReferenceDelegate(T value) {
        // A null value stores no reference, and getValue then returns null.
        this.reference = value != null ? new WeakReference(value) : null;
    }

    // Default-argument constructor: bit 0 of mask set means the value was omitted.
    public WeakReferenceDelegate(Object value, int mask, DefaultConstructorMarker marker) {
        this((T) ((mask & 1) != 0 ? null : value));
    }

    public T getValue(Object thisRef, kotlin.reflect.KProperty<?> property) {
        Intrinsics.checkParameterIsNotNull(property, "property");
        WeakReference<T> weakReference = this.reference;
        return weakReference != null ? weakReference.get() : null;
    }

    /**
     * Passing mask 1 marks the value as omitted, so this delegate starts empty.
     */
    public WeakReferenceDelegate() {
        this(null, 1, null);
    }
}
