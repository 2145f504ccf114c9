/*
 * Routes the application between screens. startApp shows a SplashCanvas on a fresh start, and that
 * canvas's thread later calls splashScreenDone, which sends a first run to the LicenseForm and
 * later runs to the drawing canvas. The drawing canvas, import form and export form are each built
 * on first request and then reused. Errors and notices appear as Alerts over a chosen next screen.
 */
package it.evdano;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.CreditsCanvas;
import unnamed.DrawingCanvas;
import unnamed.ExportForm;
import unnamed.ImportForm;
import unnamed.LicenseForm;
import unnamed.SplashCanvas;
import unnamed.StoreCheck;

public class ScratchMMS extends MIDlet  {

    private DrawingCanvas drawingCanvas;
    private SplashCanvas splashCanvas;
    private ImportForm importForm;
    private ExportForm exportForm;

    public ScratchMMS() {
    }
    
    /**
     * startApp also runs when the MIDlet resumes from a pause. A null drawingCanvas means the main
     * screen was never reached, so the splash sequence starts over; otherwise the existing drawing
     * is shown again.
     */
    public void startApp() {
        if (drawingCanvas == null) {
            splashCanvas = new SplashCanvas(this);
            Display.getDisplay(this).setCurrent(splashCanvas);
        } else {
           Display.getDisplay(this).setCurrent(drawingCanvas);
        }
    }
            
    
    
    private void continueAfterSplash() {
        
        try {
            // isFirstRun creates the missing record store, so the license form appears only on the
            // launch that found no store. A record store failure is shown as an error alert.
            if (StoreCheck.isFirstRun()) {
                Display.getDisplay(this).setCurrent(new LicenseForm(this));
            } else {
                showMainScreen(null);
            }
        
        } catch (Exception ex) {
            showError(ex.getMessage(), null);
        }
    }
    
    
    public void pauseApp() {
    }

    
    public void destroyApp(boolean unconditional) {
    }

    public void showLicenseScreen() {
        Display.getDisplay(this).setCurrent(new LicenseForm(this));
    }
    
    /**
     * On the first call a non-null image goes to both the constructor and setImage. A null image
     * keeps what the canvas already holds, which is how the compose form's Back returns without
     * altering the drawing.
     */
    public void showMainScreen(Image img) {
        if (drawingCanvas == null) {
            drawingCanvas = new DrawingCanvas(this, img);
        }
        
        if (img != null) {
            drawingCanvas.setImage(img);
        }
        
        Display.getDisplay(this).setCurrent(drawingCanvas);
    }
    
    /**
     * When the form already exists, only its imageData is replaced, so the fileExt from the first
     * call is kept.
     */
    public void showExportForm(byte[] imageData, String fileExt) {
        if (exportForm == null) {
            exportForm = new ExportForm(this, imageData, fileExt);
        } else {
            exportForm.imageData = imageData;
        }
        
        getDisplay().setCurrent(exportForm);
    }
    
    public void showImportForm() {
        if (importForm == null) {
            importForm = new ImportForm(this);
        }
        
        getDisplay().setCurrent(importForm);
    }
    
    public void splashScreenPainted() {
    }
    
    public void splashScreenDone() {
        continueAfterSplash();
    }

    public MIDlet getApplicationMidlet() {
        return this;
    }

    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    public void quit() {
        notifyDestroyed();
    }

    public void bye() {
        getDisplay().setCurrent(new CreditsCanvas(this));
    }

    /**
     * With Alert.FOREVER the user must dismiss the alert. With a null next, the display goes back
     * to the screen that was current before the alert.
     */
    public void showError(String message, Displayable next) {
        Alert a = new Alert("Error!", message, null, AlertType.ERROR);
        a.setTimeout(Alert.FOREVER);

        if (next != null) {
            getDisplay().setCurrent(a, next);
        } else {
            getDisplay().setCurrent(a);
        }
    }
    
    public void showInfo(String message, Displayable next) {
        Alert a = new Alert("Info!", message, null, AlertType.INFO);
        a.setTimeout(2000);

        getDisplay().setCurrent(a, next);        
    }
}
