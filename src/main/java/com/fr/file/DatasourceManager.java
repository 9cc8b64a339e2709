package com.fr.file;

import com.fr.base.FRContext;
import com.fr.base.ModifiedTable;
import com.fr.base.TableData;
import com.fr.data.impl.Connection;
import com.fr.general.GeneralUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's named database connections and data sets, kept as resources/datasource.xml of
 * the current environment, with the record of which of them were changed and by whom.
 * {@link #getInstance()} reads the file on first use; a change of environment drops the
 * instance, so the next call reads the new environment's file.
 */
public class DatasourceManager extends XMLFileManager {

    /** The settings file's name under the environment's resources folder. */
    public static final String FILE_NAME = "datasource.xml";

    /**
     * The holder drops the instance on a change of environment, so the next getInstance reads the
     * new environment's file.
     */
    private static final EnvXMLFileHolder<DatasourceManager> HOLDER = new EnvXMLFileHolder<DatasourceManager>(DatasourceManager::new);

    /**
     * Insertion order is kept, so datasource.xml is written in the order entries were read or put.
     */
    private final Map<String, Connection> connections = new LinkedHashMap<String, Connection>();
    private final Map<String, TableData> tableDatas = new LinkedHashMap<String, TableData>();
    private ModifiedTable connectionModified = new ModifiedTable();
    private ModifiedTable tableDataModified = new ModifiedTable();

    /**
     * @return the connections and data sets of the current environment, read from its
     * datasource.xml on first use
     */
    public static DatasourceManager getInstance() {
        return HOLDER.get();
    }

    /**
     * @return "datasource.xml"
     */
    public String fileName() {
        return FILE_NAME;
    }

    /**
     * @param name a connection's name
     * @return the connection of that name, null when there is none
     */
    public synchronized Connection getConnection(String name) {
        return connections.get(name);
    }

    /**
     * Keeps a connection under a name, replacing one of the same name; null removes the name.
     */
    public synchronized void putConnection(String name, Connection connection) {
        if (connection == null) {
            connections.remove(name);
        } else {
            connections.put(name, connection);
        }
    }

    /**
     * @param name a data set's name
     * @return the server data set of that name, null when there is none
     */
    public synchronized TableData getTableData(String name) {
        return tableDatas.get(name);
    }

    /**
     * Keeps a server data set under a name, replacing one of the same name; null removes the name.
     */
    public synchronized void putTableData(String name, TableData tableData) {
        if (tableData == null) {
            tableDatas.remove(name);
        } else {
            tableDatas.put(name, tableData);
        }
    }

    /**
     * @return the record of the changed connections (the manager's own, changes go through
     * {@link #updateSelfConnectionTotalModifiedTable})
     */
    public synchronized ModifiedTable getConnectionTotalModifiedtables() {
        // Returns the field itself, so changes made through it change the manager's record.
        return connectionModified;
    }

    /**
     * @return the record of the changed server data sets
     */
    public synchronized ModifiedTable getTableDataLocalModifyTable() {
        return tableDataModified;
    }

    /**
     * Adds the connection changes of a record, as made by the user given.
     */
    public synchronized void updateSelfConnectionTotalModifiedTable(ModifiedTable modifiedTable, String user) {
        connectionModified.update(modifiedTable, user);
    }

    /**
     * Adds the data set changes of a record, as made by the user given.
     */
    public synchronized void updateSelfTableDataTotalModifiedTable(ModifiedTable modifiedTable, String user) {
        tableDataModified.update(modifiedTable, user);
    }

    /**
     * Reads the children Connection and TableData (each with its name and its class) and the
     * change records. An entry whose class cannot be made is logged and passed over.
     */
    public void readXML(XMLableReader reader) {
        // Only child nodes are handled. Other tags, such as the ConnectionMap and TableDataMap
        // wrappers that writeXML writes, do nothing here.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("Connection".equals(tag)) {
            String name = reader.getAttrAsString("name", null);
            Connection c = (Connection) create(reader.getAttrAsString("class", null), Connection.class);
            reader.readXMLObject(c);
            // An entry without a name, or whose class could not be made, is dropped. A repeated
            // name keeps the later entry.
            if (c != null && name != null) {
                putConnection(name, c);
            }
        } else if ("TableData".equals(tag)) {
            String name = reader.getAttrAsString("name", null);
            TableData td = (TableData) create(reader.getAttrAsString("class", null), TableData.class);
            reader.readXMLObject(td);
            if (td != null && name != null) {
                putTableData(name, td);
            }
        } else if ("ConnectionModified".equals(tag)) {
            // The record is read into the existing one, so reading adds to what it already holds.
            reader.readXMLObject(getConnectionTotalModifiedtables());
        } else if ("TableDataModified".equals(tag)) {
            reader.readXMLObject(getTableDataLocalModifyTable());
        }
    }

    private static Object create(String className, Class<?> type) {
        try {
            // The class needs a no-argument constructor. Any failure is logged and gives null.
            Object o = GeneralUtils.classForName(className).getDeclaredConstructor().newInstance();
            // A class of the wrong kind gives null, so the caller's cast never fails.
            if (type.isInstance(o)) {
                return o;
            }
            FRContext.getLogger().error(className + " is not a " + type.getName());
        } catch (Exception e) {
            FRContext.getLogger().error("Cannot create " + className + ": " + e.getMessage(), e);
        }
        return null;
    }

    public void writeXML(XMLPrintWriter writer) {
        List<Map.Entry<String, Connection>> cons;
        List<Map.Entry<String, TableData>> tds;
        // The entries are copied under the lock, so writing runs without holding it and puts made
        // meanwhile do not disturb the loop.
        synchronized (this) {
            cons = new ArrayList<Map.Entry<String, Connection>>(connections.entrySet());
            tds = new ArrayList<Map.Entry<String, TableData>>(tableDatas.entrySet());
        }
        writer.startTAG("DatasourceManager");
        writer.startTAG("ConnectionMap");
        for (Map.Entry<String, Connection> e : cons) {
            // The name and class are the attributes readXML reads back to make the same class
            // again.
            writer.startTAG("Connection").attr("name", e.getKey()).attr("class", e.getValue().getClass().getName());
            e.getValue().writeXML(writer);
            writer.end();
        }
        writer.end();
        writer.startTAG("TableDataMap");
        for (Map.Entry<String, TableData> e : tds) {
            writer.startTAG("TableData").attr("name", e.getKey()).attr("class", e.getValue().getClass().getName());
            e.getValue().writeXML(writer);
            writer.end();
        }
        writer.end();
        // The change records come after the maps; readXML finds them by tag, not by position.
        writer.startTAG("ConnectionModified");
        getConnectionTotalModifiedtables().writeXML(writer);
        writer.end();
        writer.startTAG("TableDataModified");
        getTableDataLocalModifyTable().writeXML(writer);
        writer.end();
        writer.end();
    }
}
