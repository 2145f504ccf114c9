/*
 * Shows the license text on a full-screen canvas that the user scrolls by dragging. I Agree goes
 * to the main screen and Exit quits the midlet. On the first portrait paint, paint wraps the text
 * into lines and caches them in wrappedLines, then draws them shifted by scrollOffset, which
 * pointer drags change through scrollBy. contentHeight is recomputed on each paint and bounds the
 * scroll. In landscape, only a message asking the user to rotate the phone is drawn.
 */
package unnamed;

import it.evdano.ScratchMMS;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LicenseForm extends Canvas
    implements CommandListener
{
    public LicenseForm(ScratchMMS app)
    {
    	try
        {
            upIcon = Image.createImage("/up.png");
            downIcon = Image.createImage("/down.png");
        }
        catch(Exception e){ }
        this.app = app;
        // Types 4 and 7 are Command.OK and Command.EXIT.
        agreeCommand = new Command("I Agree", 4,1);
        exitCommand = new Command("Exit", 7,2);
        addCommand(agreeCommand);
        addCommand(exitCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable item)
    {
        if(command == agreeCommand)
        {
            app.showMainScreen(null);
        }else
        {
            app.quit();
        }
  
    }
    
    public final void pointerPressed(int x, int y)
    {
    	// Records where the press lands so the first drag moves by the distance from that point.
    	this.lastPointerY = y;
		repaint();
    }
    
    public final void pointerReleased(int x, int y)
    {
    }
    
    public final void pointerDragged(int x, int y)
    {
		// The offset moves opposite to the finger; a drag from y=200 to y=170 gives a diff of -30
		// and adds 30 to scrollOffset.
		int contentDiff = y - this.lastPointerY;
		this.lastPointerY = y;
		scrollBy(-contentDiff);
		repaint();
    }
    
    private void scrollBy(int diff)
	{
		// Clamped at 0 first; the upper bound is contentHeight minus the canvas height, as
		// computed in the last paint.
		scrollOffset += diff;
		if(scrollOffset < 0)
		{
			scrollOffset = 0;
		}else
			if(scrollOffset > contentHeight - getHeight())
			{
				scrollOffset = (contentHeight - getHeight());	
			}
		repaint();
	}

	public final void paint(Graphics g)
    {
        int width = getWidth();
		int height = getHeight();
		if(width > height) 
		 { 
			// Turn to portrait mode please
			// Clear the display by filling it with blue 
			g.setColor(0x0000ff); 
			g.fillRect(0, 0, width, height); 
			g.setColor(0xffffff); 
			Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			g.setFont(font);  
			g.drawString("Landscape mode not supported.", width/2, height/2, Graphics.BASELINE | Graphics.HCENTER);
			g.drawString("Please turn the phone.", width/2, height/2 + font.getHeight() +6, Graphics.BASELINE | Graphics.HCENTER);
		 } 
		 else 
		 { 
			// The normal paint() method	
			g.setColor(0);
			g.fillRect(0,0,width,height);
			g.setColor(0xffffff);
			Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			g.setFont(font);  
			// Wrapping happens once, at the width of that first paint; later paints reuse the same
			// lines.
			if (wrappedLines == null)
			{
				wrappedLines = new Vector();
				int lastBreakPoint = 0;
			    int lastNonSpaceBreakPoint = 0;
	
			    StringBuffer line = new StringBuffer();	
			    // Lines break at "\n" or when the text since the last break is wider than the
			    // width minus 20 px. A cut line runs from the line start to the last space.
			    // Scanning resumes after that space, and the next line's text starts at it. A line
			    // with no space is cut before the character that overflows, which starts the next.
			    for (int i = 0; i < LICENSE_TEXT.length(); i++)
			    {
			    	char c = LICENSE_TEXT.charAt(i);
			    	if(c == ' ')
			    	{
			    		// Keeps the index of the latest space as the preferred cut point.
			    		lastBreakPoint = i;
			    	}
			    	
			    	if (c == '\n')
			    	{
			    		wrappedLines.addElement(line.toString());		    		
				    	// A newline ends the current line, and the next line's text starts just
				    	// after it.
				    	lastNonSpaceBreakPoint = i+1;
				    	line = new StringBuffer();
				    	continue;
			    	}
			
			        line.append(c);
			        if (g.getFont().stringWidth(line.toString()) > (width - 20))
			        {
			        	// No space since the current line began, so the line is cut before the
			        	// overflowing character, which starts the new buffer.
			        	if (lastBreakPoint <= lastNonSpaceBreakPoint)
			        	{
			        		wrappedLines.addElement(LICENSE_TEXT.substring(lastNonSpaceBreakPoint, i));
			        		lastNonSpaceBreakPoint = i;
			        		line = new StringBuffer().append(c);
			        		continue;
			        	}
			        	String newline = LICENSE_TEXT.substring(lastNonSpaceBreakPoint, lastBreakPoint);
			
			            wrappedLines.addElement(newline);
			
			            // Rewinding i means characters already scanned past the space are read
			            // again for the next line.
			            i = lastBreakPoint;
			            lastNonSpaceBreakPoint = lastBreakPoint;
			            line = new StringBuffer();
			        }
			    }
				// Whatever follows the last break becomes the final line, even when it is empty.
				wrappedLines.addElement(LICENSE_TEXT.substring(lastNonSpaceBreakPoint));
			}
			
			// Line pitch is the font height plus a 3 px gap.
			int lh = font.getHeight() + 3;

			// Each line first adds lh, so the first line's top is at 20 + lh - scrollOffset.
			int startPoint = 20 - scrollOffset;
			if(scrollOffset > 0)
			{
				g.drawImage(upIcon, width/2, 0, Graphics.TOP | Graphics.HCENTER);
			}

			// Adds four line heights of padding below the text; 100 lines at lh 15 give 1560.
			contentHeight = (wrappedLines.size() + 4) * lh;
			// The clip keeps text out of the 20 px bands at the top and bottom, where the arrow
			// icons are drawn.
			g.setClip(0,20,width,height - 40);
	        for (int i = 0; i < wrappedLines.size(); i++)
	        {
	        	startPoint = startPoint + lh;
	        	// Lines whose top is outside 1 to height-20 are skipped, and the clip trims any
	        	// that cross the edge.
	        	if ((startPoint > 0) && (startPoint <= height - 20))
	        	{
	        		g.drawString((String) wrappedLines.elementAt(i), width/2, startPoint, Graphics.TOP | Graphics.HCENTER);
	        	}
	        }
			
			// startPoint now holds the last line's top. If that is within one line of the bottom
			// band, the down arrow is drawn, with the clip widened to reach the bottom edge.
			if(startPoint >= (height - 20) - lh)
			{
				g.setClip(0,20,width,height);
				g.drawImage(downIcon, width/2, height, Graphics.BOTTOM | Graphics.HCENTER);
			}
	        
		 }
    }
    
    private Command agreeCommand;
    private Command exitCommand;
    private ScratchMMS app;
    private Vector wrappedLines;
    /**
     * Pixels scrolled from the top; 0 shows the start of the text.
     */
    private int scrollOffset;
    /**
     * Set by paint and read by scrollBy; it stays 0 until the first portrait paint.
     */
    private int contentHeight;
    private Image downIcon;
    private Image upIcon;
    
    /**
     * Y of the last press or drag event.
     */
    public int lastPointerY;

    private static final String LICENSE_TEXT = 
			"This software is FREE\n"+
			"For more FREE applications\n visit\n"+
			"www.sampleapps.example\n\n"+
			"LICENSE AGREEMENT\n\n"+
			"IMPORTANT - READ BEFORE COPYING, INSTALLING OR USING\n\n"+
			"Do not use or load this software and any associated materials until you have carefully read the following terms and conditions." +
			" By installing or using this software you agree to the terms and conditions of the following Free License Agreement and Limited Warranty.\n\n"+
			"TERMS AND CONDITIONS\n\n"+
			"1. You are granted a non-exclusive license to use this Software subject to your compliance with all of the terms and conditions of this Freeware License.\n\n"+
			"2. You are granted to reproduce, display, distribute, share and transmit this Software provided that you keep this copyright notice and disclaimer of warranty intact. You must not charge money or fees for this Software product to anyone except to cover distribution costs. \n\n"+
			"3. You are only granted a license for the machine-readable object code portion of this Software. You may not modify, enhance, reverse engineer or otherwise alter the Software from its current state.\n\n"+
			"4. You will not have any proprietary rights in and to the Software. You acknowledge and agree that the Licensor retains all copyrights and other proprietary rights in and to the Software.\n\n"+
			"5. Use within the scope of this license is free of charge and no royalty or licensing fees shall be payable by you. Use beyond the scope of this license shall constitute copyright infringement.\n\n"+
			"DISCLAIMER OF WARRANTY\n\n"+
			"6. This Software is provided free of charge.  To the extent permitted by applicable law, this Software is provided to you \"AS IS\" without warranty of any kind, either express or implied, including, without limitation, "+
			"the implied warranties of merchantability, fitness for a particular purpose, or noninfringement. The copyright holders makes no warranty that all errors have been or can be eliminated from this Software. "+
			"This Software is provided with all faults and the entire risk is with you.\n\n"+
			"LIMITATION OF LIABILITY\n\n"+
			"IN NO EVENT SHALL THE COPYRIGHT HOLDERS OR ANYONE DISTRIBUTING THIS SOFTWARE BE LIABLE OR RESPONSIBLE FOR ANY DAMAGES OR OTHER LIABILITY, WHETHER IN CONTRACT, TORT OR OTHERWISE, "+
			"ARISING FROM, OUT OF OR IN CONNECTION WITH THE SOFTWARE OR THE USE OR OTHER DEALINGS IN THE SOFTWARE.\n\n"+
			"If you do not agree with this License Agreement you must not use this Software. This License Agreement is subject to change without notice.";

}
