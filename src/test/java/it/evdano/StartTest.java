package it.evdano;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.DrawingCanvas;
import unnamed.LicenseForm;
import unnamed.SplashCanvas;

public class StartTest {

    @Test
    public void splashThenLicenceOnFirstRunOnlyAndExitQuits() throws Exception {
        Phone.start();
        assertTrue(Phone.waitFor(SplashCanvas.class) != null);
        long shown = System.currentTimeMillis();
        Phone.waitFor(LicenseForm.class);
        // The splash stays up for more than 4 s before the licence.
        assertTrue(System.currentTimeMillis() - shown > 4000);
        Phone.command("I Agree");
        Phone.waitFor(DrawingCanvas.class);

        // The record store is there now: the next start skips the licence.
        Phone.start();
        Phone.waitFor(SplashCanvas.class);
        Phone.waitFor(DrawingCanvas.class);

        // A new phone: the licence again, and Exit quits.
        org.microemu.MIDletBridge.getRecordStoreManager().deleteStores();
        Phone.start();
        Phone.waitFor(LicenseForm.class);
        Phone.command("Exit");
        // Gives Exit time to destroy the MIDlet before running() is checked.
        Thread.sleep(500);
        assertFalse(Phone.running());
    }
}
