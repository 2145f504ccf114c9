/*
 * Stand-in for the Wireless Messaging API 2.0 (JSR 205) exception of that name, which no
 * registry serves.
 */
package javax.wireless.messaging;

import java.io.IOException;

public class SizeExceededException extends IOException {

    public SizeExceededException(String reason) {
        super(reason);
    }
}
