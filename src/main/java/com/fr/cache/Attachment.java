package com.fr.cache;

/**
 * A file kept by the server for a later request (an uploaded file, a generated image): its id,
 * its kind (such as "image"), its file name and its content.
 */
public class Attachment {

    private final String id;
    private final String type;
    private final String filename;
    private final byte[] bytes;

    /**
     * @param id       the id under which it is kept
     * @param type     its kind, such as "image"
     * @param filename its file name
     * @param bytes    its content
     */
    public Attachment(String id, String type, String filename, byte[] bytes) {
        this.id = id;
        this.type = type;
        this.filename = filename;
        // Null content becomes an empty array, so getBytes never returns null.
        // AttachmentSource.write relies on that for bytes.length.
        this.bytes = bytes == null ? new byte[0] : bytes;
    }

    /**
     * @return its kind, such as "image"
     */
    public String getType() {
        return type;
    }

    /**
     * @return its file name
     */
    public String getFilename() {
        return filename;
    }

    /**
     * @return its content
     */
    public byte[] getBytes() {
        // The array itself is returned, not a copy, so changing it changes the attachment.
        return bytes;
    }
}
