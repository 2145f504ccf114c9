/*
 * Lets the user browse the device file system as a list and pick a JPG or PNG image, which is then
 * decoded and handed to the midlet's main screen. File-system work runs on a TaskQueue worker
 * thread rather than the UI thread. The constructor queues the first listing, the Open command
 * queues opening the selected row, and root changes queue a reload. One shared FileConnection
 * tracks the current directory and is retargeted as the user moves around; it is null while the
 * roots list is shown. Root entries are stored with a leading separator so they can be compared
 * against the connection's path plus name.
 */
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

public final class ImportForm extends List
    implements CommandListener, FileSystemListener {

    /**
     * Icons for root, folder and file rows. A failed resource load leaves this and any later icons
     * null, since the constructor ignores the IOException.
     */
    private Image rootIcon;
    private Image folderIcon;
    private Image fileIcon;
    /**
     * Set in the static block and used to tell directory names, which end with it, from file
     * names.
     */
    private static final String separator;
    private Command openCommand;
    private Command cancelCommand;
    /**
     * Current directory. It is null while the roots list is shown, and openSelected relies on that
     * to choose between opening a new connection and retargeting this one.
     */
    private FileConnection fileConnection;
    /**
     * Runs queued tasks one after another on its own thread, so blocking file-system calls stay
     * off the event thread.
     */
    private TaskQueue worker;
    /**
     * Root names, each prefixed with separator, rebuilt by loadRoots.
     */
    private Vector roots;
    private ScratchMMS app;

    public ImportForm(final ScratchMMS midlet) {
        super("ScratchMMS", List.IMPLICIT);
        fileConnection = null;
        worker = new TaskQueue();
        roots = new Vector();
        app = midlet;
        try {
            rootIcon = Image.createImage("/root.png");
            folderIcon = Image.createImage("/folder.png");
            fileIcon = Image.createImage("/file.png");
        } catch (IOException e) {
        }
        openCommand = new Command("Open", Command.ITEM, 1);
        cancelCommand = new Command("Cancel", Command.BACK, 2);
        addCommand(openCommand);
        addCommand(cancelCommand);
        // Selecting a row fires openCommand, so the select key and the Open command behave alike.
        setSelectCommand(openCommand);
        setCommandListener(this);

        // First listing: loads the roots, then opens the folder named by the fileconn.dir.graphics
        // property if the platform gives one, else shows the roots list.
        worker.add(
            new Task() {

                final int step = 2;

                public final void execute()
                    throws IOException {
                    switch (step) {
                        case 2:
                        {
                            String graphicsDir = System.getProperty("fileconn.dir.graphics");
                            loadRoots();
                            if (graphicsDir == null) {
                                showRoots();
                                return;
                            }
                            fileConnection = (FileConnection)
                                Connector.open(graphicsDir, Connector.READ);
                            listDirectory();
                            return;
                        }
                        case 3:
                        {
                            openSelected();
                            return;
                        }
                    }
                }
            });
        // Registered after the first listing is queued, so later root changes queue a reload
        // behind it.
        FileSystemRegistry.addFileSystemListener(this);
    }

    public final void commandAction(Command command, Displayable item) {

        if (command == openCommand) {
            // Open is queued only when the worker has nothing queued or running, so presses during
            // a listing or image load are dropped.
            if (worker.isIdle()) {
                worker.add(new Task() {

                    // Step 3 routes the task to openSelected.
                    final int step = 3;

                    public final void execute()
                        throws IOException {
                        switch (step) {
                            case 2:
                            {
                                String graphicsDir = System.getProperty("fileconn.dir.graphics");
                                loadRoots();
                                if (graphicsDir == null) {
                                    showRoots();
                                    return;
                                }
                                fileConnection = (FileConnection)
                                    Connector.open(graphicsDir, Connector.READ);
                                listDirectory();
                                return;
                            }
                            case 3:
                            {
                                openSelected();
                                return;
                            }
                        }
                    }
                });
            }
        } else if (command == cancelCommand) {
            // Cancel returns to the main screen with null, passing no image.
            app.showMainScreen(null);
        }

    }

    /**
     * Called by the file-system registry when a root is added or removed. state and rootName are
     * ignored, and the whole view is rebuilt on the worker.
     */
    public final void rootChanged(int state, String rootName) {
        worker.add(new Task() {

            final int step = 2;

            public final void execute()
                throws IOException {
                switch (step) {
                    case 2:
                    {
                        String graphicsDir = System.getProperty("fileconn.dir.graphics");
                        loadRoots();
                        if (graphicsDir == null) {
                            showRoots();
                            return;
                        }
                        // Unlike the constructor's task, a connection may already be open here, so
                        // it is closed before being replaced.
                        if (fileConnection != null) {
                            fileConnection.close();
                        }
                        fileConnection = (FileConnection)
                            Connector.open(graphicsDir, Connector.READ);
                        listDirectory();
                        return;
                    }
                    case 3:
                    {
                        openSelected();
                        return;
                    }
                }
            }
        });
    }

    /**
     * Lists root names without the separator prefix added by loadRoots, then drops the current
     * connection so the next selection opens a fresh one from the root name.
     */
    private void showRoots() {
        setTitle("[Roots]");
        deleteAll();
        String s;
        // append in the update clause runs after each element is read, adding one row per root.
        for (Enumeration enumeration = roots.elements();
            enumeration.hasMoreElements(); append(s.substring(1), rootIcon)) {
            s = (String) enumeration.nextElement();
        }

        if (fileConnection != null) {
            try {
                fileConnection.close();
            } catch (IOException e) {
            }
        }
        fileConnection = null;
    }

    /**
     * Rebuilds roots from FileSystemRegistry.listRoots, prefixing each with separator; with the
     * default separator a root E:/ is stored as /E:/.
     */
    private void loadRoots() {
        if (!roots.isEmpty()) {
            roots.removeAllElements();
        }
        try {
            for (Enumeration enumeration = FileSystemRegistry.listRoots();
                    enumeration.hasMoreElements();
                    roots.addElement((new StringBuffer()).append(separator
                                                                 ).append(
                        enumeration.nextElement()).toString())) {
                ;
            }

            return;
        } catch (Throwable e) {
            app.showError(e.getMessage(), this);
        }
        return;
    }

    /**
     * Chooses an action from the selected row's text: a name ending with separator is a root or
     * directory to enter, ".." goes up, and anything else is a file to load. Nothing happens when
     * no row is selected (index -1).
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
                            toString(), Connector.READ);
                    } else {
                        fileConnection.setFileConnection(s);
                    }
                    listDirectory();
                    return;
                } catch (IOException e) {
                    app.showError(e.getMessage(), this);
                    return;
                } catch (SecurityException e) {
                    app.showError(e.getMessage(), this);
                }
                return;
            }
            if (s.equals("..")) {
                // If the current directory's path plus name is one of the stored roots, the user
                // is at a root, and going up shows the roots list instead.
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
                } catch (IOException e) {
                    app.showError(e.getMessage(), this);
                }
                return;
            }
            // File rows are named relative to the current directory, so the connection URL plus
            // the name gives the file's URL.
            loadImage((new StringBuffer()).append(fileConnection.getURL()).
                      append(s).toString());
        }
    }

    /**
     * Rebuilds the list for the current connection, titled with its URL. It adds a ".." row, then
     * subdirectories, then JPG files, then PNG files, each group in the order list returns it.
     */
    private void listDirectory() {
        try {
            setTitle((new StringBuffer()).append("[").append(fileConnection.
                getURL()).append("]").toString());
            deleteAll();
            append("..", folderIcon);
            // The first pass lists every entry but keeps only directory names.
            Enumeration enumeration = fileConnection.list("*", false);
            String s;
            // folders first
            while (enumeration.hasMoreElements()) {
                s = (String) enumeration.nextElement();
                if (s.endsWith(separator)) {
                    append(s, folderIcon);
                }
            }

            // Pattern filters match on name, so directories that happen to match are skipped here.
            enumeration = fileConnection.list("*.jpg", false);
            while (enumeration.hasMoreElements()) {
                s = (String) enumeration.nextElement();
                if (!s.endsWith(separator)) {
                    append(s, fileIcon);
                }
            }
            enumeration = fileConnection.list("*.png", false);
            while (enumeration.hasMoreElements()) {
                s = (String) enumeration.nextElement();
                if (!s.endsWith(separator)) {
                    append(s, fileIcon);
                }
            }
            return;
        } catch (IOException e) {
            // Rows appended before the failure stay in the list behind the error.
            app.showError(e.getMessage(), this);
            return;
        } catch (SecurityException e) {
            app.showError(e.getMessage(), this);
            return;
        }
    }

    /**
     * Opens the file by URL, decodes it with Image.createImage and shows it on the main screen.
     * Any exception, including a failed decode, is reported as text over this list.
     */
    private void loadImage(final String fileName) {
        FileConnection fc = null;
        InputStream is = null;
        try {
            fc = (FileConnection)Connector.open(fileName, Connector.READ_WRITE);
            is = fc.openInputStream();
            Image i = Image.createImage(is);
            app.showMainScreen(i);
        }
        catch (Exception e) {
            app.showError(e.toString(), this);
        }
        finally {
            // The stream is closed before its connection, and close errors are ignored.
            try {
                if (is != null) {
                    is.close();
                }
                if (fc != null) {
                    fc.close();
                }
            }
            catch (IOException e) {
            }
        }
    }

    static {
        String property;
        // Falls back to "/" when the platform gives no file.separator.
        separator = ((property = System.getProperty("file.separator")) != null) ? property : "/";
    }
}
