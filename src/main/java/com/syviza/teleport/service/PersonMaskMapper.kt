/*
 * Casts a non-null RxJava value to the segmentation pair of mask arrays and bitmap, and returns
 * the array at index 1.
 */
package com.syviza.teleport.service

import android.graphics.Bitmap
import io.reactivex.functions.Function

internal object PersonMaskMapper : Function<Any, ByteArray> {
    override fun apply(t: Any): ByteArray {
        return extractPersonMask(t as Pair<Array<ByteArray>, Bitmap>)
    }

    fun extractPersonMask(it: Pair<Array<ByteArray>, Bitmap>): ByteArray = it.first[1]
}
