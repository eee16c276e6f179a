/*
 * Runs the two scripts from the command line. main encodes args[0] to a JPEG in args[1] at quality
 * args[2]. Given args[3], it also builds a 3D LUT from that image and prints the LUT's size and
 * its first and last colours. pixels repacks an image as R, G, B, A bytes, and both scripts take
 * that form as input. encode hands the script its buffers, runs the steps in order and trims the
 * output to the byte count left in info.
 */
package example;

import android.support.v8.renderscript.*;
import ly.img.android.ScriptC_jpeg;
import ly.img.android.ScriptC_translate_3d_lut;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import javax.imageio.ImageIO;

/** Usage: Example in.png out.jpg quality [lut.png] */
public class Example {
    public static void main(String[] args) throws Exception {
        RenderScript rs = RenderScript.create(null);
        byte[] jpg = encode(rs, ImageIO.read(new File(args[0])), Integer.parseInt(args[2]), "ly.img.android example");
        Files.write(new File(args[1]).toPath(), jpg);
        if (args.length > 3) {
            Allocation lut = translate(rs, ImageIO.read(new File(args[3])));
            ByteBuffer cells = ByteBuffer.allocate(lut.getType().getCount() * 4);
            lut.copyTo(cells.array());
            // Each cell holds R, G, B, A bytes and the ByteBuffer reads big-endian, so getInt >>>
            // 8 gives 0xRRGGBB; getZ is n, the LUT's edge length.
            System.out.printf("3D LUT %1$dx%1$dx%1$d, first cell #%2$06x, last cell #%3$06x%n",
                    lut.getType().getZ(), cells.getInt(0) >>> 8, cells.getInt(cells.capacity() - 4) >>> 8);
        }
    }

    static Allocation pixels(RenderScript rs, BufferedImage image) {
        int w = image.getWidth(), h = image.getHeight();
        ByteBuffer rgba = ByteBuffer.allocate(w * h * 4);
        // Rotating ARGB left by 8 and writing it big-endian gives R, G, B, A bytes: 0xFF102030
        // becomes 10 20 30 FF.
        for (int argb : image.getRGB(0, 0, w, h, null, 0, w)) rgba.putInt(argb << 8 | argb >>> 24);
        Allocation a = Allocation.createTyped(rs, Type.createXY(rs, Element.U8_4(rs), w, h));
        a.copyFrom(rgba.array());
        return a;
    }

    public static byte[] encode(RenderScript rs, BufferedImage image, int quality, String comment) {
        int w = image.getWidth(), h = image.getHeight();
        byte[] text = comment.getBytes(), bytes = new byte[w * h * 8 + 1024 + text.length];
        Allocation info = Allocation.createSized(rs, Element.I32(rs), 1);
        Allocation out = Allocation.createSized(rs, Element.U8(rs), bytes.length);
        Allocation yuv = Allocation.createTyped(rs, Type.createXY(rs, Element.F32_3(rs), w, h));
        Allocation commentText = Allocation.createSized(rs, Element.U8(rs), text.length);
        commentText.copyFrom(text);

        ScriptC_jpeg jpeg = new ScriptC_jpeg(rs);
        jpeg.set_rsAllocationInfoStore(info);
        jpeg.set_rsAllocationWriteBuffer(out);
        jpeg.set_rsAllocationYUV(yuv);
        // Q is rounded up to whole 8x8 blocks, e.g. 24x16 for a 21x13 image, because the block
        // transform fills full blocks even at the image edge.
        jpeg.set_rsAllocationQ(Allocation.createTyped(rs, Type.createXY(rs, Element.F32_3(rs), (w + 7) / 8 * 8, (h + 7) / 8 * 8)));
        jpeg.bind_ENCODER_COMMENT(commentText);
        jpeg.invoke_setup(quality, w, h);
        jpeg.forEach_root(pixels(rs, image));
        jpeg.forEach_forwardDCT(yuv);
        jpeg.invoke_huffmanEncode(w, h);
        jpeg.invoke_writeEOI();

        int[] written = new int[1];
        info.copyTo(written);
        out.copyTo(bytes);
        return Arrays.copyOf(bytes, written[0]);
    }

    public static Allocation translate(RenderScript rs, BufferedImage lutImage) {
        // n is the cube root of the pixel count, rounded: a 512x512 image has 262144 = 64^3
        // pixels, so n = 64.
        int w = lutImage.getWidth(), h = lutImage.getHeight(), n = (int) Math.round(Math.cbrt((double) w * h));
        Allocation lut = Allocation.createTyped(rs, Type.createXYZ(rs, Element.U8_4(rs), n, n, n));
        ScriptC_translate_3d_lut translate = new ScriptC_translate_3d_lut(rs);
        translate.set_rsAllocationIn(pixels(rs, lutImage));
        translate.set_rsAllocationOut(lut);
        translate.set_w(w);
        translate.set_h(h);
        translate.forEach_root(lut);
        return lut;
    }
}
