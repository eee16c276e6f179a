/*
 * Exposes a RenderScript script named "jpeg" to Java by mapping each script global, kernel and
 * invokable function to a fixed slot index. The constructor loads the script's 32- and 64-bit
 * bitcode. Setters push a value into the script through setVar, or through bindAllocation for the
 * comment buffer, and also keep a Java-side copy. The getters return that copy without reading
 * back from the script. The two kernels each run over a single input allocation after an
 * element-type check. The invokable functions receive their arguments packed into a FieldPacker
 * sized to exactly the bytes they carry.
 */
package ly.img.android;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;

public class ScriptC_jpeg extends ScriptC {
    public ScriptC_jpeg(RenderScript rs) {
        // The base constructor receives both bitcode variants and uses the one that matches the
        // device's pointer width.
        super(rs, "jpeg", jpegBitCode.getBitCode32(), jpegBitCode.getBitCode64());
        i32Element = Element.I32(rs);
        // These lines only seed the Java copies; no setVar runs here, so get_imageHeight and
        // get_imageWidth report 0 until their setters are called, whatever the script itself
        // holds.
        imageHeight = 0;
        imageWidth = 0;
        allocationElement = Element.ALLOCATION(rs);
        u8_4Element = Element.U8_4(rs);
        f32_3Element = Element.F32_3(rs);
    }

    /**
     * Element handles are created once per instance; u8_4Element and f32_3Element are the types
     * the kernel launches check their input against.
     */
    private Element i32Element;
    private Element allocationElement;
    private Element u8_4Element;
    private Element f32_3Element;

    private FieldPacker i32FieldPacker;
    private FieldPacker allocationFieldPacker;

    /**
     * Slot indices are positional, so each must match the order of the corresponding global in the
     * script; renumbering one makes its setter write a different variable.
     */
    private final static int QUALITY_INDEX = 0;
    /**
     * This is only a Java copy: it starts at 80 without calling setVar, so get_quality returns 80
     * before any set_quality even though the script was never sent that value.
     */
    private int quality = 80;

    /**
     * synchronized keeps the script write and the cached copy in step, so when two threads set at
     * once the same last value ends up in both places.
     */
    public synchronized void set_quality(int v) {
        setVar(QUALITY_INDEX, v);
        quality = v;
    }

    public int get_quality() {
        return quality;
    }

    public Script.FieldID getFieldID_quality() {
        return createFieldID(QUALITY_INDEX, null);
    }

    private final static int IMAGE_HEIGHT_INDEX = 1;
    private int imageHeight;

    public synchronized void set_imageHeight(int v) {
        setVar(IMAGE_HEIGHT_INDEX, v);
        imageHeight = v;
    }

    public int get_imageHeight() {
        return imageHeight;
    }

    public Script.FieldID getFieldID_imageHeight() {
        return createFieldID(IMAGE_HEIGHT_INDEX, null);
    }

    private final static int IMAGE_WIDTH_INDEX = 2;
    private int imageWidth;

    public synchronized void set_imageWidth(int v) {
        setVar(IMAGE_WIDTH_INDEX, v);
        imageWidth = v;
    }

    public int get_imageWidth() {
        return imageWidth;
    }

    public Script.FieldID getFieldID_imageWidth() {
        return createFieldID(IMAGE_WIDTH_INDEX, null);
    }

    private final static int RS_ALLOCATION_INFO_STORE_INDEX = 3;
    private Allocation rsAllocationInfoStore;

    public synchronized void set_rsAllocationInfoStore(Allocation v) {
        setVar(RS_ALLOCATION_INFO_STORE_INDEX, v);
        rsAllocationInfoStore = v;
    }

    public Allocation get_rsAllocationInfoStore() {
        return rsAllocationInfoStore;
    }

    public Script.FieldID getFieldID_rsAllocationInfoStore() {
        return createFieldID(RS_ALLOCATION_INFO_STORE_INDEX, null);
    }

    private final static int ENCODER_COMMENT_INDEX = 4;
    private Allocation encoderComment;

    /**
     * Unlike the other allocation globals, this one is bound with bindAllocation rather than
     * setVar, and it has no FieldID getter; the Java copy is assigned before binding.
     */
    public void bind_ENCODER_COMMENT(Allocation v) {
        encoderComment = v;
        bindAllocation(v, ENCODER_COMMENT_INDEX);
    }

    public Allocation get_ENCODER_COMMENT() {
        return encoderComment;
    }

    private final static int RS_ALLOCATION_WRITE_BUFFER_INDEX = 5;
    private Allocation rsAllocationWriteBuffer;

    public synchronized void set_rsAllocationWriteBuffer(Allocation v) {
        setVar(RS_ALLOCATION_WRITE_BUFFER_INDEX, v);
        rsAllocationWriteBuffer = v;
    }

    public Allocation get_rsAllocationWriteBuffer() {
        return rsAllocationWriteBuffer;
    }

    public Script.FieldID getFieldID_rsAllocationWriteBuffer() {
        return createFieldID(RS_ALLOCATION_WRITE_BUFFER_INDEX, null);
    }

    private final static int RS_ALLOCATION_YUV_INDEX = 6;
    private Allocation rsAllocationYUV;

    public synchronized void set_rsAllocationYUV(Allocation v) {
        setVar(RS_ALLOCATION_YUV_INDEX, v);
        rsAllocationYUV = v;
    }

    public Allocation get_rsAllocationYUV() {
        return rsAllocationYUV;
    }

    public Script.FieldID getFieldID_rsAllocationYUV() {
        return createFieldID(RS_ALLOCATION_YUV_INDEX, null);
    }

    private final static int RS_ALLOCATION_Q_INDEX = 7;
    private Allocation rsAllocationQ;

    public synchronized void set_rsAllocationQ(Allocation v) {
        setVar(RS_ALLOCATION_Q_INDEX, v);
        rsAllocationQ = v;
    }

    public Allocation get_rsAllocationQ() {
        return rsAllocationQ;
    }

    public Script.FieldID getFieldID_rsAllocationQ() {
        return createFieldID(RS_ALLOCATION_Q_INDEX, null);
    }

    private final static int ROOT_FOR_EACH_INDEX = 0;
    private final static int FORWARD_DCT_FOR_EACH_INDEX = 1;
    public Script.KernelID getKernelID_root() {
        // Kernel slot 0 is the one launched by forEach_root; the signature argument is passed
        // through unchanged.
        return createKernelID(ROOT_FOR_EACH_INDEX, 57, null, null);
    }

    /**
     * @param ain The input image
     */
    public void forEach_root(Allocation ain) {
        // Null launch options run the kernel over the whole of ain.
        forEach_root(ain, null);
    }

    /**
     * @param ain The input image
     */
    public void forEach_root(Allocation ain, Script.LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(u8_4Element)) {
            // Any element not compatible with four unsigned bytes, for example an F32_3
            // allocation, is rejected before launch.
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // Only an input is given and no output allocation, so the launch dimensions follow ain.
        forEach(ROOT_FOR_EACH_INDEX, ain, null, null, sc);
    }

    public Script.KernelID getKernelID_forwardDCT() {
        return createKernelID(FORWARD_DCT_FOR_EACH_INDEX, 57, null, null);
    }

    /**
     * @param ain The input image
     */
    public void forEach_forwardDCT(Allocation ain) {
        forEach_forwardDCT(ain, null);
    }

    /**
     * @param ain The input image
     */
    public void forEach_forwardDCT(Allocation ain, Script.LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(f32_3Element)) {
            // This kernel requires three 32-bit floats per cell, so a U8_4 image that is valid for
            // forEach_root throws here.
            throw new RSRuntimeException("Type mismatch with F32_3!");
        }
        forEach(FORWARD_DCT_FOR_EACH_INDEX, ain, null, null, sc);
    }


    /**
     * Invoke slots are numbered from 0 independently of the global and kernel slots above.
     */
    private final static int FLUSH_BUFFER_INDEX = 0;
    public Script.InvokeID getInvokeID_flushBuffer() {
        return createInvokeID(FLUSH_BUFFER_INDEX);
    }
    public void invoke_flushBuffer() {
        invoke(FLUSH_BUFFER_INDEX);
    }

    private final static int INIT_MATRIX_INDEX = 1;
    public Script.InvokeID getInvokeID_initMatrix() {
        return createInvokeID(INIT_MATRIX_INDEX);
    }
    public void invoke_initMatrix(int quality) {
        // Four bytes hold the single int; a fresh packer is built on each call, so concurrent
        // invokes share no buffer.
        FieldPacker initMatrix_fp = new FieldPacker(4);
        initMatrix_fp.addI32(quality);
        invoke(INIT_MATRIX_INDEX, initMatrix_fp);
    }

    private final static int WRITE_HEADERS_INDEX = 2;
    public Script.InvokeID getInvokeID_writeHeaders() {
        return createInvokeID(WRITE_HEADERS_INDEX);
    }
    public void invoke_writeHeaders(long imageWidth, long imageHeight) {
        // The parameters shadow the imageWidth and imageHeight fields and are never stored, so
        // neither the Java copies nor the script globals change. Each long is packed as an
        // unsigned 32-bit value of 4 bytes, 8 bytes in total, so each must lie in 0..4294967295.
        FieldPacker writeHeaders_fp = new FieldPacker(8);
        writeHeaders_fp.addU32(imageWidth);
        writeHeaders_fp.addU32(imageHeight);
        invoke(WRITE_HEADERS_INDEX, writeHeaders_fp);
    }

    private final static int INIT_HUF_INDEX = 3;
    public Script.InvokeID getInvokeID_initHuf() {
        return createInvokeID(INIT_HUF_INDEX);
    }
    public void invoke_initHuf() {
        invoke(INIT_HUF_INDEX);
    }

    private final static int BUFFER_IT_INDEX = 4;
    public Script.InvokeID getInvokeID_bufferIt() {
        return createInvokeID(BUFFER_IT_INDEX);
    }
    public void invoke_bufferIt(int code, int size) {
        // code and size are packed in that order as two signed ints, 8 bytes in total.
        FieldPacker bufferIt_fp = new FieldPacker(8);
        bufferIt_fp.addI32(code);
        bufferIt_fp.addI32(size);
        invoke(BUFFER_IT_INDEX, bufferIt_fp);
    }

    private final static int WRITE_EOI_INDEX = 5;
    public Script.InvokeID getInvokeID_writeEOI() {
        return createInvokeID(WRITE_EOI_INDEX);
    }
    public void invoke_writeEOI() {
        invoke(WRITE_EOI_INDEX);
    }

    private final static int HUFFMAN_ENCODE_INDEX = 6;
    public Script.InvokeID getInvokeID_huffmanEncode() {
        return createInvokeID(HUFFMAN_ENCODE_INDEX);
    }
    public void invoke_huffmanEncode(long w, long h) {
        // As in invoke_writeHeaders, w and h go in as two unsigned 32-bit values and are not
        // cached.
        FieldPacker huffmanEncode_fp = new FieldPacker(8);
        huffmanEncode_fp.addU32(w);
        huffmanEncode_fp.addU32(h);
        invoke(HUFFMAN_ENCODE_INDEX, huffmanEncode_fp);
    }

    private final static int SETUP_INDEX = 7;
    public Script.InvokeID getInvokeID_setup() {
        return createInvokeID(SETUP_INDEX);
    }
    public void invoke_setup(int jpegQuality, int width, int height) {
        // Twelve bytes hold three ints in the order quality, width, height, which must match the
        // script function's parameter order; the Java-side quality, imageWidth and imageHeight
        // copies are left unchanged.
        FieldPacker setup_fp = new FieldPacker(12);
        setup_fp.addI32(jpegQuality);
        setup_fp.addI32(width);
        setup_fp.addI32(height);
        invoke(SETUP_INDEX, setup_fp);
    }

}
