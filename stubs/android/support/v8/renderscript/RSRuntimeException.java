// Stand-in for the RenderScript support library (not served): the error its checks throw.
package android.support.v8.renderscript;

public class RSRuntimeException extends RuntimeException {
    public RSRuntimeException(String message) {
        super(message);
    }
}
