package it.evdano;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.CommonInterface;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import unnamed.DrawingCanvas;
import unnamed.LicenseForm;

/** Runs the real MIDlet in MicroEmulator's headless mode and touches it as a user does. */
final class Phone {

    /** The phone's home: its file system (roots c/ and e/), record stores and MMS outbox. */
    static File home;

    /**
     * Lies under home because start() points user.home at it before the emulator boots.
     */
    static File files() {
        return new File(home, ".microemulator/filesystem");
    }

    /**
     * The first call boots the emulator once for the whole JVM. Later calls relaunch the MIDlet in
     * it, so files and record stores carry over.
     */
    static void start() throws Exception {
        if (home == null) {
            home = Files.createTempDirectory(new File("target").toPath(), "phone").toFile().getAbsoluteFile();
            // Set before Headless.main so everything the phone writes lands in the temporary
            // folder.
            System.setProperty("user.home", home.getPath());
            new File(files(), "c").mkdirs();
            new File(files(), "e").mkdirs();
            // The 360 by 640 screen must match the sizes used in screen() and pixel().
            Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "360", "640",
                "--impl", "org.microemu.cldc.file.FilteringFileSystem", "it.evdano.ScratchMMS"});
        } else {
            // What the launcher's Start does.
            ((CommonInterface) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
    }

    /** Starts the MIDlet and agrees to the licence on the first run. */
    static DrawingCanvas startAndAgree() throws Exception {
        // Throws after 20 s if the licence form never shows, as on a start after the licence was
        // agreed.
        start();
        waitFor(LicenseForm.class);
        command("I Agree");
        return (DrawingCanvas) waitFor(DrawingCanvas.class);
    }

    static boolean running() {
        return MIDletBridge.getCurrentMIDlet() instanceof ScratchMMS;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        // Null while no MIDlet runs, so waitFor keeps polling through a restart instead of
        // failing.
        return running() ? display().getCurrent() : null;
    }

    static Displayable waitFor(Class type) throws InterruptedException {
        // Polls every 50 ms for up to 20 s.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            Displayable d = current();
            if (type.isInstance(d)) {
                return d;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown; showing " + current());
    }

    static void waitForTitle(String title) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (current() != null && title.equals(current().getTitle())) {
                return;
            }
        }
        throw new AssertionError("title " + title + " not shown; showing " + current().getTitle());
    }

    /** Chooses the command with that label on the current screen, as a soft key does. */
    static void command(String label) {
        // Only the current screen's commands are searched; the first exact label match wins.
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            if (c.getLabel().equals(label)) {
                display().commandAction(c, current());
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + current());
    }

    static void tap(int x, int y) throws InterruptedException {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        // Gives the MIDlet time to handle the tap before the test looks at the screen.
        Thread.sleep(300);
    }

    static void drag(int x0, int y0, int x1, int y1) throws InterruptedException {
        display().pointerPressed(x0, y0);
        for (int i = 1; i <= 10; i++) {
            // Paced like a finger: the emulator merges queued drags into the first one.
            Thread.sleep(30);
            // Ten evenly spaced points ending exactly on (x1, y1); with integer division, x0 0 and
            // x1 25 give 2, 5, 7, 10 and so on.
            display().pointerDragged(x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        display().pointerReleased(x1, y1);
        Thread.sleep(300);
    }

    /** What the current screen shows, as 0xRRGGBB pixels, 360 a row. */
    static int[] screen() {
        Image image = Image.createImage(360, 640);
        display().paint(image.getGraphics());
        int[] rgb = new int[360 * 640];
        image.getRGB(rgb, 0, 360, 0, 0, 360, 640);
        for (int i = 0; i < rgb.length; i++) {
            // Drops the alpha byte so pixels compare with 0xRRGGBB constants.
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    static int pixel(int x, int y) {
        // Repaints the whole screen on every call, so read screen() once when checking many
        // pixels.
        return screen()[y * 360 + x];
    }

    static boolean near(int rgb, int expected) {
        return near(rgb, expected, 40);
    }

    /** True when the colour is within the tolerance of the expected one in each channel. */
    static boolean near(int rgb, int expected, int tolerance) {
        // Shifts 0, 8 and 16 check blue, green and red: 0x808080 against 0x80AA80 fails at
        // tolerance 40, since green differs by 42.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs(((rgb >> shift) & 0xFF) - ((expected >> shift) & 0xFF)) > tolerance) {
                return false;
            }
        }
        return true;
    }
}
