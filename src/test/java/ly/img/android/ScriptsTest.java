/*
 * Checks the scripts through Example. The jpeg root kernel refuses a pixel allocation of the wrong
 * element. Encoding a 21x13 image keeps its size, its comment and its colours within 12 per
 * channel, and gets smaller at lower quality. Translation puts each LUT pixel in its cell.
 */
package ly.img.android;

import static org.junit.Assert.*;

import android.support.v8.renderscript.*;
import example.Example;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import javax.imageio.ImageIO;
import org.junit.Test;

public class ScriptsTest {
    private final RenderScript rs = RenderScript.create(null);

    @Test
    public void jpegRootRejectsAnImageThatIsNotU8_4() {
        Allocation yuv = Allocation.createSized(rs, Element.F32_3(rs), 1);
        RSRuntimeException e = assertThrows(RSRuntimeException.class, () -> new ScriptC_jpeg(rs).forEach_root(yuv));
        assertEquals("Type mismatch with U8_4!", e.getMessage());
    }

    @Test
    public void encodesToAJpegOfTheSameSizeAndColoursWithTheCommentSmallerAtALowerQuality() throws Exception {
        BufferedImage image = new BufferedImage(21, 13, BufferedImage.TYPE_INT_RGB);
        // Red rises 12 per column to 240, green 19 per row to 228, and blue falls 5 per column
        // from 200; 21x13 leaves partial edge blocks.
        for (int i = 0; i < 21 * 13; i++) image.setRGB(i % 21, i / 21, (i % 21 * 12) << 16 | (i / 21 * 19) << 8 | 200 - i % 21 * 5);
        byte[] jpg = Example.encode(rs, image, 90, "test comment");
        assertTrue(Example.encode(rs, image, 30, "test comment").length < jpg.length);

        assertTrue(new String(jpg, "ISO-8859-1").contains("test comment"));
        BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(jpg));
        assertEquals(21, decoded.getWidth());
        assertEquals(13, decoded.getHeight());
        for (int i = 0; i < 21 * 13 * 3; i++) {
            // i walks the pixels in row-major order, three channels each: shift 0, 8 and 16 pick
            // blue, green and red, and a row holds 63 = 21 * 3 values.
            int shift = i % 3 * 8, x = i / 3 % 21, y = i / 63;
            assertEquals(image.getRGB(x, y) >> shift & 0xFF, decoded.getRGB(x, y) >> shift & 0xFF, 12);
        }
    }

    @Test
    public void translatesEachPixelOfTheLutImageIntoItsCell() {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64; i++) image.setRGB(i % 8, i / 8, i * 0x030507);
        ByteBuffer cells = ByteBuffer.allocate(64 * 4);
        Example.translate(rs, image).copyTo(cells.array());
        // n = 4: two tiles to a row; tile b holds blue b
        for (int cell = 0; cell < 64; cell++) {
            int r = cell % 4, g = cell / 4 % 4, b = cell / 16;
            // Tile b starts at column b % 2 * 4 and row b / 2 * 4; cells hold R, G, B, A bytes, so
            // the big-endian getInt >>> 8 gives the pixel's RGB.
            assertEquals(image.getRGB(b % 2 * 4 + r, b / 2 * 4 + g) & 0xFFFFFF, cells.getInt(cell * 4) >>> 8);
        }
    }
}
