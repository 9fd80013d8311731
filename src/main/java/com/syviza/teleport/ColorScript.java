/*
 * Java binding for a RenderScript script loaded from the app's raw resource named color. The
 * constructor builds the Element types used by the type checks and sets default values in Java
 * fields. Each setter writes a value into one script global, chosen by a fixed slot index, through
 * setVar and keeps a Java copy of that value. Each kernel wrapper checks the element types, and in
 * two cases the matching dimensions, of its allocations before it launches a forEach slot.
 * runWithSize packs its arguments and calls invoke function 0.
 */
package com.syviza.teleport;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.Float3;
import android.support.v8.renderscript.Float4;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;
import android.support.v8.renderscript.Type;

public class ColorScript extends ScriptC {

    // Constructor
    public ColorScript(RenderScript rs) {
        // getIdentifier returns 0 when the package has no raw resource named color, and that id
        // goes straight to the three-argument constructor without a check.
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext().getResources().getIdentifier("color", "raw", rs.getApplicationContext().getPackageName()));
    }

    public ColorScript(RenderScript rs, Resources resources, int resourceID) {
        super(rs, resources, resourceID);
        // Each Element is created once for this RenderScript context and reused by the
        // isCompatible checks in the kernel wrappers and by the float3 setVar calls.
        __ALLOCATION = Element.ALLOCATION(rs);
        __F32_3 = Element.F32_3(rs);
        // These float, long and Float4 defaults are only stored in Java fields; the constructor
        // does not send them to the script through setVar.
        mExportVar_epsilon = 1.0E-08F;
        __F32 = Element.F32(rs);
        mExportVar_halfVal = 0.5F;
        mExportVar_lowCrop = 0.9F;
        mExportVar_SampleCount = 2L;
        __U32 = Element.U32(rs);
        mExportVar_kappa = 903.3F;
        mExportVar_lab_e = 0.008856F;
        mExportVar_refPt = new Float4();
        mExportVar_refPt.x = 95.047F;
        mExportVar_refPt.y = 100.0F;
        mExportVar_refPt.z = 108.883F;
        mExportVar_refPt.w = 1.0F;
        __F32_4 = Element.F32_4(rs);
        __I32 = Element.I32(rs);
        __U8_4 = Element.U8_4(rs);
        __U8 = Element.U8(rs);
    }

    private Element __ALLOCATION;
    private Element __F32;
    private Element __F32_3;
    private Element __F32_4;
    private Element __I32;
    private Element __U32;
    private Element __U8;
    private Element __U8_4;
    /**
     * Each mExportVarIdx constant is the slot number of one script global; setVar with a wrong
     * index would write the value into a different global.
     */
    private final static int mExportVarIdx_INPUT_ALLOCATION = 0;
    private android.support.v8.renderscript.Allocation mExportVar_INPUT_ALLOCATION;

    /**
     * synchronized so that setVar and the Java copy change together with respect to other setters
     * on this object; getInputAllocation reads the field without taking the lock.
     */
    public synchronized void setInputAllocation(Allocation v) {
        setVar(mExportVarIdx_INPUT_ALLOCATION, v);
        mExportVar_INPUT_ALLOCATION = v;
    }

    public Allocation getInputAllocation() {
        return mExportVar_INPUT_ALLOCATION;
    }

    private final static int mExportVarIdx_OUTPUT_ALLOCATION = 1;
    private android.support.v8.renderscript.Allocation mExportVar_OUTPUT_ALLOCATION;

    public synchronized void setOutputAllocation(Allocation v) {
        setVar(mExportVarIdx_OUTPUT_ALLOCATION, v);
        mExportVar_OUTPUT_ALLOCATION = v;
    }

    public Allocation getOutputAllocation() {
        return mExportVar_OUTPUT_ALLOCATION;
    }

    private final static int mExportVarIdx_SCRATCH_ALLOCATION = 2;
    private android.support.v8.renderscript.Allocation mExportVar_SCRATCH_ALLOCATION;

    public synchronized void setScratchAllocation(Allocation v) {
        setVar(mExportVarIdx_SCRATCH_ALLOCATION, v);
        mExportVar_SCRATCH_ALLOCATION = v;
    }

    private final static int mExportVarIdx_xyzScale = 5;
    private Float3 mExportVar_xyzScale;

    public synchronized void set_xyzScale(Float3 v) {
        mExportVar_xyzScale = v;
        // A RenderScript float3 has the size and alignment of a float4, so the packer gets 16
        // bytes even though addF32 adds three floats; the int array {1} gives a single element.
        FieldPacker xyzScale_fp = new FieldPacker(16);
        xyzScale_fp.addF32(v);
        setVar(mExportVarIdx_xyzScale, xyzScale_fp, __F32_3, new int[]{1});
    }

    private final static int mExportVarIdx_xyzOffset = 6;
    private Float3 mExportVar_xyzOffset;

    public synchronized void set_xyzOffset(Float3 v) {
        mExportVar_xyzOffset = v;
        FieldPacker xyzOffset_fp = new FieldPacker(16);
        xyzOffset_fp.addF32(v);
        setVar(mExportVarIdx_xyzOffset, xyzOffset_fp, __F32_3, new int[]{1});
    }

    private float mExportVar_epsilon;

    private float mExportVar_halfVal;

    private float mExportVar_lowCrop;

    private long mExportVar_SampleCount;

    private final static int mExportVarIdx_INPUT_BUFFER = 16;
    private android.support.v8.renderscript.Allocation mExportVar_INPUT_BUFFER;

    public synchronized void setSourceBuffer(Allocation v) {
        setVar(mExportVarIdx_INPUT_BUFFER, v);
        mExportVar_INPUT_BUFFER = v;
    }

    private final static int mExportVarIdx_OUTPUT_BUFFER = 17;
    private android.support.v8.renderscript.Allocation mExportVar_OUTPUT_BUFFER;

    public synchronized void setTargetBuffer(Allocation v) {
        setVar(mExportVarIdx_OUTPUT_BUFFER, v);
        mExportVar_OUTPUT_BUFFER = v;
    }

    private final static int mExportVarIdx_width = 18;
    private int mExportVar_width;

    public synchronized void setWidth(int v) {
        setVar(mExportVarIdx_width, v);
        mExportVar_width = v;
    }

    private final static int mExportVarIdx_height = 19;
    private int mExportVar_height;

    public synchronized void setHeight(int v) {
        setVar(mExportVarIdx_height, v);
        mExportVar_height = v;
    }

    private final static int mExportVarIdx_stride = 20;
    private int mExportVar_stride;

    public synchronized void setStride(int v) {
        setVar(mExportVarIdx_stride, v);
        mExportVar_stride = v;
    }

    private float mExportVar_kappa;

    private float mExportVar_lab_e;

    private Float4 mExportVar_refPt;

    public void rgbaToFloat4(Allocation ain, Allocation aout) {
        rgbaToFloat4(ain, aout, null);
    }

    /**
     * Throws RSRuntimeException before launching if ain is not U8_4, if aout is not F32_4, or if
     * their count, X, Y, Z, faces or mipmaps differ; for example a 640x480 U8_4 input needs a
     * 640x480 F32_4 output.
     */
    public void rgbaToFloat4(Allocation ain, Allocation aout, Script.LaunchOptions sc) {

        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }

        // check aout
        if (!aout.getType().getElement().isCompatible(__F32_4)) {
            throw new RSRuntimeException("Type mismatch with F32_4!");
        }

        // Verify dimensions
        Type tIn = ain.getType();
        Type tOut = aout.getType();
        if ((tIn.getCount() != tOut.getCount()) ||
                (tIn.getX() != tOut.getX()) ||
                (tIn.getY() != tOut.getY()) ||
                (tIn.getZ() != tOut.getZ()) ||
                (tIn.hasFaces() != tOut.hasFaces()) ||
                (tIn.hasMipmaps() != tOut.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // Launches kernel slot 1 over every cell, or only over the range in sc when it is
        // non-null; no usage data is passed.
        forEach(1, ain, aout, null, sc);
    }

    public void float4ToRgba(Allocation ain, Allocation aout) {
        float4ToRgba(ain, aout, null);
    }

    /**
     * Runs the same checks as rgbaToFloat4 but with other element types: ain must be U8 and aout
     * U8_4, and both must have identical dimensions before slot 4 runs.
     */
    public void float4ToRgba(Allocation ain, Allocation aout, Script.LaunchOptions sc) {

        // check ain
        if (!ain.getType().getElement().isCompatible(__U8)) {
            throw new RSRuntimeException("Type mismatch with U8!");
        }

        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }

        // Verify dimensions
        Type tIn = ain.getType();
        Type tOut = aout.getType();
        if ((tIn.getCount() != tOut.getCount()) ||
                (tIn.getX() != tOut.getX()) ||
                (tIn.getY() != tOut.getY()) ||
                (tIn.getZ() != tOut.getZ()) ||
                (tIn.hasFaces() != tOut.hasFaces()) ||
                (tIn.hasMipmaps() != tOut.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        forEach(4, ain, aout, null, sc);
    }

    public void convertRgbaDefault(Allocation ain) {
        convertRgbaWithOptions(ain, null);
    }

    /**
     * Only the element type is checked, because there is no second allocation whose dimensions
     * could be compared.
     */
    public void convertRgbaWithOptions(Allocation ain, Script.LaunchOptions sc) {

        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }

        // The allocation is passed as the output with a null input, so kernel slot 5 iterates over
        // ain's cells with no separate source allocation.
        forEach(5, (Allocation) null, ain, null, sc);
    }

    public void runWithSize(Allocation ain, int resultWidth, int resultHeight) {

        // The packer is sized for the allocation reference followed by two 32-bit ints; the order
        // of the add calls must match the parameter order of invoked function 0.
        FieldPacker fp = new FieldPacker(12);
        fp.addObj(ain);
        fp.addI32(resultWidth);
        fp.addI32(resultHeight);
        invoke(0, fp);
    }


}
