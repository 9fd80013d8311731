// Stand-in for the RenderScript support library (not served): an element is a data kind, a vector
// size and its size in bytes (a 3-vector is padded to 4, as in RenderScript).
package android.support.v8.renderscript;

public class Element {
    /**
     * DataType is package-private here with five kinds; the library's Element.DataType is a public
     * enum.
     */
    enum DataType { FLOAT_32, SIGNED_32, UNSIGNED_32, UNSIGNED_8, RS_ALLOCATION }

    final DataType dataType;
    final int vectorSize;

    private Element(DataType dataType, int vectorSize) {
        this.dataType = dataType;
        this.vectorSize = vectorSize;
    }

    public static Element ALLOCATION(RenderScript rs) {
        return new Element(DataType.RS_ALLOCATION, 1);
    }

    public static Element F32(RenderScript rs) {
        return new Element(DataType.FLOAT_32, 1);
    }

    public static Element F32_3(RenderScript rs) {
        return new Element(DataType.FLOAT_32, 3);
    }

    public static Element F32_4(RenderScript rs) {
        return new Element(DataType.FLOAT_32, 4);
    }

    public static Element I32(RenderScript rs) {
        return new Element(DataType.SIGNED_32, 1);
    }

    public static Element U32(RenderScript rs) {
        return new Element(DataType.UNSIGNED_32, 1);
    }

    public static Element U8(RenderScript rs) {
        return new Element(DataType.UNSIGNED_8, 1);
    }

    public static Element U8_4(RenderScript rs) {
        return new Element(DataType.UNSIGNED_8, 4);
    }

    public static Element RGBA_8888(RenderScript rs) {
        return U8_4(rs);
    }

    int getBytesSize() {
        int size = dataType == DataType.UNSIGNED_8 ? 1 : 4;
        return size * (vectorSize == 3 ? 4 : vectorSize);
    }

    public boolean isCompatible(Element e) {
        return e != null && dataType == e.dataType && vectorSize == e.vectorSize;
    }
}
