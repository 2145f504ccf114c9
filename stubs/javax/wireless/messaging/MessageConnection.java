/*
 * Stand-in for the Wireless Messaging API 2.0 (JSR 205) interface of that name, which no
 * registry serves: only the members that ScratchMMS calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    String MULTIPART_MESSAGE = "multipart";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
