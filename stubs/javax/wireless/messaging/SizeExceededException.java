/*
 * Stand-in for the Wireless Messaging API 2.0 (JSR 205) exception of that name, which no
 * registry serves. The stand-ins set no size limit, so nothing throws it.
 */
package javax.wireless.messaging;

import java.io.IOException;

public class SizeExceededException extends IOException {
}
