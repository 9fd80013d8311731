package com.syviza.teleport.util.misc;

import java.util.List;
import java.util.Random;

import kotlin.jvm.internal.Intrinsics;

public final class ListShuffleKt {
    /**
     * Swaps every position with a random index drawn from the whole list, in place, and returns
     * the same list. An empty list is returned unchanged.
     */
    public static final <T> List<T> shuffle(List<T> list) {
        Intrinsics.checkParameterIsNotNull(list, "$receiver");
        Random random = new Random();
        int length = list.size();
        for (int i = 0; i < length; i++) {
            // The bound is the full size, not the remaining tail, so any element can land at any
            // position on each step.
            int index = random.nextInt(list.size());
            T temp = list.get(i);
            list.set(i, list.get(index));
            list.set(index, temp);
        }
        return list;
    }
}
