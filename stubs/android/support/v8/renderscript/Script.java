// Stand-in for the RenderScript support library (not served): binds globals and launches kernels
// by slot; the engine runs none of them.
package android.support.v8.renderscript;

public class Script {
    public static final class LaunchOptions {
    }

    protected Script() {
    }

    /**
     * Values are dropped here; RenderScript binds them to the script's globals.
     */
    public void setVar(int index, Allocation v) {
    }

    public void setVar(int index, int v) {
    }

    public void setVar(int index, FieldPacker v, Element e, int[] dims) {
    }

    protected void forEach(int slot, Allocation ain, Allocation aout, FieldPacker v, LaunchOptions sc) {
        if (ain == null && aout == null) {
            throw new RSRuntimeException("At least one of ain or aout is required to be non-null.");
        }
    }

    protected void invoke(int slot) {
    }

    protected void invoke(int slot, FieldPacker v) {
    }
}
