/*
 * Stand-in for the Wireless Messaging API 2.0 (JSR 205) class of that name, which no registry
 * serves: only the members that ScratchMMS and the MMS service stand-in call. No size limit is
 * set, so SizeExceededException is never thrown here.
 */
package javax.wireless.messaging;

public class MessagePart {

    private final byte[] content;
    private final String mimeType;
    private final String contentId;

    /**
     * Drops contentLocation and enc, which WMA keeps for its getters.
     */
    public MessagePart(byte[] contents, int offset, int length, String mimeType, String contentId,
            String contentLocation, String enc) throws SizeExceededException {
        this.content = new byte[length];
        System.arraycopy(contents, offset, this.content, 0, length);
        this.mimeType = mimeType;
        this.contentId = contentId;
    }

    public byte[] getContent() {
        return content;
    }

    public String getMIMEType() {
        return mimeType;
    }

    public String getContentID() {
        return contentId;
    }
}
