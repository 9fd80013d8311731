/*
 * Runs a RenderScript guided-filter script over subsampled images: the constructor sizes the
 * script and its buffer types from width, height and scale, then binds every working buffer to the
 * script once. prepare is fed the image allocation and correct the mask allocation; both drive the
 * same script and the same buffers, so what prepare leaves in them is still there for later
 * correct calls. Both methods end with finish, which blocks until the queued kernels have run.
 */
package com.syviza.teleport.renderscript;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Type;

import com.syviza.teleport.GuidedFilterScript;
import com.syviza.teleport.util.misc.LogKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class GuidedFilter {
    /**
     * Working buffers, all created in allocateBuffers and kept for the object's lifetime; only
     * coeffB is full size, the rest are width / scale by height / scale.
     */
    private Allocation abMean;
    private Allocation abProduct;
    private Allocation cumsum0;
    private Allocation cumsum1;
    private Allocation cumsum10;
    private Allocation cumsum11;
    private Allocation cumsum12;
    private Allocation cumsum2;
    private Allocation cumsum3;
    private Allocation cumsum4;
    private Allocation cumsum5;
    private Allocation cumsum6;
    private Allocation cumsum7;
    private Allocation cumsum8;
    private Allocation cumsum9;
    private Allocation coeffA;
    private Allocation coeffB;
    private Allocation coeffSum0;
    private Allocation guideAux;
    private Allocation guideInvVar;
    private Allocation guideMean;
    private GuidedFilterScript guideScript;
    private final int height;
    private final RenderScript rs;
    /**
     * Subsampling factor; it divides width, height and the radius, so it must be nonzero or the
     * constructor throws ArithmeticException.
     */
    private final int scale;
    private final int width;
    /**
     * Fixed at 30 and passed to the script as an iteration count of radius / scale, e.g. 30 / 4 =
     * 7 with integer division.
     */
    private final int radius;
    private Type typeImage3;
    private Type typeSub1;
    private Type typeSub3;
    private Type typeSub4;
    private Type typeSubU8;

    public GuidedFilter(RenderScript renderScript, int width, int height, int scale) {
        Intrinsics.checkParameterIsNotNull(renderScript, "rs");
        this.rs = renderScript;
        this.width = width;
        this.height = height;
        this.scale = scale;
        this.radius = 30;
        this.guideScript = new GuidedFilterScript(this.rs);
        // The script gets scale as its radius and the subsampled size; with width 256, height 256
        // and scale 4 it sees a 64 x 64 grid.
        this.guideScript.setRadius(this.scale);
        this.guideScript.setWidth(this.width / this.scale);
        this.guideScript.setHeight(this.height / this.scale);
        this.guideScript.setIterations(this.radius / this.scale);
        // Only typeImage3 is full size; the other types share the subsampled size and differ in
        // element: one float, three floats, four floats or one byte per cell.
        Type type = Type.createXY(renderScript, Element.F32_3(renderScript), width, height);
        Intrinsics.checkExpressionValueIsNotNull(type, "Type.createXY(rs, Element.F32_3(rs), W, H)");
        this.typeImage3 = type;
        type = Type.createXY(renderScript, Element.F32_3(renderScript), width / scale, height / scale);
        Intrinsics.checkExpressionValueIsNotNull(type, "Type.createXY(rs, Elemen…s), W / scale, H / scale)");
        this.typeSub3 = type;
        type = Type.createXY(renderScript, Element.F32(renderScript), width / scale, height / scale);
        Intrinsics.checkExpressionValueIsNotNull(type, "Type.createXY(rs, Elemen…s), W / scale, H / scale)");
        this.typeSub1 = type;
        type = Type.createXY(renderScript, Element.U8(renderScript), width / scale, height / scale);
        Intrinsics.checkExpressionValueIsNotNull(type, "Type.createXY(rs, Elemen…s), W / scale, H / scale)");
        this.typeSubU8 = type;
        type = Type.createXY(renderScript, Element.F32_4(renderScript), width / scale, height / scale);
        Intrinsics.checkExpressionValueIsNotNull(type, "Type.createXY(rs, Elemen…s), W / scale, H / scale)");
        this.typeSub4 = type;
        // Must run last, since allocateBuffers reads the rs field and the types set above.
        allocateBuffers();
    }

    // Default-argument constructor: bit 8 of the mask selects a scale of 4.
    public GuidedFilter(RenderScript renderScript, int width, int height, int scale, int mask, DefaultConstructorMarker marker) {
        this(renderScript, width, height, (mask & 8) != 0 ? 4 : scale);
    }

    /**
     * Creates each buffer from one of the types and binds it through the matching script setter,
     * so the kernels reach these buffers without them being passed on each run.
     */
    private final void allocateBuffers() {
        LogKt.logInfo("GF_ALLOCATE", "Allocate memory for image");
        this.guideMean = Allocation.createTyped(this.rs, this.typeSub3);
        this.guideInvVar = Allocation.createTyped(this.rs, this.typeSub3);
        this.guideScript.setMeanAllocation(this.guideMean);
        this.guideScript.setTempAllocation(this.guideInvVar);
        this.cumsum0 = Allocation.createTyped(this.rs, this.typeSub1);
        this.cumsum1 = Allocation.createTyped(this.rs, this.typeSub1);
        this.cumsum2 = Allocation.createTyped(this.rs, this.typeSub1);
        this.cumsum3 = Allocation.createTyped(this.rs, this.typeSub1);
        this.cumsum4 = Allocation.createTyped(this.rs, this.typeSub1);
        this.cumsum5 = Allocation.createTyped(this.rs, this.typeSub1);
        this.guideScript.setVarianceAllocation(this.cumsum0);
        this.guideScript.setCoefficientAAllocation(this.cumsum1);
        this.guideScript.setCoefficientBAllocation(this.cumsum2);
        this.guideScript.setSumAllocation(this.cumsum3);
        this.guideScript.setCumulativeAllocation(this.cumsum4);
        this.guideScript.setProductAllocation(this.cumsum5);
        this.cumsum6 = Allocation.createTyped(this.rs, this.typeSub1);
        this.cumsum7 = Allocation.createTyped(this.rs, this.typeSub1);
        this.cumsum8 = Allocation.createTyped(this.rs, this.typeSub1);
        this.cumsum9 = Allocation.createTyped(this.rs, this.typeSub1);
        this.cumsum10 = Allocation.createTyped(this.rs, this.typeSub1);
        this.cumsum11 = Allocation.createTyped(this.rs, this.typeSub1);
        this.guideScript.setResultAllocation(this.cumsum6);
        this.guideScript.setBoxSumAllocation(this.cumsum7);
        this.guideScript.setScratchAllocation(this.cumsum8);
        this.guideScript.setInputAllocation(this.cumsum9);
        this.guideScript.setBoxAllocation(this.cumsum10);
        this.guideScript.setCountAllocation(this.cumsum11);
        this.cumsum12 = Allocation.createTyped(this.rs, this.typeSub1);
        this.guideAux = Allocation.createTyped(this.rs, this.typeSub3);
        this.coeffSum0 = Allocation.createTyped(this.rs, this.typeSub4);
        this.abMean = Allocation.createTyped(this.rs, this.typeSub4);
        this.guideScript.setWeightAllocation(this.cumsum12);
        this.guideScript.setDepthAllocation(this.guideAux);
        this.guideScript.setNormAllocation(this.coeffSum0);
        this.guideScript.setAccumAllocation(this.abMean);
        this.abProduct = Allocation.createTyped(this.rs, this.typeSub1);
        this.coeffA = Allocation.createTyped(this.rs, this.typeSub3);
        this.coeffB = Allocation.createTyped(this.rs, this.typeImage3);
        this.guideScript.setOutputAllocation(this.abProduct);
        this.guideScript.setGuideAllocation(this.coeffA);
        this.guideScript.setSourceAllocation(this.coeffB);
    }

    /**
     * Expects an allocation over the full-size image. Runs four passes in fixed order: one over
     * the image, the script's own initialize step, then two over guideInvVar, which is also bound
     * as the script's temp buffer; later passes can depend on what earlier ones wrote, so
     * reordering them can change the result.
     */
    public final void prepare(Allocation allocation) {
        Intrinsics.checkParameterIsNotNull(allocation, "image_alloc");
        LogKt.logInfo("GF_PREPARE", "Subsampling");
        this.guideScript.runUchar4(allocation);
        LogKt.logInfo("GF_PREPARE", "cumsum");
        this.guideScript.initialize();
        LogKt.logInfo("GF_PREPARE", "compute I_mean");
        this.guideScript.runFloat3Output(this.guideInvVar);
        LogKt.logInfo("GF_PREPARE", "compute I_inv");
        this.guideScript.runFloat3Input(this.guideInvVar);
        // Blocks until the queued kernels finish so the caller sees completed buffers.
        this.rs.finish();
    }

    /**
     * Runs six script steps on one mask allocation: the first and last kernels both receive the
     * mask itself, and the middle steps work on abProduct and abMean, which are bound to the
     * script as its output and accum buffers.
     */
    public final void correct(Allocation allocation) {
        Intrinsics.checkParameterIsNotNull(allocation, "mask_alloc");
        LogKt.logInfo("GF_CORRECT", "Subsampling");
        System.currentTimeMillis();
        this.guideScript.runUchar8(allocation);
        LogKt.logInfo("GF_CORRECT", "cumsum");
        this.guideScript.compute();
        LogKt.logInfo("GF_CORRECT", "GF: compute ab");
        this.guideScript.runFloat(this.abProduct);
        LogKt.logInfo("GF_CORRECT", "GF: process ab");
        this.guideScript.finish();
        LogKt.logInfo("GF_CORRECT", "compute a_mean, b_mean");
        this.guideScript.runFloat4(this.abMean);
        LogKt.logInfo("GF_CORRECT", "Correcting mask");
        this.guideScript.runUchar8Output(allocation);
        this.rs.finish();
    }
}
