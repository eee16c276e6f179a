// RenderScript stand-in: a little-endian buffer of cells; a float3 is padded to 4 floats.
package android.support.v8.renderscript;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Allocation {
    private final Type type;
    private final ByteBuffer data;

    private Allocation(Type type) {
        this.type = type;
        data = ByteBuffer.allocate(type.getCount() * type.getElement().getBytesSize()).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Ignores rs; RenderScript's factories create the allocation within that context.
     */
    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public static Allocation createSized(RenderScript rs, Element e, int count) {
        return new Allocation(new Type(e, count, 0, 0));
    }

    public Type getType() { return type; }
    public ByteBuffer getByteBuffer() { return data; }

    public void copyFrom(byte[] d) { data.put(0, d); }
    public void copyTo(byte[] d) { data.get(0, d); }
    public void copyTo(int[] d) { data.asIntBuffer().get(0, d); }
}
