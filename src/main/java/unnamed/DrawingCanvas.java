/*
 * Provides a full-screen sketch pad whose picture lives in a 280x440 offscreen image shown at
 * (40,80) over a background. Pointer presses are routed by hit rectangles to buttons, colour
 * swatches or the drawing area. Drags draw each stroke segment both on screen and into the
 * offscreen image, shifted by (40,80). Preview and export encode the image in a ProgressCanvas
 * task; its completion code then selects the compose form (101) or the export form (102). The busy
 * flag blocks all pointer input while a task runs.
 */
package unnamed;

import it.evdano.ScratchMMS;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class DrawingCanvas extends GameCanvas implements CommandListener, TaskListener{	
		
	private ScratchMMS app;
	private Image backgroundImage; 
    private Image penImage;    
    private Image rubberImage;
	private int lastX;
    private int lastY;
    private Command okCommand;
    private Command cancelCommand;
    /**
     * Indexed by the first seven swatch rectangles in pointerPressed, in order.
     */
    private int[] palette={0xFF0000, 0xFFFF00, 0x00FF00, 0xAAAAAA, 0x0000FF, 0x000000, 0x88FFFF};
    private int penColor;
    /**
     * Written by the encoding task's thread, then read in onComplete.
     */
    private ByteArrayOutputStream outputBuffer;
    /**
     * Set before an encoding task starts and cleared in onComplete or onError.
     */
    private boolean busy;
    private Image drawing;
    /**
     * Bounds of the points in the current stroke, reset on each press.
     */
    private int minX, minY, maxX, maxY;
    private boolean eraserMode=false;

	public DrawingCanvas(ScratchMMS app, Image src) {
		super(false);
		setFullScreenMode(true);
	    try {
	    	backgroundImage = Image.createImage("/background.png");
            penImage = Image.createImage("/pen.png");
            rubberImage = Image.createImage("/rubber.png");
	    } catch (Exception e) {
	    }
	    this.app=app;
	    okCommand = new Command("Ok", Command.OK, 1);
	    cancelCommand = new Command("Cancel", Command.CANCEL, 2);	    
	    setImage(src);
	}
	
	public final void setImage(Image src) {
        // A new mutable image starts all white, so each call also discards the previous drawing; a
        // source is centred at (140,220), and any part beyond 280x440 is cut off.
        drawing = Image.createImage(280, 440);
        if (src != null) {
                Graphics gdraw = drawing.getGraphics();
                gdraw.drawImage(src, 140, 220, Graphics.HCENTER | Graphics.VCENTER);
        }
        redrawCanvas();
	}

	public final void pointerPressed(int x, int y){
		if(busy){
			return;
		}		
		minX=maxX=x;
		minY=maxY=y;
		
		// The first matching rectangle wins, so the drawing area is tested last and buttons inside
		// it take priority.
		if (inRect(x, y, 290, 0, 348, 58)) {
			lastX=lastY=-1;
			app.bye();
		} else if (inRect(x, y, 18, 18, 62, 62)) {
			lastX=lastY=-1;
			exportJpeg();
		} else if (inRect(x, y, 100, 28, 148, 76)) {
			lastX=lastY=-1;
			showImport();
			return;
		} else if (inRect(x, y, 284, 554, 346, 616)) {
			lastX=lastY=-1;
			openPreview();
			return;
		} else if (inRect(x, y, 182, 10, 230, 58)) {
			lastX=lastY=-1;
			clearDrawing();
			return;
		} else if (inRect(x, y, 30, 570, 60, 600)){
            penColor=palette[0];
            eraserMode=false;
		} else if (inRect(x, y, 60, 540, 90, 570)){            
			penColor=palette[1];
			eraserMode=false;
		} else if (inRect(x, y, 90, 570, 120, 600)){    		
			penColor=palette[2];
			eraserMode=false;
		} else if (inRect(x, y, 120, 540, 150, 570)){    		
			penColor=palette[3];
			eraserMode=false;
		} else if (inRect(x, y, 150, 570, 180, 600)){     	
			penColor=palette[4];
			eraserMode=false;
		} else if (inRect(x, y, 180, 540, 210, 570)){  	 	
			penColor=palette[5];
			eraserMode=false;
		} else if (inRect(x, y, 210, 570, 240, 600)){   		
			penColor=palette[6];
			eraserMode=false;
		} else if (inRect(x, y, 240, 540, 270, 570)){	
			penColor=0xFFFFFF;
			eraserMode=true;
		} else if (inRect(x, y, 40, 80, 320, 520)){
			// Records the stroke's start point; this return skips the reset below.
			lastX = x;
            lastY = y;
            return;
		}
		// A lastX and lastY of -1 mean no stroke is in progress, so the next drag only records a
		// point.
		lastX=lastY=-1;
	}

	public final void pointerReleased(int x, int y) {
		if(busy){
			return;
		}
		// Repaints the whole screen, which also updates the pen swatch after a colour or eraser
		// choice.
		redrawCanvas();
	}

	public final void pointerDragged(int x, int y) {
		if(busy){
			return;
		}
		// The bounds are exclusive, and leaving the area ends the stroke, so re-entering does not
		// draw a line across the gap.
		if(y<=80 || y>=520 || x<=40 || x>=320){
			lastY=lastX=-1;
			return;
		}
		if (lastX < 0 && lastY < 0) {
			lastX = x;
            lastY = y;
            return;
		}
		Graphics g = getGraphics();
		Graphics gdraw = drawing.getGraphics();
		g.setClip(40, 80, 280, 440);
		if (!eraserMode) {
			g.setColor(penColor);
			g.drawLine(lastX, lastY, x, y);
			gdraw.setColor(penColor);
			// Screen point (100,200) maps to (60,120) in the offscreen image.
			gdraw.drawLine(lastX-40, lastY-80, x-40, y-80);
		} else {
			g.setColor(penColor);
			// The eraser paints a white 20x20 square centred on the previous point, not on the
			// current one.
			g.fillRect(lastX - 10, lastY - 10, 20, 20);
			gdraw.setColor(penColor);
			gdraw.fillRect(lastX - 10-40, lastY - 10-80, 20, 20);
		}
		lastX = x;
        lastY = y;
        if (x<minX) {
        	minX=x;
        } 
        if (x>maxX) {
        	maxX=x;
        }
        if (y<minY) {
        	minY=y;
        }
        if (y>maxY) {
        	maxY=y;
        }
        flushGraphics(minX, minY, maxX, maxY);		
	}	
	
	private void clearDrawing() {
		Graphics gdraw = drawing.getGraphics();
		gdraw.setColor(0xFFFFFF);
		gdraw.fillRect(0, 0, drawing.getWidth(), drawing.getHeight());
	    redrawCanvas();
	}
	
	private void redrawCanvas() {
		Graphics g = getGraphics();
		// The tool indicator is drawn after the drawing, so it stays on top.
		g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(drawing, 40, 80, Graphics.TOP | Graphics.LEFT);
        if(!eraserMode){
        	g.setColor(penColor);
        	// Fills a 36x44 swatch at (18,522) in the pen colour, then draws the pen icon over it.
        	g.fillRect(20 - 2, 540 - 18, 44 - 8, 44);
            g.drawImage(penImage, 20 - 2, 540 - 18, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(rubberImage,20 - 2, 540 - 18, Graphics.TOP | Graphics.LEFT);            
        }
        flushGraphics();
	}
	
	private static boolean inRect(int x, int y, int x0, int y0, int x1, int y1) {
		// Both edges are inclusive.
		return x >= x0 && x <= x1 && y >= y0 && y <= y1;
	}
	
	public final void commandAction(Command command, Displayable displayable) {
		if (command == okCommand) {
			return;
		} else if (command == cancelCommand) {
			app.getDisplay().setCurrent(this);
		}
	}
	
	public final void onComplete(int code) {
		// Code 101 comes from openPreview, and code 102 from exportJpeg.
		if (code == 101) {
			// Preview
			MmsComposeForm mcf = new MmsComposeForm(app);
            mcf.setSnapshot(outputBuffer.toByteArray());
            app.getDisplay().setCurrent(mcf);
		} else if (code == 102) {
			// Export
			app.showExportForm(outputBuffer.toByteArray(), "jpg");	
		}
		busy=false;
	}
	
	public final void onError(String message) {
		app.showError("ERROR: " + message, this);
		busy=false;
	}
	
	private void showImport() {        
		app.showImportForm();
	}
	
	private void exportJpeg() {
		busy=true;
		new ProgressCanvas(app.getDisplay(), this, "Encoding image...") {
			public final void doWork() throws Exception {
				outputBuffer = new ByteArrayOutputStream();
            	// This runs on the ProgressCanvas thread, so the buffer is replaced before
            	// onComplete reads it.
            	ImageEncoder encoder = new ImageEncoder(drawing, 100, outputBuffer);
            	encoder.encode();
            	outputBuffer.close();
			}
		}.runTask(102);
	}
	
	private void openPreview() {
		busy=true;
		new ProgressCanvas(app.getDisplay(), this, "Encoding image...") {
			public final void doWork() throws Exception {
				outputBuffer = new ByteArrayOutputStream();
            	ImageEncoder encoder = new ImageEncoder(drawing, 100, outputBuffer);
            	encoder.encode();
            	outputBuffer.close();
            }
            
		}.runTask(101);
	}
	
	
}
