/*
 * Checks drawing through taps and drags on the emulated phone. A chosen palette colour paints
 * strokes, the eraser restores white, strokes stay inside the drawing area, and clear whitens the
 * canvas.
 */
package it.evdano;

import static it.evdano.Phone.near;
import static it.evdano.Phone.pixel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DrawTest {

    @Test
    public void paletteColourDrawsEraserAndClearWhiten() throws Exception {
        Phone.startAndAgree();
        assertEquals(0xFFFFFF, pixel(150, 200));

        Phone.tap(45, 585); // red
        Phone.drag(100, 200, 250, 200);
        assertTrue(near(pixel(150, 200), 0xFF0000));
        assertTrue(near(pixel(30, 540), 0xFF0000)); // the swatch shows the colour
        Phone.tap(105, 585); // green
        Phone.drag(100, 300, 250, 300);
        assertTrue(near(pixel(150, 300), 0x00FF00));

        Phone.tap(255, 555); // eraser
        Phone.drag(140, 190, 160, 210);
        assertEquals(0xFFFFFF, pixel(150, 200));
        // The small eraser drag leaves the red stroke further along untouched.
        assertTrue(near(pixel(220, 200), 0xFF0000));

        // A stroke that leaves the drawing area does not draw outside it.
        Phone.tap(45, 585);
        Phone.drag(100, 400, 340, 400);
        assertTrue(near(pixel(300, 400), 0xFF0000));
        // x 330 lies past the drawing area's right edge at 320, where the screen stays grey.
        assertTrue(near(pixel(330, 400), 0xDDDDDD));

        Phone.tap(205, 30); // clear
        assertEquals(0xFFFFFF, pixel(220, 200));
        assertEquals(0xFFFFFF, pixel(150, 300));
    }
}
