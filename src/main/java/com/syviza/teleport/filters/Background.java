/*
 * Immutable pair of a background value of any type and a blur flag, with equals, hashCode and
 * toString computed from both fields.
 */
package com.syviza.teleport.filters;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Background<T> {
    private final T background;
    private final boolean isBlur;

    public Background(T background, boolean isBlur) {
        this.background = background;
        this.isBlur = isBlur;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Background) {
                Background background = (Background) other;
                return Intrinsics.areEqual(this.background, background.background) && this.isBlur == background.isBlur;
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        Object value = this.background;
        // The background's hash, or 0 when it is null, is multiplied by 31 and the flag adds 1
        // when set; a background hashing to 5 with isBlur true gives 5 * 31 + 1 = 156.
        int hashCode = (value != null ? value.hashCode() : 0) * 31;
        int blurHash = this.isBlur ? 1 : 0;
        return hashCode + blurHash;
    }

    public String toString() {
        return "Background(background=" + this.background + ", isBlur=" + this.isBlur + ")";
    }

    // Default-argument constructor: bit 2 of the mask leaves isBlur false.
    public Background(Object background, boolean isBlur, int mask, DefaultConstructorMarker marker) {
        // Any mask with bit 2 set, such as 2 or 3, ignores the isBlur that was passed in.
        this((T) background, (mask & 2) != 0 ? false : isBlur);
    }

    public final T getBackground() {
        return this.background;
    }

    public final boolean isBlur() {
        return this.isBlur;
    }
}
