package unnamed;

import it.evdano.ScratchMMS;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemListener;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * File browser over the device file system showing roots, folders and .jpg/.png files. All file
 * system calls run as tasks on worker, so command and listener callbacks return at once.
 */
public final class ImportForm extends List
    implements CommandListener, FileSystemListener {

    private Image rootIcon;
    private Image folderIcon;
    private Image fileIcon;
    /**
     * Set once in the static block. A trailing separator marks a folder entry, and a leading one
     * is added to each stored root.
     */
    private static final String separator;
    private Command openCommand;
    private Command cancelCommand;
    private FileConnection fileConnection;
    private TaskQueue worker;
    private Vector roots;
    private ScratchMMS app;

    public ImportForm(final ScratchMMS midlet) {
        // Type 3 is List.IMPLICIT, so selecting an item fires the select command.
        super("ScratchMMS", 3);
        fileConnection = null;
        worker = new TaskQueue();
        roots = new Vector();
        app = midlet;
        // If an icon fails to load it stays null, and entries are shown as text only.
        try {
            rootIcon = Image.createImage("/root.png");
            folderIcon = Image.createImage("/folder.png");
            fileIcon = Image.createImage("/file.png");
        } catch (IOException ioexception) {
        }
        // Types 8 and 2 are Command.ITEM and Command.BACK.
        openCommand = new Command("Open", 8, 1);
        cancelCommand = new Command("Cancel", 2, 2);
        addCommand(openCommand);
        addCommand(cancelCommand);
        setSelectCommand(openCommand);
        setCommandListener(this);

        // Step 2 is the initial load. It starts in the graphics directory when the platform names
        // one, otherwise at the root list. The switch reads the task's own final step field, so
        // each task runs a single case.
        worker.add(
            new Task() {

                final int step = 2;
                final ImportForm form = ImportForm.this;

                public final void execute()
                    throws IOException {
                    switch (step) {
                        case 2: // '\002'
                        {
                            String s;
                            s = System.getProperty("fileconn.dir.graphics");
                            form.loadRoots();
                            if (s == null) {
                                form.showRoots();
                                return;
                            }
                            // Mode 1 is Connector.READ.
                            form.fileConnection = (FileConnection)
                                Connector.open(s, 1);
                            form.listDirectory();
                            return;
                        }
                        case 3: // '\003'
                        {
                            form.openSelected();
                            return;
                        }
                    }
                }
            });
        // Registered after the first load is queued, so a root change is handled by a second load
        // queued behind it.
        FileSystemRegistry.addFileSystemListener(this);
    }

    public final void commandAction(Command command, Displayable item) {

        if (command == openCommand) {
            // The running task stays in the queue until it returns, so presses during a load or
            // listing are dropped rather than queued.
            if (worker.isIdle()) {
                worker.add(new Task() {

                    final int step = 3;
                    final ImportForm form = ImportForm.this;

                    public final void execute()
                        throws IOException {
                        switch (step) {
                            case 2: // '\002'
                            {
                                String s;
                                s = System.getProperty("fileconn.dir.graphics");
                                form.loadRoots();
                                if (s == null) {
                                    form.showRoots();
                                    return;
                                }
                                form.fileConnection = (FileConnection)
                                    Connector.open(s, 1);
                                form.listDirectory();
                                return;
                            }
                            case 3: // '\003'
                            {
                                form.openSelected();
                                return;
                            }
                        }
                    }
                });
            }
        } else if (command == cancelCommand) {
            app.showMainScreen(null);
        }

    }

    /**
     * Any root change reloads the roots and returns to the start location, leaving the current
     * folder.
     */
    public final void rootChanged(int i, String s) {
        worker.add(new Task() {

            final int step = 2;
            final ImportForm form = ImportForm.this;

            public final void execute()
                throws IOException {
                switch (step) {
                    case 2: // '\002'
                    {
                        String s1;
                        s1 = System.getProperty("fileconn.dir.graphics");
                        form.loadRoots();
                        if (s1 == null) {
                            form.showRoots();
                            return;
                        }
                        if (form.fileConnection != null) {
                            form.fileConnection.close();
                        }
                        form.fileConnection = (FileConnection)
                            Connector.open(s1, 1);
                        form.listDirectory();
                        return;
                    }
                    case 3: // '\003'
                    {
                        form.openSelected();
                        return;
                    }
                }
            }
        });
    }

    private void showRoots() {
        setTitle("[Roots]");
        deleteAll();
        String s;
        for (Enumeration enumeration = roots.elements();
            enumeration.hasMoreElements(); append(s.substring(1), rootIcon)) {
            s = (String) enumeration.nextElement();
        }

        if (fileConnection != null) {
            try {
                fileConnection.close();
            } catch (IOException ioexception) {
            }
        }
        fileConnection = null;
    }

    /**
     * Rebuilds roots from the registry, prefixing each name with the separator. On failure the
     * error is shown and roots keeps the entries added so far.
     */
    private void loadRoots() {
        if (!roots.isEmpty()) {
            roots.removeAllElements();
        }
        try {
            Enumeration enumeration = null;

            for (enumeration = FileSystemRegistry.listRoots();
                    enumeration.hasMoreElements();
                    roots.addElement((new StringBuffer()).append(separator
                                                                 ).append(
                        enumeration.nextElement()).toString())) {
                ;
            }

            return;
        } catch (Throwable throwable) {
            app.showError(throwable.getMessage(), this);
        }
        return;
    }

    /**
     * A name ending in the separator is a folder or root, ".." goes up, and anything else is
     * loaded as an image. Does nothing if no item is selected.
     */
    private void openSelected() {
        int i;
        if ((i = getSelectedIndex()) >= 0) {
            String s;
            if ((s = getString(i)).endsWith(separator)) {
                try {
                    if (fileConnection == null) {
                        fileConnection = (FileConnection) Connector.open((new
                            StringBuffer()).append("file:///").append(s).
                            toString(), 1);
                    } else {
                        fileConnection.setFileConnection(s);
                    }
                    listDirectory();
                    return;
                } catch (IOException ioexception) {
                    app.showError(ioexception.getMessage(), this);
                    return;
                } catch (SecurityException securityexception) {
                    app.showError(securityexception.getMessage(), this);
                }
                return;
            }
            if (s.equals("..")) {
                // When path plus name equals a stored root, the current folder is a root, so going
                // up shows the root list instead of moving the connection.
                if (roots.contains((new StringBuffer()).append(
                        fileConnection.getPath()).append(fileConnection.
                        getName()).toString())) {
                    showRoots();
                    return;
                }
                try {
                    fileConnection.setFileConnection("..");
                    listDirectory();
                    return;
                } catch (IOException ioexception1) {
                    app.showError(ioexception1.getMessage(), this);
                }
                return;
            }
            // The directory URL already ends in a separator, so appending the name gives the file
            // URL.
            loadImage((new StringBuffer()).append(fileConnection.getURL()).
                      append(s).toString());
        }
    }

    /**
     * Lists "..", then folders, then .jpg files, then .png files. Hidden entries are left out
     * because each list call passes false.
     */
    private void listDirectory() {
        try {
            setTitle((new StringBuffer()).append("[").append(fileConnection.
                getURL()).append("]").toString());
            deleteAll();
            append("..", folderIcon);
            Enumeration enumeration = fileConnection.list("*", false);
            String s;
            // folders first
            while (enumeration.hasMoreElements()) {
                s = (String) enumeration.nextElement();
                if (s.endsWith(separator)) {
                    append(s, folderIcon);
                }
            }

            // Folders matching the pattern are skipped here; the first pass already added them.
            enumeration = fileConnection.list("*.jpg", false);
            while (enumeration.hasMoreElements()) {
                s = (String) enumeration.nextElement();
                if (!s.endsWith(separator)) {
                    append(s, fileIcon);
                }
            }
            Enumeration enumeration2 = fileConnection.list("*.png", false);
            while (enumeration2.hasMoreElements()) {
                s = (String) enumeration2.nextElement();
                if (!s.endsWith(separator)) {
                    append(s, fileIcon);
                }
            }
            return;
        } catch (IOException ioexception) {
            app.showError(ioexception.getMessage(), this);
            return;
        } catch (SecurityException securityexception) {
            app.showError(securityexception.getMessage(), this);
            return;
        }
    }

    /**
     * Opens, decodes and shows the image. Any failure, including an undecodable file, goes to
     * showError with the exception text.
     */
    private void loadImage(final String fileName) {
        FileConnection fc = null;
        InputStream is = null;
        try {
            Image i = null;
            fc = (FileConnection)Connector.open(fileName, Connector.READ_WRITE);
            is = fc.openInputStream();
            i = Image.createImage(is);
            app.showMainScreen(i);
        }
        catch (Exception ioe) {
            app.showError(ioe.toString(), this);
        }
        finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fc != null) {
                    fc.close();
                }
            }
            catch (IOException ioe) {
            }
        }
    }

    static {
        // Falls back to "/" when the platform gives no file.separator.
        String separator1;
        separator = ((separator1 = System.getProperty("file.separator")) != null) ? separator1 : "/";
    }
}
