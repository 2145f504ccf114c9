/*
 * Sends an MMS from the compose form. With no number it expects an error and no outbox. With a
 * number it expects a success alert, one outbox folder named after the number holding the UTF-8
 * text as id1.txt and the drawing as id0.jpg, and no leftover timer threads.
 */
package it.evdano;

import static it.evdano.Phone.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import unnamed.DrawingCanvas;
import unnamed.MmsComposeForm;

public class MmsTest {

    /**
     * Counts live threads whose names begin with "Timer-", the default names of java.util.Timer
     * threads.
     */
    private static int timerThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            count += thread.getName().startsWith("Timer-") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void sendsTextAndDrawingToTheNumberAndRefusesAnEmptyNumber() throws Exception {
        Phone.startAndAgree();
        File outbox = new File(Phone.home, ".microemulator/mms-outbox");
        Phone.tap(45, 585);
        Phone.drag(100, 200, 250, 200);
        Phone.tap(315, 585);
        Form form = (Form) Phone.waitFor(MmsComposeForm.class);
        ((TextField) form.get(0)).setString("Hello \u00e9\u20ac");

        Phone.command("Send MMS");
        Alert error = (Alert) Phone.waitFor(Alert.class);
        assertEquals("ERROR: Phone number is missing.", error.getString());
        assertFalse(outbox.exists());
        Phone.display().commandAction(Alert.DISMISS_COMMAND, error);
        Phone.waitFor(MmsComposeForm.class);

        ((TextField) form.get(1)).setString("+5550123");
        // Timer threads before the send, to compare with once the progress screen is gone.
        int timers = timerThreads();
        Phone.command("Send MMS");
        assertEquals("MMS Sent", ((Alert) Phone.waitFor(Alert.class)).getString());
        // The progress animation's timer stops with each send, failed or not.
        for (int i = 0; i < 20 && timerThreads() > timers; i++) {
            Thread.sleep(100);
        }
        // The loop above allows up to 20 waits of 100 ms for the timer to end before this check.
        assertEquals(timers, timerThreads());
        File[] sent = outbox.listFiles();
        assertEquals(1, sent.length);
        assertTrue(sent[0].getName().startsWith("+5550123"));
        assertEquals("Hello \u00e9\u20ac", new String(Files.readAllBytes(new File(sent[0], "id1.txt").toPath()), "UTF-8"));
        BufferedImage picture = ImageIO.read(new File(sent[0], "id0.jpg"));
        // The same pixel checks as for the exported file, since the picture is the same drawing.
        assertTrue(near(picture.getRGB(130, 120), 0xFF0000));
        assertTrue(near(picture.getRGB(130, 140), 0xFFFFFF));

        Phone.waitFor(MmsComposeForm.class);
        Phone.command("Back");
        Phone.waitFor(DrawingCanvas.class);
    }
}
