/*
 * Wraps the RenderScript script "translate_3d_lut" so Java can set its globals and launch its
 * kernel. Setters push two allocation handles and an unsigned width and height into script
 * globals, and keep Java copies that the getters return. The width and height setters share one
 * lazily created 4-byte FieldPacker, which is reset and refilled on each call. Because both
 * setters are synchronized, two threads cannot fill that shared buffer at once. The single kernel
 * runs over an output image and takes no input allocation.
 */
package ly.img.android;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;

public class ScriptC_translate_3d_lut extends ScriptC {
    public ScriptC_translate_3d_lut(RenderScript rs) {
        super(rs, "translate_3d_lut", translate_3d_lutBitCode.getBitCode32(), translate_3d_lutBitCode.getBitCode64());
        allocationElement = Element.ALLOCATION(rs);
        // The value 512 only seeds the Java copies returned by get_w and get_h; no setVar runs
        // here, so the script keeps its own value until set_w or set_h is called.
        width = 512L;
        u32Element = Element.U32(rs);
        height = 512L;
        u8_4Element = Element.U8_4(rs);
    }

    private Element allocationElement;
    private Element u32Element;
    private Element u8_4Element;

    /**
     * Shared by set_w and set_h, and created the first time either is called.
     */
    private FieldPacker u32FieldPacker;
    private FieldPacker allocationFieldPacker;

    private final static int RS_ALLOCATION_IN_INDEX = 0;
    private Allocation rsAllocationIn;

    public synchronized void set_rsAllocationIn(Allocation v) {
        setVar(RS_ALLOCATION_IN_INDEX, v);
        rsAllocationIn = v;
    }

    public Allocation get_rsAllocationIn() {
        return rsAllocationIn;
    }

    public Script.FieldID getFieldID_rsAllocationIn() {
        return createFieldID(RS_ALLOCATION_IN_INDEX, null);
    }

    private final static int RS_ALLOCATION_OUT_INDEX = 1;
    private Allocation rsAllocationOut;

    public synchronized void set_rsAllocationOut(Allocation v) {
        setVar(RS_ALLOCATION_OUT_INDEX, v);
        rsAllocationOut = v;
    }

    public Allocation get_rsAllocationOut() {
        return rsAllocationOut;
    }

    public Script.FieldID getFieldID_rsAllocationOut() {
        return createFieldID(RS_ALLOCATION_OUT_INDEX, null);
    }

    private final static int WIDTH_INDEX = 2;
    private long width;

    public synchronized void set_w(long v) {
        // A reused packer must be reset first, or addU32 would write past the previous 4 bytes and
        // overrun the 4-byte buffer.
        if (u32FieldPacker!= null) {
            u32FieldPacker.reset();
        } else {
            u32FieldPacker = new FieldPacker(4);
        }
        // The long carries an unsigned 32-bit value; for example, 512 is packed as 4 bytes, and
        // values outside 0..4294967295 do not fit.
        u32FieldPacker.addU32(v);
        setVar(WIDTH_INDEX, u32FieldPacker);
        width = v;
    }

    public long get_w() {
        return width;
    }

    public Script.FieldID getFieldID_w() {
        return createFieldID(WIDTH_INDEX, null);
    }

    private final static int HEIGHT_INDEX = 3;
    private long height;

    public synchronized void set_h(long v) {
        // This uses the same packer as set_w; both methods lock this instance, so neither can
        // reset the buffer while the other is filling it.
        if (u32FieldPacker!= null) {
            u32FieldPacker.reset();
        } else {
            u32FieldPacker = new FieldPacker(4);
        }
        u32FieldPacker.addU32(v);
        setVar(HEIGHT_INDEX, u32FieldPacker);
        height = v;
    }

    public long get_h() {
        return height;
    }

    public Script.FieldID getFieldID_h() {
        return createFieldID(HEIGHT_INDEX, null);
    }

    private final static int ROOT_FOR_EACH_INDEX = 0;
    public Script.KernelID getKernelID_root() {
        // Kernel slot 0 is the one launched by forEach_root; the signature argument is passed
        // through unchanged.
        return createKernelID(ROOT_FOR_EACH_INDEX, 58, null, null);
    }

    /**
     * @param aout output image
     */
    public void forEach_root(Allocation aout) {
        forEach_root(aout, null);
    }

    /**
     * @param aout output image
     */
    public void forEach_root(Allocation aout, Script.LaunchOptions sc) {
        // check aout
        if (!aout.getType().getElement().isCompatible(u8_4Element)) {
            // Rejects outputs whose element is not four unsigned bytes, such as float images.
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // The input is null and aout is the output, so the launch covers every cell of aout and
        // takes no per-cell input.
        forEach(ROOT_FOR_EACH_INDEX, (Allocation) null, aout, null, sc);
    }

}
