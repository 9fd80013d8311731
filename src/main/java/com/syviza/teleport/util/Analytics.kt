/*
 * Each public function names an event, with an optional value, and passes it to event, which
 * writes a single line to the crash log. Several functions write the same shape of line, for
 * example trackBackgroundAction and track with a Background.
 */
package com.syviza.teleport.util

import android.content.Context
import android.net.Uri
import com.syviza.teleport.filters.Background
import com.syviza.teleport.filters.Filter
import com.syviza.teleport.util.misc.LogKt.logToCrashlytics

/**
 * App events with their values. No analytics service is served, so each event is written to the
 * crash log.
 */
object Analytics {

    fun initialize(context: Context) = event("start", context.packageName)

    fun trackCaptureStart() = event("capture_start")

    fun trackCaptureEnd() = event("capture_end")

    fun trackFacing(facing: String) = event("facing", facing)

    fun trackCategory(category: String) = event("category", category)

    fun trackImagePicked() = event("image_picked")

    fun trackFilter(filter: Filter) = event("filter", filter.name)

    /**
     * The filter names are joined with ", ", so two filters give "Event save: A, B".
     */
    fun trackAction(filters: List<Filter>, action: String) = event(action, filters.joinToString { it.name })

    fun trackBackgroundAction(background: Background<*>?, action: String) = event(action, background?.background)

    fun trackReset() = event("reset")

    fun track(uri: Uri?, action: String) = event(action, uri)

    fun track(background: Background<*>?, action: String) = event(action, background?.background)

    fun logElapsed(duration: Long) = event("elapsed", "${duration}ms")

    fun logRateAction(action: String) = event("rate", action)

    fun logRateShown() = event("rate_shown")

    private fun event(name: String, value: Any? = null) {
        // A null value leaves out the colon, so event("reset") writes "Event reset", and
        // event("facing", "FRONT") writes "Event facing: FRONT".
        logToCrashlytics(this, if (value == null) "Event $name" else "Event $name: $value")
    }
}
