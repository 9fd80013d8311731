/*
 * Gives the app a typed handle on a RenderScript script: one setter per script global writes it by
 * slot index 0 to 24, seven run methods launch kernels 1 to 7 over one allocation, and three
 * methods call the script's functions 0 to 2. The five Element fields are built once in the
 * constructor and are compared against each allocation before a launch, so a mismatched allocation
 * fails on the Java side before anything is queued. The setters lock on this object, while the run
 * and invoke methods do not. A launch sees whatever globals and allocations were set before it, so
 * callers set the globals first and then run or invoke.
 */
package com.syviza.teleport;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Reflected class of the guided-filter script that GuidedFilter drives: globals through setVar,
 * kernels through forEach after checking the element of their allocation, invokables through
 * invoke. Slot numbers follow the script's order of globals, kernels and functions.
 */
public class GuidedFilterScript extends ScriptC {

    // Loads the compiled script from the raw resource named "guidedfilter" in the app's package.
    public GuidedFilterScript(RenderScript rs) {
        // Finds the script's raw resource by name at run time instead of through a compiled
        // resource id, using the application context that the RenderScript context holds.
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext().getResources().getIdentifier("guidedfilter", "raw", rs.getApplicationContext().getPackageName()));
    }

    /**
     * Lets a caller choose the Resources and the resource id, for example to load the same script
     * from another package's resources.
     */
    public GuidedFilterScript(RenderScript rs, Resources resources, int resourceID) {
        super(rs, resources, resourceID);
        // Made once per script so that each run method compares against a prebuilt element instead
        // of building one on every launch.
        __U8 = Element.U8(rs);
        __U8_4 = Element.U8_4(rs);
        __F32 = Element.F32(rs);
        __F32_3 = Element.F32_3(rs);
        __F32_4 = Element.F32_4(rs);
    }

    private Element __U8;
    private Element __U8_4;
    private Element __F32;
    private Element __F32_3;
    private Element __F32_4;

    /**
     * Each index must match the global's position in the script; giving a setter the wrong index
     * writes a different global.
     */
    private final static int mExportVarIdx_radius = 0;

    /**
     * The int globals radius, width, height and iterations take the value as given, with no range
     * check on this side.
     */
    public synchronized void setRadius(int v) {
        setVar(mExportVarIdx_radius, v);
    }

    private final static int mExportVarIdx_width = 1;

    public synchronized void setWidth(int v) {
        setVar(mExportVarIdx_width, v);
    }

    private final static int mExportVarIdx_height = 2;

    public synchronized void setHeight(int v) {
        setVar(mExportVarIdx_height, v);
    }

    private final static int mExportVarIdx_iterations = 3;

    public synchronized void setIterations(int v) {
        setVar(mExportVarIdx_iterations, v);
    }

    private final static int mExportVarIdx_meanAllocation = 4;

    /**
     * Slots 4 to 24 bind an Allocation to a script global, so the script reads and writes that
     * allocation's memory.
     */
    public synchronized void setMeanAllocation(Allocation v) {
        setVar(mExportVarIdx_meanAllocation, v);
    }

    private final static int mExportVarIdx_tempAllocation = 5;

    public synchronized void setTempAllocation(Allocation v) {
        setVar(mExportVarIdx_tempAllocation, v);
    }

    private final static int mExportVarIdx_varianceAllocation = 6;

    public synchronized void setVarianceAllocation(Allocation v) {
        setVar(mExportVarIdx_varianceAllocation, v);
    }

    private final static int mExportVarIdx_coefficientAAllocation = 7;

    public synchronized void setCoefficientAAllocation(Allocation v) {
        setVar(mExportVarIdx_coefficientAAllocation, v);
    }

    private final static int mExportVarIdx_coefficientBAllocation = 8;

    public synchronized void setCoefficientBAllocation(Allocation v) {
        setVar(mExportVarIdx_coefficientBAllocation, v);
    }

    private final static int mExportVarIdx_sumAllocation = 9;

    public synchronized void setSumAllocation(Allocation v) {
        setVar(mExportVarIdx_sumAllocation, v);
    }

    private final static int mExportVarIdx_cumulativeAllocation = 10;

    public synchronized void setCumulativeAllocation(Allocation v) {
        setVar(mExportVarIdx_cumulativeAllocation, v);
    }

    private final static int mExportVarIdx_productAllocation = 11;

    public synchronized void setProductAllocation(Allocation v) {
        setVar(mExportVarIdx_productAllocation, v);
    }

    private final static int mExportVarIdx_resultAllocation = 12;

    public synchronized void setResultAllocation(Allocation v) {
        setVar(mExportVarIdx_resultAllocation, v);
    }

    private final static int mExportVarIdx_boxSumAllocation = 13;

    public synchronized void setBoxSumAllocation(Allocation v) {
        setVar(mExportVarIdx_boxSumAllocation, v);
    }

    private final static int mExportVarIdx_scratchAllocation = 14;

    public synchronized void setScratchAllocation(Allocation v) {
        setVar(mExportVarIdx_scratchAllocation, v);
    }

    private final static int mExportVarIdx_inputAllocation = 15;

    public synchronized void setInputAllocation(Allocation v) {
        setVar(mExportVarIdx_inputAllocation, v);
    }

    private final static int mExportVarIdx_boxAllocation = 16;

    public synchronized void setBoxAllocation(Allocation v) {
        setVar(mExportVarIdx_boxAllocation, v);
    }

    private final static int mExportVarIdx_countAllocation = 17;

    public synchronized void setCountAllocation(Allocation v) {
        setVar(mExportVarIdx_countAllocation, v);
    }

    private final static int mExportVarIdx_weightAllocation = 18;

    public synchronized void setWeightAllocation(Allocation v) {
        setVar(mExportVarIdx_weightAllocation, v);
    }

    private final static int mExportVarIdx_depthAllocation = 19;

    public synchronized void setDepthAllocation(Allocation v) {
        setVar(mExportVarIdx_depthAllocation, v);
    }

    private final static int mExportVarIdx_normAllocation = 20;

    public synchronized void setNormAllocation(Allocation v) {
        setVar(mExportVarIdx_normAllocation, v);
    }

    private final static int mExportVarIdx_accumAllocation = 21;

    public synchronized void setAccumAllocation(Allocation v) {
        setVar(mExportVarIdx_accumAllocation, v);
    }

    private final static int mExportVarIdx_outputAllocation = 22;

    public synchronized void setOutputAllocation(Allocation v) {
        setVar(mExportVarIdx_outputAllocation, v);
    }

    private final static int mExportVarIdx_guideAllocation = 23;

    public synchronized void setGuideAllocation(Allocation v) {
        setVar(mExportVarIdx_guideAllocation, v);
    }

    private final static int mExportVarIdx_sourceAllocation = 24;

    public synchronized void setSourceAllocation(Allocation v) {
        setVar(mExportVarIdx_sourceAllocation, v);
    }

    public void runUchar4(Allocation a) {
        // check ain
        if (!a.getType().getElement().isCompatible(__U8_4)) {
            // isCompatible matches on data type and vector size, so an allocation made from an
            // ARGB_8888 bitmap, with four unsigned bytes per cell, passes here.
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // Input-only launch of kernel slot 1: the allocation's dimensions set how many cells the
        // kernel runs over, and there is no output allocation.
        forEach(1, a, null, null, null);
    }

    public void runFloat3Output(Allocation a) {
        // check aout
        if (!a.getType().getElement().isCompatible(__F32_3)) {
            throw new RSRuntimeException("Type mismatch with F32_3!");
        }
        // Output-only launch of kernel slot 2: the kernel fills every cell of the allocation,
        // which must hold three floats per cell.
        forEach(2, null, a, null, null);
    }

    public void runFloat3Input(Allocation a) {
        // check ain
        if (!a.getType().getElement().isCompatible(__F32_3)) {
            throw new RSRuntimeException("Type mismatch with F32_3!");
        }
        // Same launch as runUchar4 on kernel slot 3, but the input cells must hold three floats.
        forEach(3, a, null, null, null);
    }

    public void runUchar8(Allocation a) {
        // check ain
        if (!a.getType().getElement().isCompatible(__U8)) {
            // The check is for a single unsigned byte per cell, so a four-byte RGBA allocation
            // throws here.
            throw new RSRuntimeException("Type mismatch with U8!");
        }
        forEach(4, a, null, null, null);
    }

    public void runFloat(Allocation a) {
        // check aout
        if (!a.getType().getElement().isCompatible(__F32)) {
            throw new RSRuntimeException("Type mismatch with F32!");
        }
        // Output-only launch of kernel slot 5; each cell is one float.
        forEach(5, null, a, null, null);
    }

    public void runFloat4(Allocation a) {
        // check aout
        if (!a.getType().getElement().isCompatible(__F32_4)) {
            throw new RSRuntimeException("Type mismatch with F32_4!");
        }
        // Output-only launch of kernel slot 6; each cell is four floats.
        forEach(6, null, a, null, null);
    }

    public void runUchar8Output(Allocation a) {
        // check aout
        if (!a.getType().getElement().isCompatible(__U8)) {
            throw new RSRuntimeException("Type mismatch with U8!");
        }
        // Output-only launch of kernel slot 7 into single-byte cells, checked the same way as
        // runUchar8.
        forEach(7, null, a, null, null);
    }

    public void initialize() {
        // Function slots 0, 1 and 2 follow the order of the script's functions, and none of them
        // takes arguments from here.
        invoke(0);
    }

    public void compute() {
        // Calls function slot 1 with whatever globals and allocations are bound at the moment of
        // the call.
        invoke(1);
    }

    public void finish() {
        // Calls function slot 2, the last of the three function slots.
        invoke(2);
    }
}
