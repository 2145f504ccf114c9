/*
 * Shows a splash image centred on black. A thread started in the constructor tells the MIDlet
 * after about five seconds that the splash is done.
 */
package unnamed;

import it.evdano.ScratchMMS;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable {

    private Image splashImage;
    public ScratchMMS midlet;

    public SplashCanvas(final ScratchMMS m) {
        midlet = m;

        try {
            splashImage = Image.createImage("/splash.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        final Thread t = new Thread(this);

        t.start();
    }

    public final void run() {
        synchronized (this) {
            try {
                // Nothing in this class calls notify, so the wait lasts the full 5000 ms unless
                // the thread is interrupted.
                wait(5000);
            } catch (InterruptedException e) {
            }

            midlet.splashScreenDone();
        }
    }

    public final void paint(final Graphics g) {
        final int w = getWidth();
        final int h = getHeight();

        g.setColor(0x0);
        g.fillRect(0, 0, w, h);

        if (splashImage != null) {
            g.drawImage(splashImage, w / 2, h / 2, Graphics.VCENTER | Graphics.HCENTER);
            // The image is dropped after its first paint, so any later repaint shows only the
            // black background.
            splashImage = null;
        }

       midlet.splashScreenPainted();
    }
}
