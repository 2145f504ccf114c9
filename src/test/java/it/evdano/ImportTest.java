/*
 * Runs the import browser over a prepared folder. It navigates from the roots into c/pics, checks
 * that only images are listed, opens a PNG and checks it is drawn centred on the canvas, then
 * walks back up with "..". Finally it opens an empty PNG and expects an error alert, after which
 * Cancel leaves the earlier picture in place.
 */
package it.evdano;

import static it.evdano.Phone.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.List;

import org.junit.Test;

import unnamed.DrawingCanvas;
import unnamed.ImportForm;

public class ImportTest {

    private static String[] entries(List list) {
        String[] entries = new String[list.size()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = list.getString(i);
        }
        return entries;
    }

    /**
     * Selects the entry by its text and chooses Open; the assertion message lists what the browser
     * shows.
     */
    private static void open(List list, String entry) {
        java.util.List names = java.util.Arrays.asList(entries(list));
        assertTrue(entry + " in " + names, names.contains(entry));
        list.setSelectedIndex(names.indexOf(entry), true);
        Phone.command("Open");
    }

    @Test
    public void browsesFoldersListsImagesAndPutsTheChosenOneOnTheCanvas() throws Exception {
        Phone.startAndAgree();
        File pics = new File(Phone.files(), "c/pics");
        pics.mkdirs();
        BufferedImage blue = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 100 * 100; i++) {
            blue.setRGB(i % 100, i / 100, 0x0000FF);
        }
        ImageIO.write(blue, "png", new File(pics, "blue.png"));
        ImageIO.write(blue, "jpg", new File(pics, "photo.jpg"));
        // An empty text file, which must not appear in the listing.
        new FileOutputStream(new File(pics, "notes.txt")).close();

        Phone.tap(124, 52);
        List list = (List) Phone.waitFor(ImportForm.class);
        Phone.waitForTitle("[Roots]");
        open(list, "c/");
        Phone.waitForTitle("[file:///c/]");
        open(list, "pics/");
        Phone.waitForTitle("[file:///c/pics/]");
        // The listing starts with ".." and leaves out notes.txt.
        assertEquals("[.., photo.jpg, blue.png]", java.util.Arrays.toString(entries(list)));

        open(list, "blue.png");
        Phone.waitFor(DrawingCanvas.class);
        // 100x100, centred in the drawing at (40, 80) to (320, 520)
        assertTrue(near(Phone.pixel(180, 300), 0x0000FF));
        // The image spans screen x 130 to 229 and y 250 to 349, so (131, 251) is inside and (128,
        // 248) just outside, on white.
        assertTrue(near(Phone.pixel(131, 251), 0x0000FF));
        assertEquals(0xFFFFFF, Phone.pixel(128, 248));

        // Import opens again in the folder where it was last left.
        Phone.tap(124, 52);
        Phone.waitForTitle("[file:///c/pics/]");
        open(list, "..");
        Phone.waitForTitle("[file:///c/]");
        open(list, "..");
        Phone.waitForTitle("[Roots]");

        // A zero-length file with an image name, which cannot be decoded.
        new FileOutputStream(new File(pics, "broken.png")).close();
        open(list, "c/");
        Phone.waitForTitle("[file:///c/]");
        open(list, "pics/");
        Phone.waitForTitle("[file:///c/pics/]");
        open(list, "broken.png");
        Alert error = (Alert) Phone.waitFor(Alert.class);
        assertEquals(AlertType.ERROR, error.getType());
        Phone.display().commandAction(Alert.DISMISS_COMMAND, error);
        Phone.waitFor(ImportForm.class);
        Phone.command("Cancel");
        Phone.waitFor(DrawingCanvas.class);
        assertTrue(near(Phone.pixel(180, 300), 0x0000FF));
    }
}
