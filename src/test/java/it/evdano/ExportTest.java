/*
 * Drives the export form end to end. It saves a red stroke under a new name and decodes the JPEG
 * from the phone's file system. It then tries a missing folder, expects an error alert and no
 * folder, and goes back to the canvas.
 */
package it.evdano;

import static it.evdano.Phone.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import unnamed.DrawingCanvas;
import unnamed.ExportForm;
import unnamed.InputForm;

public class ExportTest {

    /**
     * Edits one export field through its InputForm and waits until the export form is shown again
     * with the new value.
     */
    private static void edit(String command, String value) throws Exception {
        Phone.command(command);
        Form input = (Form) Phone.waitFor(InputForm.class);
        ((TextField) input.get(0)).setString(value);
        Phone.command("OK");
        Phone.waitFor(ExportForm.class);
    }

    @Test
    public void savesTheDrawingAsJpegAndReportsAMissingFolder() throws Exception {
        Phone.startAndAgree();
        Phone.tap(45, 585);
        Phone.drag(100, 200, 250, 200);
        Phone.tap(40, 40);
        Phone.waitFor(ExportForm.class);

        edit("File name", "stroke");
        Phone.command("Save");
        Alert info = (Alert) Phone.waitFor(Alert.class);
        assertEquals(AlertType.INFO, info.getType());
        // The default folder is the first root, c/, and the extension is jpg.
        BufferedImage saved = ImageIO.read(new File(Phone.files(), "c/stroke.jpg"));
        assertEquals(280, saved.getWidth());
        assertEquals(440, saved.getHeight());
        // Saved pixel (130, 120) is screen (170, 200), on the red stroke, because the 280x440
        // drawing starts at screen (40, 80).
        assertTrue(near(saved.getRGB(130, 120), 0xFF0000));
        assertTrue(near(saved.getRGB(130, 140), 0xFFFFFF));

        Phone.waitFor(ExportForm.class);
        edit("Folder", "file:///c/missing/");
        Phone.command("Save");
        Alert error = (Alert) Phone.waitFor(Alert.class);
        assertEquals(AlertType.ERROR, error.getType());
        assertFalse(new File(Phone.files(), "c/missing").exists());

        Phone.display().commandAction(Alert.DISMISS_COMMAND, error);
        Phone.waitFor(ExportForm.class);
        Phone.command("Back");
        Phone.waitFor(DrawingCanvas.class);
    }
}
