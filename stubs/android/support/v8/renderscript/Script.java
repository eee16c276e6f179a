// RenderScript stand-in: hands globals, invokes and a kernel call per cell, by slot, to the script.
package android.support.v8.renderscript;

import java.nio.ByteBuffer;

public class Script {
    /** The script's Java code. */
    public interface Code {
        void set(int slot, Object value);
        void kernel(int slot, Allocation ain, Allocation aout, int x, int y, int z);
        default void invoke(int slot, ByteBuffer args) {}
    }

    public static class FieldID {}
    public static class KernelID {}
    public static class InvokeID {}
    public static class LaunchOptions {}

    Code code;

    // an int or an Allocation
    protected void setVar(int slot, Object v) { code.set(slot, v); }
    protected void setVar(int slot, FieldPacker v) { code.set(slot, v.getData()); }
    protected void bindAllocation(Allocation v, int slot) { code.set(slot, v); }
    protected void invoke(int slot) { code.invoke(slot, null); }
    protected void invoke(int slot, FieldPacker v) { code.invoke(slot, v.getData()); }

    /**
     * Runs cells one by one in order and ignores usrData and sc; RenderScript may run cells in
     * parallel.
     */
    protected void forEach(int slot, Allocation ain, Allocation aout, FieldPacker usrData, LaunchOptions sc) {
        Type t = (ain != null ? ain : aout).getType();
        int x = t.getX(), y = Math.max(t.getY(), 1);
        for (int i = 0; i < t.getCount(); i++) code.kernel(slot, ain, aout, i % x, i / x % y, i / x / y);
    }

    protected FieldID createFieldID(int slot, Element e) { return new FieldID(); }
    protected KernelID createKernelID(int slot, int sig, Element ein, Element eout) { return new KernelID(); }
    protected InvokeID createInvokeID(int slot) { return new InvokeID(); }
}
