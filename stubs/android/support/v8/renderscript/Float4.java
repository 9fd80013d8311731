// Stand-in for the RenderScript support library (not served): a float4 value.
package android.support.v8.renderscript;

/**
 * Only the default constructor here; RenderScript's Float4 also takes x, y, z, w.
 */
public class Float4 {
    public float x;
    public float y;
    public float z;
    public float w;
}
