// Stand-in for the RenderScript support library (not served): the element and size of an
// allocation.
package android.support.v8.renderscript;

public class Type {
    private final Element element;
    private final int x;
    private final int y;

    private Type(Element element, int x, int y) {
        this.element = element;
        this.x = x;
        this.y = y;
    }

    public static Type createX(RenderScript rs, Element e, int x) {
        return new Type(e, x, 0);
    }

    public static Type createXY(RenderScript rs, Element e, int x, int y) {
        return new Type(e, x, y);
    }

    public Element getElement() {
        return element;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * Always 0 in this stub; the library reports the type's Z size.
     */
    public int getZ() {
        return 0;
    }

    public boolean hasFaces() {
        return false;
    }

    public boolean hasMipmaps() {
        return false;
    }

    public int getCount() {
        return x * Math.max(y, 1);
    }
}
