// Stand-in for the RenderScript support library (not served): packs script arguments into a fixed
// number of bytes and refuses to overflow them.
package android.support.v8.renderscript;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FieldPacker {
    private final ByteBuffer data;

    public FieldPacker(int len) {
        data = ByteBuffer.allocate(len).order(ByteOrder.LITTLE_ENDIAN);
    }

    public void addI32(int v) {
        if (data.remaining() < 4) {
            throw new RSRuntimeException("Field packer overflow");
        }
        data.putInt(v);
    }

    public void addF32(Float3 v) {
        addI32(Float.floatToIntBits(v.x));
        addI32(Float.floatToIntBits(v.y));
        addI32(Float.floatToIntBits(v.z));
    }

    /** An object reference takes one 32-bit slot; the engine has no handles to write. */
    public void addObj(Object obj) {
        addI32(0);
    }
}
