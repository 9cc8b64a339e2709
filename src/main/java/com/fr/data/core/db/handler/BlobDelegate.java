package com.fr.data.core.db.handler;

import java.io.Serializable;
import java.sql.Blob;

/**
 * The bytes of a database BLOB, read while its result set was open, so that a cell can keep them
 * after the connection is closed.
 */
public class BlobDelegate implements Serializable {
    private static final long serialVersionUID = 1L;

    private final byte[] bytes;

    /**
     * @param blob  the BLOB the bytes came from; only the bytes are kept
     * @param bytes its bytes
     */
    public BlobDelegate(Blob blob, byte[] bytes) {
        // Null bytes become an empty array, so getBytes and toString never meet null.
        this.bytes = bytes == null ? new byte[0] : bytes;
    }

    public byte[] getBytes() {
        // This is the held array itself, not a copy.
        return bytes;
    }

    public String toString() {
        return "BLOB[" + bytes.length + " bytes]";
    }
}
