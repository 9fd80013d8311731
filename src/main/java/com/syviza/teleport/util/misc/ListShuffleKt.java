package com.syviza.teleport.util.misc;

import java.util.List;
import java.util.Random;

import kotlin.jvm.internal.Intrinsics;

public final class ListShuffleKt {
    /**
     * Swaps every position with a random index drawn from the positions not yet fixed, in place,
     * and returns the same list. An empty list is returned unchanged.
     */
    public static final <T> List<T> shuffle(List<T> list) {
        Intrinsics.checkParameterIsNotNull(list, "$receiver");
        Random random = new Random();
        int length = list.size();
        for (int i = 0; i < length; i++) {
            // The bound is the remaining tail, so every order is equally likely.
            int index = i + random.nextInt(length - i);
            T temp = list.get(i);
            list.set(i, list.get(index));
            list.set(index, temp);
        }
        return list;
    }
}
