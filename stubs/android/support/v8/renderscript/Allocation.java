// Stand-in for the RenderScript support library (not served): an allocation checks the kind and
// size of what is copied in and out, and holds no data, so a bitmap copied out stays plain.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    private final Type type;
    private boolean destroyed;

    private Allocation(Type type) {
        this.type = type;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
        return new Allocation(Type.createXY(rs, Element.RGBA_8888(rs), b.getWidth(), b.getHeight()));
    }

    public Type getType() {
        return type;
    }

    public void copyFrom(byte[] d) {
        check(Element.DataType.UNSIGNED_8, d.length, type.getCount());
    }

    public void copy1DRangeFrom(int off, int count, float[] d) {
        if (off < 0 || off + count > type.getCount()) {
            throw new RSRuntimeException("Overflow, Available count " + type.getCount() + ", got " + count + " at offset " + off + ".");
        }
        check(Element.DataType.FLOAT_32, d.length * 4, count);
    }

    /**
     * Here copyTo only checks the element, config and size and writes no pixels, so the bitmap
     * keeps its contents; the library copies the allocation's data into it.
     */
    public void copyTo(Bitmap b) {
        if (!type.getElement().isCompatible(Element.U8_4(null)) || b.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new RSRuntimeException("Bitmap config does not match the allocation's element.");
        }
        if (b.getWidth() != type.getX() || b.getHeight() != type.getY()) {
            throw new RSRuntimeException("Cannot update allocation from bitmap, sizes mismatch");
        }
        checkAlive();
    }

    public void destroy() {
        destroyed = true;
    }

    private void check(Element.DataType dataType, int bytes, int count) {
        checkAlive();
        if (type.getElement().dataType != dataType) {
            throw new RSRuntimeException("Data type " + dataType + " does not match the allocation's " + type.getElement().dataType + ".");
        }
        if (bytes < count * type.getElement().getBytesSize()) {
            throw new RSRuntimeException("Array too small for allocation type.");
        }
    }

    private void checkAlive() {
        if (destroyed) {
            throw new RSRuntimeException("Object already destroyed.");
        }
    }
}
