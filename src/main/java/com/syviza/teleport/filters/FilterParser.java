/*
 * Turns one JSON filter entry into a Filter, resolving its image names to drawable ids and reading
 * three mean and three std values when a mean key exists.
 */
package com.syviza.teleport.filters;

import android.content.res.Resources;

import com.syviza.backgrounds.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FilterParser {
    public static final Filter parseFilter(JSONObject jsonObject, Resources resources) throws JSONException {
        Intrinsics.checkParameterIsNotNull(jsonObject, "$receiver");
        Intrinsics.checkParameterIsNotNull(resources, "resources");
        // The package is taken from a known drawable so getIdentifier looks names up in the
        // package that owns the app's drawables.
        String packageName = resources.getResourcePackageName(R.drawable.bg_1);
        String name = jsonObject.optString("name");
        // optString gives an empty string for a missing key, and getIdentifier returns 0 when no
        // drawable of that name exists, so a bad name yields id 0 rather than an error.
        int image = resources.getIdentifier(jsonObject.optString("image"), "drawable", packageName);
        int thumb = resources.getIdentifier(jsonObject.optString("thumb"), "drawable", packageName);
        Filter filter;
        // Only mean is tested; if mean is present but std is missing, getJSONArray throws
        // JSONException.
        if (jsonObject.has("mean")) {
            JSONArray meanArray = jsonObject.getJSONArray("mean");
            JSONArray stdArray = jsonObject.getJSONArray("std");
            // IntRange(0, 2) is inclusive, so indices 0, 1 and 2 are read; a shorter array makes
            // getDouble throw and extra entries are ignored.
            Iterable<Integer> meanRange = new IntRange(0, 2);
            Collection<Float> meanList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(meanRange, 10));
            Iterator<Integer> meanIterator = meanRange.iterator();
            while (meanIterator.hasNext()) {
                meanList.add((float) meanArray.getDouble(((IntIterator) meanIterator).nextInt()));
            }
            float[] mean = CollectionsKt.toFloatArray(meanList);
            Iterable<Integer> stdRange = new IntRange(0, 2);
            Collection<Float> stdList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(stdRange, 10));
            Iterator<Integer> stdIterator = stdRange.iterator();
            while (stdIterator.hasNext()) {
                stdList.add((float) stdArray.getDouble(((IntIterator) stdIterator).nextInt()));
            }
            float[] std = CollectionsKt.toFloatArray(stdList);
            Intrinsics.checkExpressionValueIsNotNull(name, "name");
            filter = new Filter(name, image, thumb, mean, std);
        } else {
            Intrinsics.checkExpressionValueIsNotNull(name, "name");
            // Mask 24 makes the Filter constructor substitute zero-filled three-element arrays for
            // both nulls.
            filter = new Filter(name, image, thumb, null, null, 24, null);
        }
        return filter;
    }
}
