/*
 * Reads a JSON file into a table of rows and columns and serves it through the data model calls.
 * Every accessor calls load first; load returns at once once rows is set, and release clears rows
 * and columns so the next accessor reads the file again. Load resolves a relative path against the
 * current environment's folder, takes either the whole text as an array or the first array value
 * of a top-level object, and collects the columns from every object element in the order keys are
 * first met. Missing keys and JSON nulls both become null cells.
 */
package com.fr.chart.chartdata;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The rows of a JSON file: an array of objects, one object per row, whose keys are the columns
 * (in the order they are first met), or an object holding such an array. A relative path is
 * read from the environment's folder. The file is read when the rows are first asked for.
 */
public class JSONDataModel implements DataModel {
    /**
     * May be null; load then fails with a TableDataException on every accessor call.
     */
    private final String filePath;
    private List<String> columns;
    private List<Object[]> rows;

    public JSONDataModel(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Both columns and rows are set only after the whole file parsed, so a read or parse failure
     * leaves the model unloaded and the next call tries the file again.
     */
    private void load() throws TableDataException {
        if (rows != null) {
            return;
        }
        if (filePath == null) {
            throw new TableDataException("No JSON file is set");
        }
        File file = new File(filePath);
        Env env = FRContext.getCurrentEnv();
        if (!file.isAbsolute() && env != null && env.getPath() != null) {
            file = new File(env.getPath(), filePath);
        }
        try {
            // Trimming lets leading whitespace before a brace still pick the object branch; for
            // example "[{\"a\":1},{\"b\":2}]" gives columns a, b with rows {1, null} and {null,
            // 2}.
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
            JSONArray array = text.startsWith("{") ? firstArray(new JSONObject(text)) : new JSONArray(text);
            List<String> cols = new ArrayList<String>();
            List<JSONObject> objects = new ArrayList<JSONObject>();
            for (int i = 0; i < array.length(); i++) {
                // Elements that are not objects, such as numbers or nested arrays, are skipped and
                // add neither a row nor a column.
                JSONObject row = array.optJSONObject(i);
                if (row == null) {
                    continue;
                }
                objects.add(row);
                for (Iterator it = row.keys(); it.hasNext(); ) {
                    String key = (String) it.next();
                    if (!cols.contains(key)) {
                        cols.add(key);
                    }
                }
            }
            List<Object[]> rs = new ArrayList<Object[]>();
            for (JSONObject row : objects) {
                Object[] values = new Object[cols.size()];
                for (int c = 0; c < values.length; c++) {
                    Object v = row.opt(cols.get(c));
                    // JSONObject.NULL is mapped to Java null so an explicit JSON null and an
                    // absent key look the same to callers.
                    values[c] = v == JSONObject.NULL ? null : v;
                }
                rs.add(values);
            }
            columns = cols;
            rows = rs;
        } catch (IOException e) {
            throw new TableDataException("Cannot read " + file + ": " + e.getMessage(), e);
        } catch (JSONException e) {
            throw new TableDataException("Not JSON rows in " + file + ": " + e.getMessage(), e);
        }
    }

    /**
     * "First" follows the key iteration order of the parsed JSONObject, not necessarily the order
     * in the file text.
     */
    private static JSONArray firstArray(JSONObject object) throws TableDataException {
        for (Iterator it = object.keys(); it.hasNext(); ) {
            JSONArray a = object.optJSONArray((String) it.next());
            if (a != null) {
                return a;
            }
        }
        throw new TableDataException("The JSON object holds no array of rows");
    }

    public int getColumnCount() throws TableDataException {
        load();
        return columns.size();
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        load();
        if (columnIndex < 0 || columnIndex >= columns.size()) {
            throw new TableDataException("No column " + columnIndex);
        }
        return columns.get(columnIndex);
    }

    public boolean hasRow(int rowIndex) throws TableDataException {
        load();
        return rowIndex >= 0 && rowIndex < rows.size();
    }

    public int getRowCount() throws TableDataException {
        load();
        return rows.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        load();
        // hasRow calls load again, which returns at once because rows is already set.
        if (!hasRow(rowIndex) || columnIndex < 0 || columnIndex >= columns.size()) {
            throw new TableDataException("No cell at row " + rowIndex + ", column " + columnIndex);
        }
        return rows.get(rowIndex)[columnIndex];
    }

    /**
     * Drops the rows read; they are read again when asked for.
     */
    public void release() {
        // Clearing rows is what makes load read the file again.
        rows = null;
        columns = null;
    }
}
