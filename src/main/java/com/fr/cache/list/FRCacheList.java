package com.fr.cache.list;

import com.fr.base.FRContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;

/**
 * A list that keeps its first elements in memory and writes the ones after them to a temporary
 * file, so that a very long list (the values a streamed report gathers) does not fill the memory.
 * Elements written out are read back when asked for; an element that cannot be serialized stays
 * in memory. {@link #release()} deletes the file.
 */
public class FRCacheList extends AbstractList implements RandomAccess {
    private final int maxInMemory;
    private final String prefix;
    private final List memory = new ArrayList();

    private RandomAccessFile file;
    private File path;
    // place in the file of each element after the first maxInMemory; -1 for one kept in 'others'
    private long[] offsets = new long[16];
    private int spilled;
    private final Map others = new HashMap();

    /**
     * @param maxInMemory how many elements stay in memory
     * @param prefix      the start of the temporary file's name
     */
    public FRCacheList(int maxInMemory, String prefix) {
        this.maxInMemory = Math.max(0, maxInMemory);
        // File.createTempFile needs a prefix of at least three characters, so a shorter prefix is
        // padded. For example "ab" becomes "FRCab", and null becomes "FRCnull".
        this.prefix = prefix == null || prefix.length() < 3 ? "FRC" + prefix : prefix;
    }

    public synchronized boolean add(Object o) {
        if (memory.size() < maxInMemory) {
            memory.add(o);
            return true;
        }
        if (spilled == offsets.length) {
            // Doubling keeps appends cheap: 16, 32, 64 slots.
            offsets = Arrays.copyOf(offsets, offsets.length * 2);
        }
        long offset = -1;
        // Only null or Serializable elements go to the file. Any other element is kept in 'others'
        // under its spill index, with offset -1.
        if (o == null || o instanceof Serializable) {
            try {
                offset = write(o);
            } catch (IOException e) {
                FRContext.getLogger().error("Cannot cache a list element: " + e.getMessage(), e);
            }
        }
        // A failed write also leaves the offset at -1, so the element stays in memory instead of
        // being lost.
        if (offset < 0) {
            others.put(Integer.valueOf(spilled), o);
        }
        offsets[spilled++] = offset;
        return true;
    }

    public synchronized Object get(int index) {
        if (index < 0 || index >= size()) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size());
        }
        if (index < memory.size()) {
            return memory.get(index);
        }
        // Spilling starts only once memory holds maxInMemory elements, so index minus that count
        // is the spill index.
        int i = index - memory.size();
        if (offsets[i] < 0) {
            return others.get(Integer.valueOf(i));
        }
        try {
            return read(offsets[i]);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read a cached list element: " + e.getMessage(), e);
        }
    }

    public synchronized int size() {
        return memory.size() + spilled;
    }

    private long write(Object o) throws IOException {
        if (file == null) {
            path = File.createTempFile(prefix, ".cache");
            // deleteOnExit removes the file at JVM exit even if release is never called.
            path.deleteOnExit();
            file = new RandomAccessFile(path, "rw");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Each element gets its own ObjectOutputStream, so it can be read back alone from its
        // offset.
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(o);
        out.close();
        // Records are appended as a 4-byte length followed by the serialized bytes. The offset
        // returned points at the length.
        long offset = file.length();
        file.seek(offset);
        file.writeInt(bytes.size());
        file.write(bytes.toByteArray());
        return offset;
    }

    private Object read(long offset) throws IOException, ClassNotFoundException {
        file.seek(offset);
        byte[] b = new byte[file.readInt()];
        file.readFully(b);
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }

    /**
     * Empties the list and deletes its temporary file.
     */
    public synchronized void release() {
        memory.clear();
        others.clear();
        // Only the count is reset; the offsets array keeps its grown size.
        spilled = 0;
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
            path.delete();
            file = null;
            path = null;
        }
    }

    /**
     * AbstractList.clear removes through remove(), which this list does not support. Clearing goes
     * through release instead, which also deletes the file.
     */
    public void clear() {
        release();
    }
}
