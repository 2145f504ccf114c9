/*
 * Checks scrolling of the licence screen by drags. Dragging down at the top changes nothing,
 * dragging up by 50 pixels shifts the text by exactly 50 rows, and dragging down again stops at
 * the top. On a narrower 100-pixel screen it checks that the text still reaches near the bottom.
 */
package it.evdano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

import unnamed.LicenseForm;
import unnamed.SplashCanvas;

public class LicenceTest {

    @Test
    public void dragUpScrollsTheTextAndNeverAboveItsTop() throws Exception {
        Phone.start();
        LicenseForm licence = (LicenseForm) Phone.waitFor(LicenseForm.class);
        int[] top = Phone.screen();

        // Dragging down while already at the top must leave the screen as it was.
        Phone.drag(80, 100, 80, 150);
        assertArrayEquals(top, Phone.screen());

        Phone.drag(80, 150, 80, 100);
        int[] scrolled = Phone.screen();
        assertFalse(Arrays.equals(top, scrolled));
        // Text that stood 50 pixels lower now stands here.
        int width = licence.getWidth();
        for (int y = 30; y < licence.getHeight() - 80; y++) {
            assertEquals("row " + y, Arrays.toString(Arrays.copyOfRange(top, (y + 50) * 360, (y + 50) * 360 + width)),
                Arrays.toString(Arrays.copyOfRange(scrolled, y * 360, y * 360 + width)));
        }

        // Two 130-pixel drags down, more than the 50 scrolled, must stop at the top.
        Phone.drag(80, 20, 80, 150);
        Phone.drag(80, 20, 80, 150);
        assertArrayEquals(top, Phone.screen());

        // A new phone with a narrower screen: a word wider than a line, right after a line break,
        // is cut, and the text goes on down to the bottom of the screen.
        ((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayPaintable(new Rectangle(0, 22, 100, 176));
        // Record stores are cleared before the restart, and the splash and licence are then
        // expected again.
        MIDletBridge.getRecordStoreManager().deleteStores();
        Phone.start();
        Phone.waitFor(SplashCanvas.class);
        licence = (LicenseForm) Phone.waitFor(LicenseForm.class);
        assertEquals(100, licence.getWidth());
        int[] narrow = Phone.screen();
        int lowestText = 0;
        for (int i = 0; i < licence.getHeight() * 360; i++) {
            // Keeps the last row with a white pixel in the 100 visible columns; screen rows are
            // 360 pixels wide.
            lowestText = narrow[i] == 0xFFFFFF && i % 360 < 100 ? i / 360 : lowestText;
        }
        assertTrue("text ends at row " + lowestText, lowestText > licence.getHeight() - 40);
    }
}
