// Stand-in for the RenderScript support library (not served); recoloured bitmaps come out plain
// here. A context of the engine: it runs no kernels.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    private final Context applicationContext;

    private RenderScript(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static RenderScript create(Context context) {
        return new RenderScript(context);
    }

    public final Context getApplicationContext() {
        return applicationContext;
    }

    /** Kernels run nowhere here, so nothing is ever pending. */
    public void finish() {
    }
}
