/*
 * Shows a message and an animated bar while a subclass's doWork runs on its own thread. runTask
 * makes this canvas current, starts a timer that bumps tick and repaints every 100 ms, and then
 * starts the worker. The worker reports to the listener with the stored result code or the
 * exception message, and it always cancels the timer.
 */
package unnamed;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ProgressCanvas extends Canvas implements Runnable {

    /**
     * Advanced only by the timer and used to choose the animation frame.
     */
    private int tick;
    private int resultCode;
    private Image progressImage;
    private String message;
    private Display display;
    private TaskListener listener;
    private Timer timer;

    public ProgressCanvas(Display display, TaskListener listener, String message) {

        setFullScreenMode(false);
        this.listener = listener;
        this.display = display;
        this.message = message;
        try {
            progressImage = Image.createImage("/progressbar.gif");
        } catch (IOException e) {
        }

    }

    public void paint(Graphics g) {

        int w = getWidth();
        int h = getHeight();
        // size of the progress bar image
        int iw = 164;
        int ih = 18;
        int sx = (w - iw) / 2;
        int sy = (h - ih) / 2;

        g.setColor(0);
        g.fillRect(0, 0, w, h);
        g.setColor(0xFFFFFF);

        g.drawString(message, w / 2, sy - 32, Graphics.BASELINE | Graphics.HCENTER);
        if (progressImage != null) {

            g.drawImage(progressImage, sx, sy, Graphics.TOP | Graphics.LEFT);
            // Five blocks, lightest to darkest, fill slots it to it+4 out of 15 slots that are 11
            // px apart; slots past 14 end the loop, so with tick 27, it is 12 and only slots 12 to
            // 14 appear, at x offsets 134, 145 and 156 from sx.
            int it = tick % 15;
            for (int i = 0; i < 5; i++) {

                switch (i) {
                    case 0:
                        g.setColor(211, 221, 237);
                        break;
                    case 1:
                        g.setColor(180, 197, 224);
                        break;
                    case 2:
                        g.setColor(153, 174, 207);
                        break;
                    case 3:
                        g.setColor(109, 138, 178);
                        break;
                    case 4:
                        g.setColor(61, 93, 149);
                        break;
                }

                int c = it + i;
                if (c >= 15) {
                    break;
                }
                g.fillRect(c * 11 + sx + 2, sy + 3, 6, 13);
            }
            return;
        }
    }

    /**
     * Runs on the worker thread, and any exception it throws goes to onError.
     */
    public abstract void doWork() throws Exception;

    public final void runTask(int code) {

        resultCode = code;
        display.setCurrent(this);
        TimerTask timerTask = new TimerTask() {

            public final void run() {

                tick++;
                repaint();
            }
        };
        timer = new Timer();
        // This timer repaints until the work ends; run cancels it then.
        timer.schedule(timerTask, 0, 100);
        Thread t = new Thread(this);
        t.start();
    }

    public void run() {

        try {

            // The work starts once this canvas is on screen, so the screen that a quick task
            // shows when it ends is not replaced by a late switch to this canvas.
            while (!isShown()) {
                Thread.sleep(10);
            }
            doWork();
            if (listener != null) {
                listener.onComplete(resultCode);
            }
        } catch (Exception e) {

            if (listener != null) {
                listener.onError(e.getMessage());
            }
        } finally {
            // In finally, so the animation stops on failure too.
            timer.cancel();
        }
    }
}
