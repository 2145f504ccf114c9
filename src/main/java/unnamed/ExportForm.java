/*
 * Lets the user choose a folder and a file name, then writes imageData to folder + name + "." +
 * fileExt. The Folder and File name commands open an InputForm on the field's current text, and
 * the edited value comes back through setFieldValue with the same field index. Save runs the write
 * as a ProgressCanvas task. onComplete and onError report the outcome through the app's info and
 * error alerts, passing this form along. Back goes to the main screen.
 */
package unnamed;

import it.evdano.ScratchMMS;

import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Saves the encoded drawing as folder + name + "." + fileExt through the FileConnection API. The
 * folder and the name are edited in InputForm, which hands them back through setFieldValue.
 */
public final class ExportForm extends Form implements CommandListener, TaskListener {

    /**
     * Field indices shared with InputForm; setFieldValue treats any value other than FOLDER_FIELD
     * as the name.
     */
    private static final int FOLDER_FIELD = 0;
    private static final int NAME_FIELD = 1;

    /**
     * Read once when save starts, so a later assignment does not change a write already under way.
     */
    public byte[] imageData;

    private final ScratchMMS app;
    private final String fileExt;
    private final StringItem folderItem;
    private final StringItem nameItem;
    private final Command folderCommand = new Command("Folder", Command.SCREEN, 1);
    private final Command nameCommand = new Command("File name", Command.SCREEN, 2);
    private final Command saveCommand = new Command("Save", Command.OK, 0);
    private final Command backCommand = new Command("Back", Command.BACK, 0);

    public ExportForm(ScratchMMS app, byte[] imageData, String fileExt) {
        super("Export");
        this.app = app;
        this.imageData = imageData;
        this.fileExt = fileExt;

        // The folder starts at the first file system root.
        Enumeration roots = FileSystemRegistry.listRoots();
        folderItem = new StringItem("Folder: ", "file:///" + (roots.hasMoreElements() ? roots.nextElement() : ""));
        nameItem = new StringItem("File name: ", "scratch");
        append(folderItem);
        append(nameItem);

        addCommand(saveCommand);
        addCommand(folderCommand);
        addCommand(nameCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void setFieldValue(String value, int field) {
        (field == FOLDER_FIELD ? folderItem : nameItem).setText(value);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == folderCommand || c == nameCommand) {
            int field = (c == folderCommand) ? FOLDER_FIELD : NAME_FIELD;
            InputForm input = new InputForm(app, this, field);
            // The InputForm shows the command's label and the field's present text, so editing
            // starts from the current value.
            input.setLabelAndValue(c.getLabel(), (field == FOLDER_FIELD ? folderItem : nameItem).getText());
            app.getDisplay().setCurrent(input);
        } else if (c == saveCommand) {
            save();
        } else if (c == backCommand) {
            app.showMainScreen(null);
        }
    }

    private void save() {
        final String url = folderItem.getText() + nameItem.getText() + "." + fileExt;
        final byte[] data = imageData;
        new ProgressCanvas(app.getDisplay(), this, "Saving image...") {
            public final void doWork() throws Exception {
                // Opening fails for a folder that does not exist. The exception leaves doWork, and
                // no folder is created, as the export test checks.
                FileConnection fc = (FileConnection) Connector.open(url, Connector.READ_WRITE);
                try {
                    // An existing file is emptied first, so nothing of its old content remains.
                    if (fc.exists()) {
                        fc.truncate(0);
                    } else {
                        fc.create();
                    }
                    OutputStream os = fc.openOutputStream();
                    os.write(data);
                    os.close();
                } finally {
                    // The connection is closed even when create, truncate or the write throws.
                    fc.close();
                }
            }
        }.runTask(0);
    }

    public final void onComplete(int code) {
        app.showInfo("Image saved", this);
    }

    public final void onError(String message) {
        app.showError(message, this);
    }
}
