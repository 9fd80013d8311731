// Stand-in for the RenderScript support library (not served): a compiled script, whose bitcode
// resource is not loaded since no kernel runs here.
package android.support.v8.renderscript;

import android.content.res.Resources;

public class ScriptC extends Script {
    protected ScriptC(RenderScript rs, Resources resources, int resourceID) {
    }
}
