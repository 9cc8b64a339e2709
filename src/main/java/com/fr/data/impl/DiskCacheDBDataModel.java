package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.general.data.TableDataException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a large query, kept in a temporary file instead of memory. The result set is read
 * forward only as far as a caller asks (a row, or the row count), each row read being written to
 * the file; a row asked for is read back from the file, the last one read back staying in memory.
 * Values that cannot be written (not serializable) are kept as their text. Releasing the model
 * closes the query and deletes the file.
 */
public class DiskCacheDBDataModel extends AbstractDBDataModel {

    private File cacheFile;
    private RandomAccessFile cache;
    /**
     * Entry i is the file position where row i's record begins. Each record is an int length
     * followed by the serialized row, and the list size is the number of rows written so far.
     */
    private final List<Long> offsets = new ArrayList<Long>();
    /**
     * Set at the end of the result set and on release, so that readTo stops reading.
     */
    private boolean allRead = false;

    private int lastRowIndex = -1;
    private Object[] lastRow;

    /**
     * @param database the connection the query runs through
     * @param sql      the query
     */
    public DiskCacheDBDataModel(Connection database, String sql) {
        super(database, sql);
    }

    /**
     * Reads the result set forward until the row exists in the file or the rows end.
     */
    private synchronized void readTo(int rowIndex) throws TableDataException {
        // For example, with 5 rows in the file, asking for row 7 reads and writes rows 5, 6 and 7.
        while (!allRead && offsets.size() <= rowIndex) {
            Object[] row = readNextRow();
            if (row == null) {
                allRead = true;
            } else {
                append(row);
            }
        }
    }

    private void append(Object[] row) throws TableDataException {
        try {
            if (cache == null) {
                // The file is made only when the first row is written, so a query with no rows
                // makes no file. deleteOnExit still removes a file that release did not delete.
                cacheFile = File.createTempFile("dbcache", ".rows");
                cacheFile.deleteOnExit();
                cache = new RandomAccessFile(cacheFile, "rw");
            }
            for (int i = 0; i < row.length; i++) {
                // Values that are not serializable are replaced in the row array by their text. A
                // serializable value holding parts that are not serializable still fails, as a
                // TableDataException.
                if (row[i] != null && !(row[i] instanceof Serializable)) {
                    row[i] = row[i].toString();
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(row);
            out.close();
            // Records are always appended at the end; the seek is needed because row() moves the
            // file position.
            long offset = cache.length();
            cache.seek(offset);
            // The length prefix lets row() read exactly one record.
            cache.writeInt(bytes.size());
            cache.write(bytes.toByteArray());
            offsets.add(offset);
        } catch (IOException e) {
            throw new TableDataException("Cannot write the rows of \"" + getSql() + "\" to the disk cache: " + e.getMessage(), e);
        }
    }

    private synchronized Object[] row(int rowIndex) throws TableDataException {
        // A one-row cache: reading several columns of the same row reads the file once.
        if (rowIndex == lastRowIndex) {
            return lastRow;
        }
        readTo(rowIndex);
        // Checked after readTo, so a negative row, or a row beyond the last one, fails.
        if (rowIndex < 0 || rowIndex >= offsets.size()) {
            throw new TableDataException("No row " + rowIndex + " in the query \"" + getSql() + "\"");
        }
        try {
            cache.seek(offsets.get(rowIndex));
            byte[] data = new byte[cache.readInt()];
            cache.readFully(data);
            // Every record is a stream of its own, so any row can be read back alone.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                lastRow = (Object[]) in.readObject();
                lastRowIndex = rowIndex;
                return lastRow;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new TableDataException("Cannot read row " + rowIndex + " from the disk cache: " + e.getMessage(), e);
        } catch (ClassNotFoundException e) {
            throw new TableDataException("Cannot read row " + rowIndex + " from the disk cache: " + e.getMessage(), e);
        }
    }

    /**
     * Reads the result set only as far as that row.
     */
    public boolean hasRow(int rowIndex) throws TableDataException {
        if (rowIndex < 0) {
            return false;
        }
        readTo(rowIndex);
        synchronized (this) {
            return rowIndex < offsets.size();
        }
    }

    /**
     * Reads the whole result set into the file.
     */
    public int getRowCount() throws TableDataException {
        // No row index reaches this, so the reading goes on until the rows end.
        readTo(Integer.MAX_VALUE - 1);
        synchronized (this) {
            return offsets.size();
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        Object[] row = row(rowIndex);
        if (columnIndex < 0 || columnIndex >= row.length) {
            throw new TableDataException("No column " + columnIndex + " in the query \"" + getSql() + "\"");
        }
        return row[columnIndex];
    }

    /**
     * Closes the query and deletes the cache file.
     */
    public synchronized void release() throws Exception {
        // After release, reads stop: hasRow gives false, getRowCount gives 0, and getValueAt
        // throws.
        super.release();
        allRead = true;
        offsets.clear();
        lastRowIndex = -1;
        lastRow = null;
        if (cache != null) {
            try {
                cache.close();
            } finally {
                cache = null;
                // A failed delete is only logged.
                if (!cacheFile.delete()) {
                    FRContext.getLogger().info("Cannot delete the cache file " + cacheFile);
                }
            }
        }
    }
}
