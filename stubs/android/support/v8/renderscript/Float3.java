// Stand-in for the RenderScript support library (not served): a float3 value.
package android.support.v8.renderscript;

public class Float3 {
    public float x;
    public float y;
    public float z;

    public Float3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
