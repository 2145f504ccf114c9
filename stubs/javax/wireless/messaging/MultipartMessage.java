/*
 * Stand-in for the Wireless Messaging API 2.0 (JSR 205) interface of that name, which no
 * registry serves: only the members that ScratchMMS and the MMS service stand-in call.
 */
package javax.wireless.messaging;

public interface MultipartMessage extends Message {

    void addMessagePart(MessagePart part) throws SizeExceededException;

    MessagePart[] getMessageParts();
}
