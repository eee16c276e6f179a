package ly.img.android;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Script;

import java.nio.ByteBuffer;

/** The translate_3d_lut script: turns a LUT image into a 3D LUT allocation. */
public class translate_3d_lutBitCode implements Script.Code {
    public static String getBitCode32() {
        return translate_3d_lutBitCode.class.getName();
    }

    public static String getBitCode64() {
        return getBitCode32();
    }

    private Allocation rsAllocationIn;
    private Allocation rsAllocationOut;
    private int w = 512;
    private int h = 512;

    @Override
    public void set(int slot, Object value) {
        switch (slot) {
            case 0 -> rsAllocationIn = (Allocation) value;
            case 1 -> rsAllocationOut = (Allocation) value;
            // w and h arrive as packed buffers, and the first int is the value.
            case 2 -> w = ((ByteBuffer) value).getInt(0);
            case 3 -> h = ((ByteBuffer) value).getInt(0);
        }
    }

    /** root: tile b of the image's n tiles, w / n to a row, holds blue b, red along x and green along y. */
    @Override
    public void kernel(int slot, Allocation ain, Allocation aout, int r, int g, int b) {
        int n = aout.getType().getX(), tiles = w / n;
        // For 512x512 and n = 64 there are 8 tiles to a row, so cell (1, 2, 9) reads pixel 66 *
        // 512 + 65.
        int pixel = (b / tiles * n + g) * w + b % tiles * n + r;
        // Copies all four bytes, alpha included.
        aout.getByteBuffer().putInt(((b * n + g) * n + r) * 4, rsAllocationIn.getByteBuffer().getInt(pixel * 4));
    }
}
