/*
 * Holds a name, two int ids for an image and a thumbnail, and mean and std float arrays, with
 * Kotlin-style null checks on construction and value-based equals and hashCode.
 */
package com.syviza.teleport.filters;

import java.util.Arrays;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Filter {
    private final String name;
    private final int image;
    private final int thumb;
    private final float[] mean;
    private final float[] std;

    public Filter(String name, int image, int thumb, float[] mean, float[] std) {
        // name, mean and std must be non-null; Intrinsics throws before any field is set.
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(mean, "mean");
        Intrinsics.checkParameterIsNotNull(std, "std");
        this.name = name;
        this.image = image;
        this.thumb = thumb;
        this.mean = mean;
        this.std = std;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Filter) {
                Filter filter = (Filter) other;
                // Intrinsics.areEqual falls back to Object.equals for the arrays, so two filters
                // match only when they hold the same mean and std array objects; such filters also
                // have equal array contents, so hashCode's content hashing keeps the
                // equals/hashCode contract.
                return Intrinsics.areEqual(this.name, filter.name) && this.image == filter.image && this.thumb == filter.thumb && Intrinsics.areEqual(this.mean, filter.mean) && Intrinsics.areEqual(this.std, filter.std);
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        String name = this.name;
        int stdHash = 0;
        // Standard 31-multiplier chain over name, image, thumb, mean and std in that order; the
        // constructor has already rejected null name, mean and std.
        int hashCode = (((((name != null ? name.hashCode() : 0) * 31) + this.image) * 31) + this.thumb) * 31;
        float[] mean = this.mean;
        int hashCode2 = (hashCode + (mean != null ? Arrays.hashCode(mean) : 0)) * 31;
        float[] std = this.std;
        if (std != null) {
            stdHash = Arrays.hashCode(std);
        }
        return hashCode2 + stdHash;
    }

    public String toString() {
        return "Filter(name=" + this.name + ", image=" + this.image + ", thumb=" + this.thumb + ", mean=" + Arrays.toString(this.mean) + ", std=" + Arrays.toString(this.std) + ")";
    }

    // Default-argument constructor: bits 8 and 16 of the mask select empty mean and std arrays.
    public Filter(String name, int image, int thumb, float[] mean, float[] std, int mask, DefaultConstructorMarker marker) {
        // FilterParser passes mask 24 (8 | 16), so both arrays become new three-element arrays of
        // zeros and the passed nulls are ignored.
        this(name, image, thumb, (mask & 8) != 0 ? new float[3] : mean, (mask & 16) != 0 ? new float[3] : std);
    }

    public final String getName() {
        return this.name;
    }

    public final int getImage() {
        return this.image;
    }

    public final int getThumb() {
        return this.thumb;
    }

    public final float[] getMean() {
        return this.mean;
    }

    public final float[] getStd() {
        return this.std;
    }
}
