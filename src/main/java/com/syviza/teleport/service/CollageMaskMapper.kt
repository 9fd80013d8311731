/*
 * Casts an untyped RxJava value to a pair of byte-array array and bitmap, and returns the array at
 * index 1.
 */
package com.syviza.teleport.service

import android.graphics.Bitmap
import io.reactivex.functions.Function

internal object CollageMaskMapper: Function<Any?, ByteArray> {
    override fun apply(t: Any?): ByteArray {
        return extractCollageMask(t as Pair<Array<ByteArray>, Bitmap>)
    }

    fun extractCollageMask(it: Pair<Array<ByteArray>, Bitmap>): ByteArray = it.first[1]
}
