/*
 * Starts the phone, agrees, taps at (320, 30) and checks that the credits canvas appears and the
 * MIDlet stops four to six seconds later.
 */
package it.evdano;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.CreditsCanvas;

public class QuitTest {

    @Test
    public void byeShowsCreditsThenDestroysTheMidletAfterFiveSeconds() throws Exception {
        Phone.startAndAgree();
        Phone.tap(320, 30);
        Phone.waitFor(CreditsCanvas.class);
        long shown = System.currentTimeMillis();
        // The 10 s cap makes a MIDlet that never stops fail the asserts rather than hang.
        while (Phone.running() && System.currentTimeMillis() - shown < 10000) {
            Thread.sleep(50);
        }
        long elapsed = System.currentTimeMillis() - shown;
        assertFalse(Phone.running());
        assertTrue("closed after " + elapsed + " ms", elapsed > 4000 && elapsed < 6000);
    }
}
