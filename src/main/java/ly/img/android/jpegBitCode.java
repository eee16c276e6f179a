/*
 * A baseline JPEG encoder driven by slot: set stores globals, kernel runs the per-pixel colour
 * conversion or the per-block transform, and invoke runs the other steps. setup must come first,
 * because it fixes the image size, builds the quantization and Huffman tables, zeroes the byte
 * counter and writes the headers. After it, colour conversion fills YUV, the block transform fills
 * Q, huffmanEncode codes Q and an invoke writes EOI. Every byte goes through writeBytes, which
 * appends at the counter kept in the info allocation.
 */
package ly.img.android;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Script;

import java.nio.ByteBuffer;

/** The jpeg script: a baseline JPEG encoder, 3 components, no subsampling. */
public class jpegBitCode implements Script.Code {
    public static String getBitCode32() {
        return jpegBitCode.class.getName();
    }

    public static String getBitCode64() {
        return getBitCode32();
    }

    // JPEG Annex K's tables; the chrominance table's last 32 are all 99
    private static final int[] LUMINANCE = {
            16, 11, 10, 16, 24, 40, 51, 61, 12, 12, 14, 19, 26, 58, 60, 55,
            14, 13, 16, 24, 40, 57, 69, 56, 14, 17, 22, 29, 51, 87, 80, 62,
            18, 22, 37, 56, 68, 109, 103, 77, 24, 35, 55, 64, 81, 104, 113, 92,
            49, 64, 78, 87, 103, 121, 120, 101, 72, 92, 95, 98, 112, 100, 103, 99};
    private static final int[] CHROMINANCE = {
            17, 18, 24, 47, 99, 99, 99, 99, 18, 21, 26, 66, 99, 99, 99, 99,
            24, 26, 56, 99, 99, 99, 99, 99, 47, 66, 99, 99, 99, 99, 99, 99};
    private static final int[] DC_BITS = {0, 1, 5, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0};
    private static final int[] DC_VALUES = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
    /**
     * Counts of AC codes for each length from 1 to 16; they add up to 162, the length of
     * AC_VALUES, and the first 15 counts add up to 37.
     */
    private static final int[] AC_BITS = {0, 2, 1, 3, 3, 2, 4, 3, 5, 5, 4, 4, 0, 0, 1, 125};
    private static final int[] AC_VALUES = new int[162];
    // natural index by zig-zag position; DCT basis by u * 8 + i
    private static final int[] ZIGZAG = new int[64];
    private static final double[] COS = new double[64];

    static {
        // AC values of codes under 16 bits; the others follow in order
        String shortValues = "01020300041105122131410613516107227114328191a1082342b1c11552d1f02433627282";
        boolean[] listed = new boolean[256];
        int k = 0;
        for (; k < 37; k++) listed[AC_VALUES[k] = Integer.parseInt(shortValues.substring(2 * k, 2 * k + 2), 16)] = true;
        // Adds, in ascending order, each unlisted symbol whose low nibble is 1 to 10; k must reach
        // 162 for every AC_VALUES entry to be filled.
        for (int symbol = 1; symbol < 256; symbol++)
            if (!listed[symbol] && symbol % 16 > 0 && symbol % 16 <= 10) AC_VALUES[k++] = symbol;
        k = 0;
        // Walks the 15 anti-diagonals, even ones from bottom-left up and odd ones down, skipping
        // cells past row or column 7: s = 1 gives 1 then 8, and s = 2 gives 16, 9, 2.
        for (int s = 0; s < 15; s++)
            for (int i = 0; i <= s; i++) {
                int row = s % 2 == 0 ? s - i : i;
                if (row < 8 && s - row < 8) ZIGZAG[k++] = row * 8 + s - row;
            }
        // Orthonormal DCT scale: COS[0..7] are all sqrt(1/8), about 0.354, and COS[8] = cos(pi/16)
        // / 2, about 0.490.
        for (int i = 0; i < 64; i++) COS[i] = Math.cos((2 * (i % 8) + 1) * (i / 8) * Math.PI / 16) * (i < 8 ? Math.sqrt(0.125) : 0.5);
    }

    private int quality = 80;
    private int imageHeight;
    private int imageWidth;
    private Allocation rsAllocationInfoStore;
    private Allocation ENCODER_COMMENT;
    private Allocation rsAllocationWriteBuffer;
    private Allocation rsAllocationYUV;
    private Allocation rsAllocationQ;

    private final int[][] quantTables = new int[2][64];
    // length << 16 | code by symbol, for all three components
    private final int[] dcCodes = new int[12];
    private final int[] acCodes = new int[256];
    private int bitBuffer;
    private int bitCount;

    @Override
    public void set(int slot, Object value) {
        switch (slot) {
            case 0 -> quality = (Integer) value;
            case 1 -> imageHeight = (Integer) value;
            case 2 -> imageWidth = (Integer) value;
            case 3 -> rsAllocationInfoStore = (Allocation) value;
            case 4 -> ENCODER_COMMENT = (Allocation) value;
            case 5 -> rsAllocationWriteBuffer = (Allocation) value;
            case 6 -> rsAllocationYUV = (Allocation) value;
            case 7 -> rsAllocationQ = (Allocation) value;
        }
    }

    @Override
    public void kernel(int slot, Allocation ain, Allocation aout, int x, int y, int z) {
        // The block step runs only where x and y are multiples of 8, so a 21x13 allocation yields
        // 6 blocks, partial edge ones included; both steps need imageWidth from setup.
        if (slot == 0) root(ain.getByteBuffer(), y * imageWidth + x);
        else if (x % 8 == 0 && y % 8 == 0) forwardDCT(x, y);
    }

    @Override
    public void invoke(int slot, ByteBuffer args) {
        switch (slot) {
            case 0 -> flushBuffer();
            case 1 -> initMatrix(args.getInt(0));
            case 2 -> writeHeaders(args.getInt(0), args.getInt(4));
            case 3 -> initHuf();
            case 4 -> bufferIt(args.getInt(0), args.getInt(4));
            case 5 -> writeBytes(0xFF, 0xD9);
            case 6 -> huffmanEncode(args.getInt(0), args.getInt(4));
            case 7 -> setup(args.getInt(0), args.getInt(4), args.getInt(8));
        }
    }

    private void root(ByteBuffer image, int cell) {
        float r = image.get(cell * 4) & 0xFF, g = image.get(cell * 4 + 1) & 0xFF, b = image.get(cell * 4 + 2) & 0xFF;
        ByteBuffer yuv = rsAllocationYUV.getByteBuffer();
        // JFIF full-range YCbCr at 16 bytes per cell, with the fourth float unused: white (255,
        // 255, 255) gives Y = 255 and Cb = Cr = 128.
        yuv.putFloat(cell * 16, 0.299f * r + 0.587f * g + 0.114f * b);
        yuv.putFloat(cell * 16 + 4, -0.168736f * r - 0.331264f * g + 0.5f * b + 128);
        yuv.putFloat(cell * 16 + 8, 0.5f * r - 0.418688f * g - 0.081312f * b + 128);
    }

    /** The 8x8 block at (bx, by), edges repeated: level shift, DCT, quantization. */
    private void forwardDCT(int bx, int by) {
        ByteBuffer yuv = rsAllocationYUV.getByteBuffer();
        float[] block = new float[64];
        for (int c = 0; c < 3; c++) {
            for (int i = 0; i < 64; i++) {
                // Coordinates past the image repeat its last row or column: in a 21-wide image,
                // the block at x = 16 reads column 20 for columns 21 to 23.
                int x = Math.min(bx + i % 8, imageWidth - 1), y = Math.min(by + i / 8, imageHeight - 1);
                block[i] = yuv.getFloat((y * imageWidth + x) * 16 + c * 4) - 128;
            }
            for (int v = 0; v < 8; v++)
                for (int u = 0; u < 8; u++) {
                    double sum = 0;
                    // A flat block of 200 shifts to 72, so the DC sum is 72 * 64 / 8 = 576, which
                    // quality 50's luminance divisor 16 quantizes to 36.
                    for (int i = 0; i < 64; i++) sum += block[i] * COS[u * 8 + i % 8] * COS[v * 8 + i / 8];
                    rsAllocationQ.getByteBuffer().putFloat(qCell(bx + u, by + v, c), Math.round(sum / quantTables[c == 0 ? 0 : 1][v * 8 + u]));
                }
        }
    }

    private int qCell(int x, int y, int c) {
        return (y * rsAllocationQ.getType().getX() + x) * 16 + c * 4;
    }

    // scaled as IJG does
    private void initMatrix(int quality) {
        quality = Math.min(Math.max(quality, 1), 100);
        // Quality 90 gives scale 20, so luminance 16 becomes (320 + 50) / 100 = 3; quality 30
        // gives scale 166 and 27; quality 100 gives 0, which the clamp raises to 1.
        int scale = quality < 50 ? 5000 / quality : 200 - 2 * quality;
        for (int i = 0; i < 128; i++) {
            int base = i < 64 ? LUMINANCE[i] : i < 96 ? CHROMINANCE[i - 64] : 99;
            quantTables[i / 64][i % 64] = Math.min(Math.max((base * scale + 50) / 100, 1), 255);
        }
    }

    private void initHuf() {
        huffmanCodes(DC_BITS, DC_VALUES, dcCodes);
        huffmanCodes(AC_BITS, AC_VALUES, acCodes);
    }

    // Annex C: the codes of a table's bits and values
    private static void huffmanCodes(int[] bits, int[] values, int[] codes) {
        int code = 0, k = 0;
        // Canonical codes: each length's codes count up, and the next length starts from the
        // doubled code. In the DC table, value 0 gets 00, values 1 to 5 get 010 to 110 and value 6
        // gets 1110.
        for (int length = 1; length <= 16; length++, code <<= 1)
            for (int i = 0; i < bits[length - 1]; i++) codes[values[k++]] = length << 16 | code++;
    }

    private void writeHeaders(int width, int height) {
        writeBytes(0xFF, 0xD8, 0xFF, 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, 1, 1, 0, 0, 1, 0, 1, 0, 0);
        if (ENCODER_COMMENT != null) {
            int length = ENCODER_COMMENT.getType().getX();
            writeBytes(0xFF, 0xFE, (length + 2) >> 8, (length + 2) & 0xFF);
            for (int i = 0; i < length; i++) writeBytes(ENCODER_COMMENT.getByteBuffer().get(i));
        }
        writeBytes(0xFF, 0xDB, 0, 132);
        for (int i = 0; i < 128; i++) {
            if (i % 64 == 0) writeBytes(i / 64);
            writeBytes(quantTables[i / 64][ZIGZAG[i % 64]]);
        }
        // SOF0 with length 17: 8-bit samples, height then width, and components 1, 2 and 3 all at
        // 1x1 sampling; Y uses quantization table 0, Cb and Cr use table 1.
        writeBytes(0xFF, 0xC0, 0, 17, 8, height >> 8, height & 0xFF, width >> 8, width & 0xFF, 3, 1, 0x11, 0, 2, 0x11, 1, 3, 0x11, 1);
        // 210 = 2 + (1 + 16 + 12) + (1 + 16 + 162): one DC table (0x00) and one AC table (0x10),
        // which all three components share.
        writeBytes(0xFF, 0xC4, 0, 210, 0x00);
        writeBytes(DC_BITS);
        writeBytes(DC_VALUES);
        writeBytes(0x10);
        writeBytes(AC_BITS);
        writeBytes(AC_VALUES);
        writeBytes(0xFF, 0xDA, 0, 12, 3, 1, 0, 2, 0, 3, 0, 0, 63, 0);
    }

    /** Adds size bits of code, a 0x00 stuffed after each 0xFF byte. */
    private void bufferIt(int code, int size) {
        // The mask keeps only the low size bits, so a negative value from encode adds just those
        // bits, and size 0 adds nothing.
        bitBuffer = bitBuffer << size | code & ((1 << size) - 1);
        for (bitCount += size; bitCount >= 8; bitCount -= 8) {
            // Emits the top 8 pending bits: with 5 bits pending and 6 added, 11 are pending, so
            // one byte goes out and 3 bits stay.
            int c = bitBuffer >> (bitCount - 8) & 0xFF;
            writeBytes(c);
            if (c == 0xFF) writeBytes(0);
        }
        bitBuffer &= (1 << bitCount) - 1;
    }

    private void flushBuffer() {
        // Pads the partial byte with 1 bits: with 3 bits pending, one byte goes out and the 2
        // leftover ones are dropped; with none pending, nothing is written.
        bufferIt(0x7F, 7);
        bitBuffer = bitCount = 0;
    }

    private void huffmanEncode(int width, int height) {
        int[] lastDC = new int[3];
        // Blocks go in raster order, with Y, Cb and Cr interleaved per block to match the 1x1
        // sampling in SOF and SOS; DC prediction starts at 0 for each component.
        for (int by = 0; by < height; by += 8)
            for (int bx = 0; bx < width; bx += 8)
                for (int c = 0; c < 3; c++) {
                    int run = 0;
                    for (int k = 0; k < 64; k++) {
                        int v = (int) rsAllocationQ.getByteBuffer().getFloat(qCell(bx + ZIGZAG[k] % 8, by + ZIGZAG[k] / 8, c));
                        if (k == 0) {
                            encode(dcCodes, 0, v - lastDC[c]);
                            lastDC[c] = v;
                        } else if (v == 0) {
                            run++;
                        } else {
                            // A run over 15 does not fit the symbol's 4 run bits, so each 16 zeros
                            // go out first as the ZRL symbol 0xF0.
                            for (; run > 15; run -= 16) encode(acCodes, 0xF0, 0);
                            encode(acCodes, run << 4, v);
                            run = 0;
                        }
                    }
                    // EOB is sent only when trailing zeros remain, so a block whose coefficient 63
                    // is non-zero ends without one.
                    if (run > 0) encode(acCodes, 0, 0);
                }
        flushBuffer();
    }

    /** The code of symbol (run << 4 | the value's size), then the value's bits, one less if negative. */
    private void encode(int[] codes, int run, int value) {
        // size is the bit length of |value|, so 5 gives 3; for DC, run is 0, so the table index is
        // just size.
        int size = 32 - Integer.numberOfLeadingZeros(Math.abs(value)), code = codes[run | size];
        bufferIt(code, code >> 16);
        // A negative value is sent as value - 1 in size bits: -3 has size 2 and sends 00, while +3
        // sends 11.
        bufferIt(value < 0 ? value - 1 : value, size);
    }

    private void setup(int jpegQuality, int width, int height) {
        quality = jpegQuality;
        imageWidth = width;
        imageHeight = height;
        // Tables come before the headers, which write the quantization tables, and the counter is
        // zeroed so output starts at byte 0.
        initMatrix(quality);
        initHuf();
        rsAllocationInfoStore.getByteBuffer().putInt(0, 0);
        writeHeaders(width, height);
    }

    // cell 0 of the info store counts the bytes written
    private void writeBytes(int... bytes) {
        ByteBuffer info = rsAllocationInfoStore.getByteBuffer();
        for (int b : bytes) {
            rsAllocationWriteBuffer.getByteBuffer().put(info.getInt(0), (byte) b);
            info.putInt(0, info.getInt(0) + 1);
        }
    }
}
