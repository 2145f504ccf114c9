/*
 * Encodes a mutable image with ImageEncoder and decodes the bytes with ImageIO. At quality 100
 * every pixel must match within 4 per channel. Quality 10 must give fewer bytes while the band
 * centres keep their colours.
 */
package it.evdano;

import static it.evdano.Phone.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.ImageEncoder;

public class ImageEncoderTest {

    private static byte[] encode(Image image, int quality) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ImageEncoder(image, quality, out).encode();
        return out.toByteArray();
    }

    @Test
    public void decodesToThePictureAndLowerQualityIsSmaller() throws Exception {
        Phone.startAndAgree();
        // Not a whole number of 8x8 blocks, so the edge blocks are padded.
        Image image = Image.createImage(61, 45);
        Graphics g = image.getGraphics();
        int[] colours = {0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0x000000, 0xFFFFFF};
        // Six 10-pixel bands of pure colours cover columns 0 to 59, so sharp colour edges fall
        // inside blocks.
        for (int i = 0; i < colours.length; i++) {
            g.setColor(colours[i]);
            g.fillRect(i * 10, 0, 10, 45);
        }
        g.setColor(0x808080);
        // The grey band fills the 5 rows of the last, partial block row.
        g.fillRect(0, 40, 61, 5);
        int[] pixels = new int[61 * 45];
        image.getRGB(pixels, 0, 61, 0, 0, 61, 45);

        // Quality 100 makes every quantisation entry 1.
        byte[] best = encode(image, 100);
        BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(best));
        assertEquals(61, decoded.getWidth());
        assertEquals(45, decoded.getHeight());
        for (int y = 0; y < 45; y++) {
            for (int x = 0; x < 61; x++) {
                int expected = pixels[y * 61 + x] & 0xFFFFFF;
                assertTrue(x + "," + y, near(decoded.getRGB(x, y), expected, 4));
            }
        }

        byte[] small = encode(image, 10);
        assertTrue(small.length < best.length);
        decoded = ImageIO.read(new ByteArrayInputStream(small));
        // Column 5 is inside the red band and column 45 inside the black one.
        assertTrue(near(decoded.getRGB(5, 20), 0xFF0000));
        assertTrue(near(decoded.getRGB(45, 20), 0x000000));
    }
}
