// RenderScript stand-in: an element is a name and a size in bytes.
package android.support.v8.renderscript;

public class Element {
    private final String name;
    private final int bytes;

    private Element(String name, int bytes) {
        this.name = name;
        this.bytes = bytes;
    }

    public static Element I32(RenderScript rs) { return new Element("I32", 4); }
    public static Element U32(RenderScript rs) { return new Element("U32", 4); }
    public static Element U8(RenderScript rs) { return new Element("U8", 1); }
    public static Element U8_4(RenderScript rs) { return new Element("U8_4", 4); }
    public static Element F32_3(RenderScript rs) { return new Element("F32_3", 16); }
    public static Element ALLOCATION(RenderScript rs) { return new Element("ALLOCATION", 8); }

    public int getBytesSize() { return bytes; }
    /**
     * Matches names only; RenderScript compares data type, size and vector size.
     */
    public boolean isCompatible(Element e) { return name.equals(e.name); }
}
