package unnamed;

import it.evdano.ScratchMMS;

import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;
import javax.wireless.messaging.SizeExceededException;

public final class MmsComposeForm extends Form implements CommandListener, TaskListener {

    private final ScratchMMS midlet;
    private final Command sendCommand = new Command("Send MMS", Command.ITEM, 1);
    private final Command backCommand = new Command("Back", Command.BACK, 0);
        
    private TextField textField;
    private TextField toField;
    private byte[] imageData;
    private Message pendingMessage = null;
    
    public MmsComposeForm(ScratchMMS midlet) {
        super("MMS Message");
        this.midlet = midlet;
        this.addCommand(this.sendCommand);
        this.addCommand(this.backCommand);
        this.setCommandListener(this);
    }
 
    /**
     * Every call replaces all items, so each snapshot starts with empty text and recipient fields.
     * The bytes are decoded here only for the preview and are kept unchanged for sending, where
     * they are labelled image/jpeg.
     */
    public final void setSnapshot(byte[] data) {
        textField = new TextField("Text: ", null, 256, TextField.ANY);     
        toField = new TextField("To: ", null, 24, TextField.PHONENUMBER);        
        
        imageData = data;
        
        final Image img = Image.createImage(data, 0, data.length);
        final ImageItem imgItem = new ImageItem(null, img, ImageItem.LAYOUT_CENTER, null);

        deleteAll();
        append(textField);
        append(toField);        
        append(imgItem);
    }
    
    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            midlet.showMainScreen(null);
        }
        
        if (c == sendCommand) {
            sendMessage();
        }
        
    }
    
    private void sendMessage() {
        final ProgressCanvas pc = new ProgressCanvas(midlet.getDisplay(), this, "Sending MMS...") {

            public final void doWork() throws Exception {
                final String toURL = "mms://" + getToField().getString();
                MessageConnection c = null;

                try {
                    final byte[] textBytes = getTextField().getString().getBytes("UTF-8");
                    final byte[] imgBytes = getImageData();

                    MessagePart imagePart;
                    MessagePart textPart;

                    // Content ids id0 and id1 keep the two parts distinct within the message. The
                    // text part declares UTF-8 to match how its bytes were encoded.
                    imagePart = new MessagePart(imgBytes, 0, imgBytes.length, "image/jpeg", "id0", "snapshot image", null);
                    textPart = new MessagePart(textBytes, 0, textBytes.length, "text/plain", "id1", "message text", "UTF-8");

                    c = (MessageConnection) Connector.open(toURL);
                    final MultipartMessage message = (MultipartMessage) c.newMessage(MessageConnection.MULTIPART_MESSAGE);

                    message.setAddress(toURL);
                    message.addMessagePart(imagePart);
                    message.addMessagePart(textPart);
                    
                    setPendingMessage(message);
                    c.send(getPendingMessage());
                    
                } catch (UnsupportedEncodingException ex) {
                    // Each known failure is rethrown as a plain Exception carrying a readable
                    // message.
                    throw new Exception("Encoding not supported. " + ex.getMessage());
                } catch (SizeExceededException ex) {
                    throw new Exception("Message part is too big. " + ex.getMessage());
                } catch (IllegalArgumentException ex) {
                    throw new Exception("Phone number is missing.");
                } finally {
                    // The connection is closed whether the send succeeds or fails; c stays null if
                    // opening it failed.
                    if (c != null) {
                        c.close();
                    }
                }
            }
        };

        pc.runTask(0);
    }

    public final void onError(String message) {
        midlet.showError("ERROR: " + message, this);
    }

    /**
     * The result code is ignored. The two-second info alert returns to this form with its text and
     * number still filled in.
     */
    public final void onComplete(int result) {
        midlet.showInfo("MMS Sent", this);
    }

    public TextField getToField() {
        return toField;
    }

    public TextField getTextField() {
        return textField;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public Message setPendingMessage(Message msg) {
        this.pendingMessage = msg;
        return msg;
    }

    public Message getPendingMessage() {
        return pendingMessage;
    }
}
