/*
 * Shows a credits screen of centred, shadowed text lines on black, then closes the application
 * after about five seconds. The constructor starts a thread that waits on this canvas for 5000 ms
 * and then calls app.quit. Painting does not depend on that thread and lays the lines out from the
 * current font height.
 */
package unnamed;

import it.evdano.ScratchMMS;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CreditsCanvas extends Canvas implements Runnable{
	
	public ScratchMMS app;
	
	public CreditsCanvas(ScratchMMS app) {
		setFullScreenMode(false);
		this.app=app;
		new Thread(this).start();
	}

	public final void run(){
		synchronized(this){
			try{			
		    	// This class never calls notify, so the wait ends only by timeout or interrupt,
		    	// and app.quit follows either way.
		    	this.wait(5000);
		    } catch (InterruptedException ie){
		    	
		    }
		    app.quit();
		}
	}
	
	
	public final void paint(Graphics g){				
		int W=getWidth();
		int H=getHeight();
		int Y;
		
		
		g.setColor(0x000000);
		g.fillRect(0,0,W,H);
		
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);		
		g.setFont(font);
		g.setColor(0xffffff);
		
		Y=font.getHeight()+6;
		// The line pitch is the font height plus 6, and the first to last baseline spans 7
		// pitches, so this centres the block; with font height 14 and H 320, pitch is 20 and Y =
		// (320-140)/2 = 90.
		Y=(H-7*Y)/2;		
		
		g.setColor(0xDDDDDD);
		// Each line is drawn twice: a light grey copy one pixel right and down, then white over
		// it, as a shadow.
		g.drawString("ScratchMMS",W/2+1,Y+1,Graphics.HCENTER|Graphics.BASELINE);
		g.setColor(0xffffff);
		g.drawString("ScratchMMS",W/2,Y,Graphics.HCENTER|Graphics.BASELINE);
		Y+=font.getHeight()+6;
		
		g.setColor(0xDDDDDD);
		g.drawString("Beta Ver. 1.0",W/2+1,Y+1,Graphics.HCENTER|Graphics.BASELINE);
		g.setColor(0xffffff);
		g.drawString("Beta Ver. 1.0",W/2,Y,Graphics.HCENTER|Graphics.BASELINE);
		Y+=font.getHeight()+6;
		
		g.setColor(0xDDDDDD);
		g.drawString("by",W/2+1,Y+1,Graphics.HCENTER|Graphics.BASELINE);
		g.setColor(0xffffff);
		g.drawString("by",W/2,Y,Graphics.HCENTER|Graphics.BASELINE);
		Y+=font.getHeight()+6;
		
		
		
		
		g.setColor(0xDDDDDD);
		g.drawString("Sample Studio",W/2+1,Y+1,Graphics.HCENTER|Graphics.BASELINE);
		g.setColor(0xffffff);
		g.drawString("Sample Studio",W/2,Y,Graphics.HCENTER|Graphics.BASELINE);
		Y+=font.getHeight()+6;		
		
		// one empty line is left before this text
		g.setColor(0xDDDDDD);
		g.drawString("For more FREE applications",W/2+1,Y+font.getHeight()+6+1,Graphics.HCENTER|Graphics.BASELINE);
		g.setColor(0xffffff);
		g.drawString("For more FREE applications",W/2,Y+font.getHeight()+6,Graphics.HCENTER|Graphics.BASELINE);
		// Steps past the blank line and this line, so "visit" sits six pitches below the first
		// baseline.
		Y+=(font.getHeight()+6)*2;		
		
		
		g.setColor(0xDDDDDD);
		g.drawString("visit",W/2+1,Y+1,Graphics.HCENTER|Graphics.BASELINE);
		g.setColor(0xffffff);
		g.drawString("visit",W/2,Y,Graphics.HCENTER|Graphics.BASELINE);
		Y+=font.getHeight()+6;		
		
		
		Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);		
		g.setFont(boldFont);
		// Drawn once, bold and without a shadow, in the white set above.
		g.drawString("www.sample-apps.example",W/2,Y,Graphics.HCENTER|Graphics.BASELINE);
	}
}
