/*
 * Keeps one fixed-size image as RenderScript allocations and recolors it: setImage converts a
 * bitmap into a four-float buffer, setMask loads a one-byte-per-pixel mask and runs a statistics
 * pass, and recolor or recolorCollage produce a new ARGB bitmap from target mean and std values.
 * The ColorScript keeps the bound buffers between calls, so setImage and setMask are expected to
 * run before recolor. Every method ends with finish, so the work is complete on return.
 */
package com.syviza.teleport.renderscript;

import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.Float3;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Type;

import com.syviza.teleport.ColorScript;
import com.syviza.teleport.util.misc.LogKt;

import kotlin.jvm.internal.Intrinsics;

public final class LabRecolorer {
    private Allocation inputAlloc;
    private final RenderScript renderScript;
    private Allocation labAlloc;
    private ColorScript labScript;
    /**
     * One byte per pixel, width x height, created once and refilled by each setMask.
     */
    private Allocation maskAlloc;
    private final int width;
    private final int height;

    public LabRecolorer(RenderScript renderScript, int width, int height) {
        Intrinsics.checkParameterIsNotNull(renderScript, "rs");
        this.renderScript = renderScript;
        this.width = width;
        this.height = height;
        this.labScript = new ColorScript(this.renderScript);
        LogKt.logInfoWithClassName(this, "Allocate memory");
        // labType holds four floats per pixel at full size; the mask type uses one unsigned byte
        // per pixel.
        Type labType = Type.createXY(this.renderScript, Element.F32_4(this.renderScript), this.width, this.height);
        Allocation allocation = Allocation.createTyped(this.renderScript, Type.createXY(this.renderScript, Element.U8(this.renderScript), this.width, this.height));
        Intrinsics.checkExpressionValueIsNotNull(allocation, "Allocation.createTyped(rs, mask_type)");
        this.maskAlloc = allocation;
        allocation = Allocation.createTyped(this.renderScript, labType);
        Intrinsics.checkExpressionValueIsNotNull(allocation, "Allocation.createTyped(rs, image_lab_type)");
        this.labAlloc = allocation;
    }

    public final ColorScript getLabScript() {
        return this.labScript;
    }

    public final void setImage(Bitmap bitmap) throws Throwable {
        Intrinsics.checkParameterIsNotNull(bitmap, "image_bmp");
        // The bitmap size must equal the size given to the constructor, because the Lab and mask
        // buffers were allocated for it.
        if (bitmap.getWidth() != this.width || bitmap.getHeight() != this.height) {
            throw ((Throwable) new IllegalArgumentException("Wrong image size"));
        }
        LogKt.logInfoWithClassName(this, "Store picture to an allocation");
        // A new input allocation is created on each call, and getInputAlloc returns the latest
        // one; the previous one is destroyed.
        if (this.inputAlloc != null) {
            this.inputAlloc.destroy();
        }
        this.inputAlloc = Allocation.createFromBitmap(this.renderScript, bitmap);
        // The bitmap allocation is bound as the script's output before the conversion, and the Lab
        // buffer is bound as its input after it, so later kernels use the Lab buffer as input and
        // the bitmap allocation as output.
        this.labScript.setOutputAllocation(this.inputAlloc);
        LogKt.logInfoWithClassName(this, "Convert to Lab");
        this.labScript.rgbaToFloat4(this.inputAlloc, this.labAlloc);
        this.labScript.setInputAllocation(this.labAlloc);
        this.renderScript.finish();
    }

    public final void setMask(byte[] maskData) {
        Intrinsics.checkParameterIsNotNull(maskData, "mask_data");
        LogKt.logInfoWithClassName(this, "Move mask to alloc");
        // maskData holds one byte per pixel, width * height bytes, to fill the U8 allocation.
        this.maskAlloc.copyFrom(maskData);
        this.labScript.setScratchAllocation(this.maskAlloc);
        LogKt.logInfoWithClassName(this, "Get stats");
        // The statistics pass gets the mask, then height, then width, in that argument order.
        this.labScript.runWithSize(this.maskAlloc, this.height, this.width);
        this.renderScript.finish();
    }

    /**
     * Rejects any array whose length is not exactly 3; {50, 10, -5} becomes Float3(50, 10, -5).
     */
    private final Float3 toFloat3(float[] values) throws Throwable {
        if (values.length == 3) {
            return new Float3(values[0], values[1], values[2]);
        }
        throw ((Throwable) new IllegalArgumentException("Array length must be 3"));
    }

    public final Bitmap recolor(float[] dstMean, float[] dstStd) throws Throwable {
        Intrinsics.checkParameterIsNotNull(dstMean, "dst_mean");
        Intrinsics.checkParameterIsNotNull(dstStd, "dst_std");
        // Both arrays are checked before any script state changes, so a bad length leaves the
        // previous parameters in place.
        Float3 mean = toFloat3(dstMean);
        Float3 std = toFloat3(dstStd);
        LogKt.logInfoWithClassName(this, "Set mean and std");
        this.labScript.set_xyzScale(mean);
        this.labScript.set_xyzOffset(std);
        LogKt.logInfoWithClassName(this, "Recoloring");
        // A fresh RGBA output allocation is made for each call and destroyed after copying, so
        // each call returns a new bitmap separate from the buffers.
        Type outType = Type.createXY(this.renderScript, Element.RGBA_8888(this.renderScript), this.width, this.height);
        Allocation outAlloc = Allocation.createTyped(this.renderScript, outType);
        // The kernel is passed the mask allocation and the output allocation.
        this.labScript.float4ToRgba(this.maskAlloc, outAlloc);
        LogKt.logInfoWithClassName(this, "Create Bitmap");
        Bitmap outBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        outAlloc.copyTo(outBitmap);
        LogKt.logInfoWithClassName(this, "Destroy aux allocation");
        outAlloc.destroy();
        this.renderScript.finish();
        Intrinsics.checkExpressionValueIsNotNull(outBitmap, "out_bmp");
        return outBitmap;
    }

    public final Allocation getInputAlloc() {
        return this.inputAlloc;
    }

    public final Allocation getMaskAlloc() {
        return this.maskAlloc;
    }

    public final Bitmap recolorCollage(float[] dstMeans, float[] dstStds, int gridSize) {
        Intrinsics.checkParameterIsNotNull(dstMeans, "dst_means");
        Intrinsics.checkParameterIsNotNull(dstStds, "dst_stds");
        LogKt.logInfoWithClassName(this, "Allocate memory for dsts and means");
        // One three-float entry per grid cell: gridSize 3 gives 9 entries, so dstMeans and dstStds
        // each supply gridSize * gridSize entries.
        Type paramType = Type.createX(this.renderScript, Element.F32_3(this.renderScript), gridSize * gridSize);
        Allocation meansAlloc = Allocation.createTyped(this.renderScript, paramType);
        Allocation stdsAlloc = Allocation.createTyped(this.renderScript, paramType);
        meansAlloc.copy1DRangeFrom(0, gridSize * gridSize, dstMeans);
        stdsAlloc.copy1DRangeFrom(0, gridSize * gridSize, dstStds);
        LogKt.logInfoWithClassName(this, "Set params");
        this.labScript.setSourceBuffer(meansAlloc);
        this.labScript.setTargetBuffer(stdsAlloc);
        this.labScript.setWidth(gridSize);
        this.labScript.setHeight(this.width);
        this.labScript.setStride(this.height);
        LogKt.logInfoWithClassName(this, "Recoloring");
        Type outType = Type.createXY(this.renderScript, Element.RGBA_8888(this.renderScript), this.width, this.height);
        Allocation outAlloc = Allocation.createTyped(this.renderScript, outType);
        // The parameter buffers and grid size reach the kernel only through the setters above, so
        // they must be set before this call.
        this.labScript.convertRgbaDefault(outAlloc);
        LogKt.logInfoWithClassName(this, "Create Bitmap");
        Bitmap outBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        outAlloc.copyTo(outBitmap);
        LogKt.logInfoWithClassName(this, "Destroy aux allocation");
        // All three temporary allocations are destroyed before returning; only the bitmap remains.
        outAlloc.destroy();
        meansAlloc.destroy();
        stdsAlloc.destroy();
        this.renderScript.finish();
        Intrinsics.checkExpressionValueIsNotNull(outBitmap, "out_bmp");
        return outBitmap;
    }
}
