/*
 * Edits one field of an ExportForm on a single-text-field screen. The caller sets the label and
 * current value; OK returns the typed text to the parent along with the field index, and Cancel
 * returns without changing anything.
 */
package unnamed;

import it.evdano.ScratchMMS;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class InputForm extends Form implements CommandListener{

	private ScratchMMS app;
	private ExportForm parent;
	/**
	 * Index passed back to setFieldValue to tell ExportForm which value the text replaces.
	 */
	private int field;
	private TextField textField;
	private Command cmdOK;
	private Command cmdCancel;
	
	public InputForm(ScratchMMS midlet, ExportForm parent, int field)
	{
	    super("Input");
	    app = midlet;
	    this.parent = parent;
	    this.field = field;
	    // Accepts any text of up to 32 characters.
	    textField = new TextField("Input", "",32,TextField.ANY);
	    cmdOK = new Command("OK", Command.OK, 1);
	    cmdCancel = new Command("Cancel", Command.OK, 1);
	    append(textField);
	    addCommand(cmdOK);
	    addCommand(cmdCancel);
	    setCommandListener(this);
	}
	
	public final void setLabelAndValue(String label,String value)
	{
		textField.setLabel(label);
		textField.setString(value);
	}
	
	public final void commandAction(Command c, Displayable d)
    {
        if(c == cmdOK)
        {
            String text = textField.getString();
            submitInput(text);
        }else if(c == cmdCancel)
        {
            returnToParent();
        }
    }

    private void returnToParent()
    {
        app.getDisplay().setCurrent(parent);
    }
    
    private void submitInput(String s)
    {
        parent.setFieldValue(s,field);
        app.getDisplay().setCurrent(parent);
    }
}
