// RenderScript stand-in: an element and sizes, 0 for a missing dimension.
package android.support.v8.renderscript;

public class Type {
    private final Element element;
    private final int x, y, z;

    Type(Element element, int x, int y, int z) {
        this.element = element;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Ignores rs; RenderScript creates the type within that context.
     */
    public static Type createXY(RenderScript rs, Element e, int x, int y) {
        return new Type(e, x, y, 0);
    }

    public static Type createXYZ(RenderScript rs, Element e, int x, int y, int z) {
        return new Type(e, x, y, z);
    }

    public Element getElement() { return element; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    public int getCount() {
        return x * Math.max(y, 1) * Math.max(z, 1);
    }
}
