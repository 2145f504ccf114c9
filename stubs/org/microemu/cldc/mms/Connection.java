/*
 * Stand-in for the carrier's MMS service, which does not exist here. MicroEmulator's Connector
 * loads this class for "mms://<number>" URLs. A sent MultipartMessage is delivered into the outbox
 * folder named by the system property "mms.outbox" (default ~/.microemulator/mms-outbox): one new
 * folder per message, named after the recipient's number, holding each part as a file named by
 * its content ID, with an extension for its MIME type.
 */
package org.microemu.cldc.mms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

    private static final String PROTOCOL = "mms://";

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        return new Connection();
    }

    public Message newMessage(String type) {
        // Text and binary types, which WMA also creates, are refused here.
        if (!MULTIPART_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("Unsupported message type " + type);
        }
        return new Multipart();
    }

    public void send(Message message) throws IOException {
        MultipartMessage mms = (MultipartMessage) message;
        String number = numberOf(mms.getAddress());
        File outbox = new File(System.getProperty("mms.outbox",
                System.getProperty("user.home") + "/.microemulator/mms-outbox"));
        File folder = new File(outbox, number + "-" + System.currentTimeMillis());
        for (int i = 1; folder.exists(); i++) {
            folder = new File(outbox, number + "-" + System.currentTimeMillis() + "-" + i);
        }
        if (!folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        MessagePart[] parts = mms.getMessageParts();
        for (int i = 0; i < parts.length; i++) {
            String subtype = parts[i].getMIMEType().substring(parts[i].getMIMEType().indexOf('/') + 1);
            String extension = subtype.equals("jpeg") ? "jpg" : subtype.equals("plain") ? "txt" : subtype;
            FileOutputStream out = new FileOutputStream(new File(folder, parts[i].getContentID() + "." + extension));
            try {
                out.write(parts[i].getContent());
            } finally {
                out.close();
            }
        }
    }

    /**
     * Does nothing: sending after close still works, where WMA throws IOException.
     */
    public void close() {
    }

    /** As WMA does, an address without a recipient is refused with IllegalArgumentException. */
    private static String numberOf(String address) {
        if (address == null || !address.startsWith(PROTOCOL) || address.length() == PROTOCOL.length()) {
            throw new IllegalArgumentException("No recipient in address " + address);
        }
        return address.substring(PROTOCOL.length());
    }

    private static class Multipart implements MultipartMessage {

        private final Vector parts = new Vector();
        private String address;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            numberOf(address);
            this.address = address;
        }

        public void addMessagePart(MessagePart part) {
            parts.addElement(part);
        }

        public MessagePart[] getMessageParts() {
            MessagePart[] result = new MessagePart[parts.size()];
            parts.copyInto(result);
            return result;
        }
    }
}
