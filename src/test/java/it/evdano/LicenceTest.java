package it.evdano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

import unnamed.LicenseForm;

public class LicenceTest {

    @Test
    public void dragUpScrollsTheTextAndNeverAboveItsTop() throws Exception {
        Phone.start();
        LicenseForm licence = (LicenseForm) Phone.waitFor(LicenseForm.class);
        int[] top = Phone.screen();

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

        Phone.drag(80, 20, 80, 150);
        Phone.drag(80, 20, 80, 150);
        assertArrayEquals(top, Phone.screen());
    }
}
