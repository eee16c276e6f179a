// RenderScript stand-in: packs arguments little-endian.
package android.support.v8.renderscript;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FieldPacker {
    private final ByteBuffer data;

    public FieldPacker(int length) {
        data = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
    }

    public void addI32(int v) { data.putInt(v); }
    public void addU32(long v) { data.putInt((int) v); }
    public void reset() { data.clear(); }

    /**
     * Returns a ByteBuffer; RenderScript's getData returns a byte array.
     */
    public ByteBuffer getData() {
        return data.duplicate().order(ByteOrder.LITTLE_ENDIAN).rewind();
    }
}
