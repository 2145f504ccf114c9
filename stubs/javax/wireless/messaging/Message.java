/*
 * Stand-in for the Wireless Messaging API 2.0 (JSR 205) interface of that name, which no
 * registry serves: only the members that ScratchMMS and the MMS service stand-in call.
 */
package javax.wireless.messaging;

public interface Message {

    String getAddress();

    void setAddress(String address);
}
