package com.fr.cache;

import com.fr.base.Env;
import com.fr.base.FRContext;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The store of attachments, by id. An attachment is kept in memory (the last MEMORY_SIZE of them)
 * and, when there is a current environment, also as a file (ATTACH_DIR/&lt;MD5 of the id&gt;.cas
 * under the environment's folder), so that an id saved in a settings file still finds its
 * attachment after a restart or after it has left the memory.
 */
public final class AttachmentSource {

    /** The folder, inside the environment's folder, that holds the attachment files. */
    public static final String ATTACH_DIR = "attachments";

    /** How many attachments the memory keeps, the ones used last. */
    public static final int MEMORY_SIZE = 256;

    private static final String SUFFIX = ".cas";
    /**
     * Access order (true) moves an entry to the end on get. removeEldestEntry then drops the least
     * recently used entry once there are more than 256. Because get reorders the map, even reads
     * must be synchronized.
     */
    private static final Map<String, Attachment> ATTACHMENTS = Collections.synchronizedMap(
            new LinkedHashMap<String, Attachment>(16, 0.75f, true) {
                protected boolean removeEldestEntry(Map.Entry<String, Attachment> eldest) {
                    return size() > MEMORY_SIZE;
                }
            });

    private AttachmentSource() {
    }

    /**
     * Keeps an attachment under an id, replacing what was kept under it. Without an environment
     * it is kept in memory only; a file that cannot be written is logged.
     *
     * @param id         the id
     * @param attachment the attachment
     */
    public static void putAttachment(String id, Attachment attachment) {
        if (id == null || attachment == null) {
            return;
        }
        // Memory is updated first, so the attachment is still found in memory when the file write
        // fails.
        ATTACHMENTS.put(id, attachment);
        File file = fileOf(id);
        if (file == null) {
            return;
        }
        try {
            write(id, attachment, file);
        } catch (IOException e) {
            FRContext.getLogger().error("Cannot keep attachment " + id + ": " + e.getMessage(), e);
        }
    }

    /**
     * The attachment kept under an id: from memory, or else from its file.
     *
     * @param id the id
     * @return the attachment, or null when none is kept under the id
     */
    public static Attachment getAttachment(String id) {
        if (id == null) {
            return null;
        }
        Attachment attachment = ATTACHMENTS.get(id);
        if (attachment != null) {
            return attachment;
        }
        File file = fileOf(id);
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            attachment = read(id, file);
        } catch (IOException e) {
            FRContext.getLogger().error("Cannot read attachment " + id + ": " + e.getMessage(), e);
            return null;
        }
        if (attachment != null) {
            // An attachment read from its file is kept in memory again, which may push out the
            // least recently used one.
            ATTACHMENTS.put(id, attachment);
        }
        return attachment;
    }

    private static File fileOf(String id) {
        Env env = FRContext.getCurrentEnv();
        // Without an environment or its path there is no file, and attachments live only in
        // memory.
        if (env == null || env.getPath() == null) {
            return null;
        }
        // The name is the id's MD5 as 32 hex digits plus ".cas". Any id, whatever its characters,
        // gives a valid file name.
        return new File(new File(env.getPath(), ATTACH_DIR), md5(id) + SUFFIX);
    }

    private static void write(String id, Attachment attachment, File file) throws IOException {
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        // The file is written under a ".tmp" name and then moved over the old one. A reader never
        // sees a half-written file, and a failed write leaves the old file in place.
        File tmp = new File(dir, file.getName() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp))) {
            // Layout: the id, type and file name as writeUTF strings, then the content length as
            // an int, then the content. read must follow the same order.
            out.writeUTF(id);
            // A null type or file name is stored as "" and comes back as "", not null.
            out.writeUTF(attachment.getType() == null ? "" : attachment.getType());
            out.writeUTF(attachment.getFilename() == null ? "" : attachment.getFilename());
            byte[] bytes = attachment.getBytes();
            out.writeInt(bytes.length);
            out.write(bytes);
        }
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Reads a file; null when it holds another id (two ids with the same MD5). */
    private static Attachment read(String id, File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            String storedId = in.readUTF();
            // The id is stored first so that a file reached through another id with the same MD5
            // is not taken as this id's attachment.
            if (!id.equals(storedId)) {
                return null;
            }
            String type = in.readUTF();
            String filename = in.readUTF();
            byte[] bytes = new byte[in.readInt()];
            in.readFully(bytes);
            return new Attachment(id, type, filename, bytes);
        }
    }

    private static String md5(String id) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(id.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF and "%02x" give two lowercase hex digits per byte, for example
                // -1 gives "ff". 16 bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // every JVM has MD5
            throw new IllegalStateException(e);
        }
    }
}
