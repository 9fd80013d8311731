/*
 * Collects named checkpoints with native heap figures and elapsed-realtime stamps, mirroring each
 * as a systrace section, then emits per-step durations and the total time. The constructor opens a
 * section and records the first step. Each recordStep closes the current section and opens one
 * named after the step. printSummary closes the last section, emits every line and clears both
 * lists, which stay index-aligned.
 */
package com.syviza.teleport.util.misc;

import android.os.Debug;
import android.os.SystemClock;
import android.os.Trace;

import java.text.DecimalFormat;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class TimingLogger {
    private final String tag;
    private final ArrayList<String> logs;
    /**
     * Parallel to logs: entry i here is the time at which line i was recorded.
     */
    private final ArrayList<Long> timestamps;

    public TimingLogger(String name) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        this.tag = name;
        this.logs = new ArrayList();
        this.timestamps = new ArrayList();
        Trace.beginSection("Logger started");
        recordStep(this.tag + " started");
    }

    public final void recordStep(String log) {
        Intrinsics.checkParameterIsNotNull(log, "log");
        // Closes the section opened by the previous step, or the constructor's "Logger started"
        // section on the first call.
        Trace.endSection();
        Trace.beginSection(log);
        // Bytes are divided by 1048576 to give MiB; for example, 3145728 bytes prints as 3.00.
        double mb = ((double) Debug.getNativeHeapAllocatedSize()) / 1048576;
        double total = ((double) Debug.getNativeHeapSize()) / 1048576.0d;
        double free = ((double) Debug.getNativeHeapFreeSize()) / 1048576.0d;
        DecimalFormat formatter = new DecimalFormat();
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(2);
        StringBuilder line = new StringBuilder();
        line.append(log);
        line.append(" \n Allocated ");
        line.append(formatter.format(mb));
        line.append("Mb free");
        line.append(formatter.format(free));
        line.append("Mb total ");
        line.append(formatter.format(total));
        this.logs.add(line.toString());
        this.timestamps.add(Long.valueOf(SystemClock.elapsedRealtime()));
    }

    public final void printSummary() {
        Trace.endSection();
        int index = 0;
        for (Object item : this.logs) {
            int nextIndex = index + 1;
            String entry = (String) item;
            String name = this.tag;
            StringBuilder sb = new StringBuilder();
            sb.append(entry);
            if (index > 0) {
                // The gap to the previous stamp; stamps 1000 and 1250 append " 250ms". The first
                // entry has no predecessor and gets no duration.
                long stepDiff = ((Number) this.timestamps.get(index)).longValue() - ((Number) this.timestamps.get(index - 1)).longValue();
                sb.append(" ");
                sb.append(stepDiff);
                sb.append("ms");
            }
            LogKt.logSilently(name, sb.toString());
            index = nextIndex;
        }
        StringBuilder total = new StringBuilder();
        total.append("Total time ");
        // Measured from the first recorded stamp to now. A second call with no recordStep in
        // between throws NoSuchElementException, because the lists were cleared.
        total.append(SystemClock.elapsedRealtime() - ((Number) kotlin.collections.CollectionsKt.first(this.timestamps)).longValue());
        total.append("ms");
        LogKt.logSilently(this.tag, total.toString());
        this.logs.clear();
        this.timestamps.clear();
    }
}
