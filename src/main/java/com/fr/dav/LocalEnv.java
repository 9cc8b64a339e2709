/*
 * Implements Env for a designer working directly on a local WEB-INF folder. File and template
 * operations resolve relative paths against path with StableUtils.pathJoin, and database
 * operations open a JDBC connection from a Connection definition, pick a Dialect for it, read
 * metadata or rewrite SQL, then close the connection. Resource writes go to a temporary file that
 * is renamed into place under a per-file monitor. A timer, started at most once, polls the
 * registered UserBaseEnv for timed-out remote users. Plugin methods copy plugin files into the
 * plugins and lib folders and collect the jar paths to remove, and several Env methods return
 * fixed local answers such as no locks, root access and an empty user.
 */
package com.fr.dav;

import com.fr.base.ConfigManager;
import com.fr.base.Env;
import com.fr.base.EnvException;
import com.fr.base.FRContext;
import com.fr.base.ModifiedTable;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.StoreProcedureParameter;
import com.fr.base.TableData;
import com.fr.base.platform.PlatformProvider;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.OracleDialect;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.file.DatasourceManager;
import com.fr.file.WebXmlConfigManager;
import com.fr.file.filetree.FileNode;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.general.IOUtils;
import com.fr.general.Inter;
import com.fr.general.ModuleContext;
import com.fr.general.data.TableDataException;
import com.fr.plugin.ExtraClassManager;
import com.fr.plugin.Plugin;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.JavaCompileInfo;
import com.fr.stable.ParameterProvider;
import com.fr.stable.ProductConstants;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.SvgProvider;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.fun.DialectCreator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.J2EEContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Relative paths are resolved against path, so most methods need path set, by constructor or
 * readXML, before use.
 */
public class LocalEnv implements Env {
	/**
	 * File extensions returned as-is by getSupportedTypes as the kinds of files this environment
	 * handles.
	 */
	public static final String[] FILE_TYPE = new String[]{"cpt", "frm", "form", "cht", "chart", "xls", "xlsx"};
    /**
     * Milliseconds testConnection waits for a connection test: 30 * 1000 = 30000, i.e. 30 seconds.
     */
    public static final int TIMEOUT = 30 * 1000;
    /**
     * Removed from the parent folder name in fetchAppName, e.g. report.war becomes report.
     */
    public static final String WAR_SUFFIX = ".war";

    /**
     * Root folder of the environment; checkValid accepts it only as an existing directory named
     * WEB-INF, and readXML/writeXML persist it as the DIR element.
     */
    public String path;

    /**
     * Stays null until startUserCheckTimer runs, so it also serves as the flag read by
     * isNoRemoteUser.
     */
    private Timer userCheckTimer = null;
    /**
     * Read on every timer tick, so it may be registered before or after the timer starts; while it
     * is null a tick does nothing.
     */
    private UserBaseEnv userBaseEnv = null;
    /**
     * Null or empty means getLicName falls back to its default file name.
     */
    private String licName;

    public static LocalEnv createEnv() {
        return createEnv(null);
    }

    public static LocalEnv createEnv(String path) {
        return new LocalEnv(path);
    }
    
    /**
     * Maps a temporary resource file name to the monitor that serializes writes of that file;
     * entries are added once and kept for the life of this object.
     */
    private ConcurrentHashMap<String, Object> fileLocks = new ConcurrentHashMap<String, Object>();
    /**
     * Guards the check-then-put on fileLocks so two writers of the same file receive the same
     * monitor object.
     */
    private transient Object writeResourceLock = new Object();

    /**
     * Constructor.
     */
    public LocalEnv() {
    }

    /**
     * Constructor.
     *
     * @param path 根目录。
     */
    public LocalEnv(String path) {
        this.path = path;
    }

    /**
     * 注册UserEnv
     *
     * @param userEnv UserEnv
     */
    public void registerUserEnv(UserBaseEnv userEnv) {
        userBaseEnv = userEnv;
    }

    /**
     * 开始定时测试用户连接是否超时
     */
    public void startUserCheckTimer() {
        // Synchronizing on this makes the null check and the timer creation atomic, so concurrent
        // callers create at most one timer.
        synchronized (this) {
            if (userCheckTimer != null) {
                return;
            }
            userCheckTimer = new Timer();
            // First run after 120000 ms and then every 120000 ms, i.e. every two minutes.
            userCheckTimer.schedule(new TimerTask() {
                public void run() {
                    try {
                        if (userBaseEnv == null) {
                            return;
                        }
                        userBaseEnv.checkUserConnectedTimeOut();
                    } catch (Throwable ioe) {
                        // Every throwable is caught and logged at info level, because an exception
                        // escaping a TimerTask would end the Timer thread and stop all later
                        // checks.
                        FRContext.getLogger().info(ioe.getMessage());
                    }
                }
            }, 120000, 120000);
        }
    }

    /**
     * 是否无远程用户
     *
     * @return 是则返回true。
     */
    public boolean isNoRemoteUser() {
        // True until startUserCheckTimer has run once; no code in this class sets the timer back
        // to null.
        return userCheckTimer == null;
    }

    /**
     * 返回表的修改信息
     *
     * @param DataSourceName 取数类型
     * @return ModifiedTable
     */
    public ModifiedTable getDataSourceModifiedTables(String DataSourceName) {
        // Only the exact value CONNECTION selects the connection tables; every other value reads
        // the table-data modifications.
        if (ComparatorUtils.equals(DataSourceName, "CONNECTION")) {
            return DatasourceManager.getInstance().getConnectionTotalModifiedtables();
        }
        return DatasourceManager.getInstance().getTableDataLocalModifyTable();
    }


    /**
     * 向服务器写入断开权限后表的修改信息
     *
     * @param modifiedTable 表创建或修改信息
     * @param DataSource    取数类型
     * @return 是否写入成返回true
     */
    public boolean writeDataSourceModifiedTables(ModifiedTable modifiedTable, String DataSource) {
        // Same selector as getDataSourceModifiedTables; the update is tagged with the source name
        // local, and the method reports success unconditionally.
        if (ComparatorUtils.equals(DataSource, "CONNECTION")) {
            DatasourceManager.getInstance().updateSelfConnectionTotalModifiedTable(modifiedTable, "local");
        } else {
            DatasourceManager.getInstance().updateSelfTableDataTotalModifiedTable(modifiedTable, "local");
        }
        return true;
    }

    /**
     * 获取当前路径。
     *
     * @return 当前路径。
     */
    public String getPath() {
        return path;
    }

    /**
     * 获取lic名。
     *
     * @return lic名。
     */
    public String getLicName() {
        // Falls back to a fixed default license file name whenever StringUtils.isEmpty reports
        // licName empty.
        return StringUtils.isEmpty(licName) ? "FineReport.lic" : licName;
    }

    public void setLicName(String licName) {
        this.licName = licName;
    }

    /**
     * 获得环境描述。该描述要求是本地化的。
     *
     * @return 当前环境描述。
     */
    public String getEnvDescription() {
        return Inter.getLocText("Env-Local_Directory");
    }

    /**
     * Login.
     *
     */
    public void signIn() throws Exception {
        // Local sign-in only validates the folder; no credentials are involved.
        checkValid();
    }

    /**
     * 检查path是否为有效的WEB-INF目录。
     *
     * @throws EnvException 如果失败。
     */
    private void checkValid() throws EnvException {
        // new File throws NullPointerException when path is null, so signIn with an unset path
        // fails before either EnvException.
        File f = new File(this.path);
        if (!f.isDirectory()) {
            throw new EnvException(this.path + " is not a valid directory.");
        }
        // The folder itself must be named WEB-INF; a directory that merely contains a WEB-INF
        // folder is rejected.
        if (!ComparatorUtils.equals(f.getName(), "WEB-INF")) {
            throw new EnvException(Inter.getLocText("FR-Designer_Env-Des1"));
        }
    }

    /**
     * Logout.
     *
     * @return 注销成功则返回true。
     */
    public boolean signOut() throws Exception {
        return true;
    }

    /**
     * 判断模板文件是否存在。
     *
     * @param filePath 模板路径文件。
     * @return 是否存在。
     * @throws Exception 如果出错。
     */
    public boolean isTemplateExist(String filePath) throws Exception {
        // A null path is reported as missing instead of being passed to pathJoin.
        if (filePath == null) {
            return false;
        }

        // Template paths are relative to the reportlets folder under path, unlike createFile or
        // fileExists, which resolve directly under path.
        File file = new File(StableUtils.pathJoin(path, "reportlets", filePath));

        return file.exists();
    }

    public void unlockTemplate(String filePath) throws Exception {
        // do nothing.
    }

    /**
     * Create a folder in the path.
     *
     * @param p The new path value.
     * @return Create folder succesfully return true.
     */
    public boolean createFolder(String p) {
        File file = new File(StableUtils.pathJoin(path, p));

        // exists is true for a regular file too, so a file already at that path also yields true
        // without any folder being created.
        if (file.exists()) {
            return true;
        } else {
            return StableUtils.mkdirs(file);
        }
    }

    /**
     * 新建文件。
     *
     * @param filePath 模板路径文件。
     * @return 是否新建成功。
     * @throws Exception 如果出错。
     */
    public boolean createFile(String filePath) throws Exception {
        File file = new File(StableUtils.pathJoin(path, filePath));
        // Short-circuits: an existing file returns true without calling makesureFileExist.
        return file.exists() || StableUtils.makesureFileExist(file);
    }

    /**
     * 判断文件是否已经存在。
     *
     * @param filePath 模板路径文件。
     * @return 是否存在。
     */
    public boolean fileExists(String filePath) {
        return new File(StableUtils.pathJoin(path, filePath)).exists();
    }

    /**
     * 判断模板文件是否锁定。
     *
     * @param filePath 模板路径文件。
     * @return 是否锁定。
     * @throws Exception 如果出错。
     */
    public boolean fileLocked(String filePath) throws Exception {
        //无锁定
        return false;
    }

    /**
     * 列出指定路径下的文件和文件夹。
     *
     * @param p 相对路径。
     * @return 文件节点数组。
     */
    public FileNode[] listFile(String p) {
        File file = new File(StableUtils.pathJoin(path, p));
        return listFile(file, p);
    }

    public FileNode[] listReportPathFile(String p) throws Exception {
        // Resolves against the current environment's web report path rather than this object's
        // path, while p is still used as the path of the returned nodes.
        File file = new File(StableUtils.pathJoin(FRContext.getCurrentEnv().getWebReportPath(), p));
        return listFile(file, p);
    }

    private FileNode[] listFile(File file, String p) {
        List<FileNode> list = new ArrayList<FileNode>();
        // A plain file yields exactly one node whose path is p itself.
        if (file.isFile()) {
            // 路径本身是文件时直接返回该文件
            list.add(new FileNode(p, file.isDirectory()));
        } else {
            // listFiles returns null when file is not a directory or cannot be read, which becomes
            // an empty result; Java does not specify the order of the listing.
            File[] subs = file.listFiles();
            int size = subs == null ? 0 : subs.length;
            for (int i = 0; i < size; i++) {
                File sub = subs[i];
                // 子节点路径补全为相对路径
                list.add(new FileNode(StableUtils.pathJoin(p, sub.getName()), sub.isDirectory()));
            }
        }
        return list.toArray(new FileNode[list.size()]);
    }

    /**
     * 获取Cpt
     *
     * @param filePath 指定路径
     * @return Cpt
     */
    public FileNode[] listCpt(String filePath) {
        // Non-recursive listing: cpt files plus the immediate subfolders.
        return listCpt(filePath, false);
    }

    /**
     * 列出所有cpt文件。
     *
     * @return 所有cpt文件。
     */
    public FileNode[] listCpt(String filePath, boolean isSearch) {
        List<FileNode> list = new ArrayList<FileNode>();
        // Any exception during the walk is logged and the nodes gathered up to that point are
        // still returned.
        try {
            listAll(filePath, list,isSearch);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return list.toArray(new FileNode[list.size()]);
    }

    // 列出所有cpt
    private void listAll(String currentPath, List l, boolean isSearch) throws Exception {
        // Uses the public listFile, so each level is resolved against path again.
        FileNode[] files = listFile(currentPath);
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFileType("cpt")) {
                l.add(files[i]);
            } else if (files[i].isDirectory()) {
            	if(isSearch){
            		// In search mode folders are descended into and never added themselves, so the
            		// result holds only cpt files; the child path is currentPath plus
            		// File.separator plus the folder name.
            		listAll(currentPath + (File.separator + files[i].getName()), l, true);
            	} else {
            		// Without search the folder node itself is returned, leaving expansion to the
            		// caller.
            		l.add(files[i]);
            	}
            }
        }
    }

    /**
     * 测试数据库连接。
     *
     * @param connection 当前连结。
     * @return 连结成功返回true。
     */
    public boolean testConnection(final Connection connection) {
        // A null connection counts as failure without starting a thread.
        if (connection == null) {
            return false;
        }
        try {
            // The test runs on a separate thread so that a hanging driver cannot block the caller
            // beyond TIMEOUT.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            FutureTask<Object> future = new FutureTask<Object>(new Callable<Object>() {
                public Object call() throws Exception {
                    connection.testConnection();
                    return null;
                }
            });
            executor.submit(future);
            // get throws TimeoutException after 30000 ms, or ExecutionException wrapping the
            // test's own failure; both land in the catch and return false.
            future.get(TIMEOUT, TimeUnit.MILLISECONDS);

            return true;
        } catch (Exception e) {
            FRContext.getLogger().errorWithServerLevel(e.getMessage(), e);
            return false;
        }
    }

    /**
     * 当前用户。
     *
     * @return 当前用户。
     */
    public String getUser() {
        // Local mode has no login, so the user is the empty string.
        return StringUtils.EMPTY;
    }
    
    /**
     * 返回情指定数据库连接下所有的schema
     *
     * @param connection 数据库连接
     * @return schema名数组
     */
    public String[] getTableSchema(Connection connection) throws Exception {
        // A null connection returns null, not an empty array.
        if (connection == null) {
            return null;
        }
        java.sql.Connection con = connection.createConnection();
        if (con == null) {
            throw new Exception("Cannot connect to database!");
        }
        // connection连接要用同一个
        Dialect dialect = DialectFactory.generateDialect(con);
        String[] schemas;
        try {
            // finally closes the JDBC connection whether or not getSchemas throws.
            schemas = dialect.getSchemas(con);
        } finally {
            // 关闭connection
            DBUtils.closeConnection(con);
        }
        return schemas;
    }

    /**
     * 依照catalog、schema列出所有表视图过程。
     *
     * @param connection 当前连结。
     * @param type       类型。
     * @param schema     如果设置了。
     * @return 表视图等数组。
     */
    public TableProcedure[] getTableProcedure(Connection connection, String type, String schema) throws Exception {
        TableProcedure[] results = null;
        ResultSet rs = null;
        String catalog = null;

        java.sql.Connection con = connection.createConnection();
        if (con == null) {
            throw new Exception("Cannot connect to database!");
        }

        // The catalog is queried only when a schema is given; with a null schema both catalog and
        // schema go to the dialect as null.
        if (schema != null) {
            catalog = con.getCatalog();
        }
        // 优先使用插件提供的方言
        DialectCreator dialectCreator = ExtraClassManager.getInstance().getDialectCreator();
        Dialect dialect = null;
        if (dialectCreator != null) {
            try {
                // Any failure creating the plugin dialect, whether from generate or from
                // instantiating the class, falls back on the dialect detected from the live
                // connection.
                Class clazz = dialectCreator.generate(connection);
                dialect = (Dialect) clazz.newInstance();
            } catch (Exception e) {
                dialect = DialectFactory.generateDialect(con);
            }
        } else {
            dialect = DialectFactory.generateDialect(con);
        }

        // TABLE and ALLTABLE call the same dialect method and differ only in the final flag; an
        // unrecognized type leaves results null.
        if (ComparatorUtils.equals(type, "TABLE")) {
            results = dialect.getTableProcedure(con, schema, false);
        } else if (ComparatorUtils.equals(type, "VIEW")) {
            results = getViewTableList(con, rs, catalog, schema, dialect);
        } else if (ComparatorUtils.equals(type, "PROCEDURE")) {
            results = dialect.getProcedureList(con, rs, catalog, schema);
        } else if (ComparatorUtils.equals(type, "ALLTABLE")) {
            results = dialect.getTableProcedure(con, schema, true);
        }

        con.close();

        return results;
    }

    private TableProcedure[] getViewTableList(java.sql.Connection con, ResultSet rs, String catalog, String schema, Dialect dialect) {
        java.util.List<TableProcedure> resultList = new ArrayList<TableProcedure>();
        try {
            DatabaseMetaData dmd = con.getMetaData();
            String[] type = {"VIEW"};
            try {
                // % is the JDBC pattern matching every table name, and the type filter limits rows
                // to views.
                rs = dmd.getTables(catalog, schema, "%", type);
            } catch (SQLException e) {
                rs = dmd.getTables(catalog, schema, "%", type);
            }
            while (rs.next()) {
                // Per JDBC getTables, columns 2, 3 and 4 are TABLE_SCHEM, TABLE_NAME and
                // TABLE_TYPE.
                resultList.add(new TableProcedure(rs.getString(2), rs.getString(3), rs.getString(4), dialect));
            }
            rs.close();
        } catch (SQLException e) {
            // A SQL error is logged and the views read before it are still returned.
            FRContext.getLogger().errorWithServerLevel(e.getMessage(), e);
        }
        TableProcedure[] results = resultList.toArray(new TableProcedure[resultList.size()]);
        return results;
    }

    /**
     * 列出路径指向的所有存储过程或函数
     * @param connection 连接
     * @param paths 指向的路径
     * @return TableProcedure对象的List
     */
    public List getProcedures(Connection connection, String[] paths, boolean isShowSystem, boolean isSelect) throws Exception {
        Map map = new HashMap();
        List resultList = new ArrayList();
        java.sql.Connection conn = connection.createConnection();
        TableProcedure[] result = null;
        String catalog = null;
        DatabaseMetaData dbmd = conn.getMetaData();
        // Each paths entry is looked up separately; an empty array does a single lookup with null
        // catalog and null path.
        if (paths.length > 0) {
            for(int i = 0, size = paths.length; i < size; i++) {
                String path = paths[i];
                // catalog is fetched at the first non-null path and then keeps that value for
                // later entries, including null ones.
                if (path != null) {
                    catalog = conn.getCatalog();
                }
                // The else branch runs only when isShowSystem is true and isSelect is false, and
                // it requires the connection's dialect to be an OracleDialect; any other dialect
                // throws ClassCastException at the cast.
                if(!isShowSystem || isSelect) {
                    result = DataCoreUtils.getTableProcedureOfStoreProcedure(dbmd, catalog, path, isShowSystem);
                }else{
                    Dialect dialect = DialectFactory.generateDialect(conn);
                    result = ((OracleDialect)dialect).getProcedureList(conn, null, null, path);
                }
                // Null results become empty arrays, so neither the returned list nor the procedure
                // map receives null entries.
                if (result == null) {
                    result = new TableProcedure[0];
                }
                // A repeated path overwrites its map entry while resultList keeps one array per
                // input entry, so the list can be longer than the map.
                map.put(path, result);
                resultList.add(result);
            }
        } else {
            result = DataCoreUtils.getTableProcedureOfStoreProcedure(dbmd, catalog, null, isShowSystem);
            if (result == null) {
                result = new TableProcedure[0];
            }
            map.put(null, result);
            resultList.add(result);
        }
        conn.close();
        // The map is registered for this connection only after the JDBC connection is closed; an
        // exception earlier leaves it unregistered.
        DataCoreUtils.putProcedureMap(connection, map);
        return resultList;
    }

    /**
     * 获取TableData的Parameter
     *
     * @param tabledata 报表块TableData
     * @return Parameter
     */
    public ParameterProvider[] getTableDataParameters(TableData tabledata) {
        ParameterProvider[] result = null;
        if (tabledata != null) {
            // A fresh Calculator with no pushed name spaces resolves the parameters.
            Calculator c = Calculator.createCalculator();
            result = tabledata.getParameters(c);
        }
        // Both a null tabledata and a null result give an empty array.
        return result == null ? new ParameterProvider[0] : result;
    }

    /**
     * 获取存储过程的输入Parameter
     *
     * @param storeProcedure 存储过程
     * @return Parameter
     */
    public Parameter[] getStoreProcedureParameters(StoreProcedure storeProcedure) throws Exception {
        return storeProcedure.get_IN_Parameters();
    }

    /**
     * 预览报表块TableData时调用
     *
     * @param tableData     报表块中的TableData
     * @param parameterMap  参数
     * @param previewLayout 预览行数
     * @return EmbeddedTableData 内嵌的TableData
     */
    public EmbeddedTableData previewTableData(Object tableData, Map parameterMap, int previewLayout) throws TableDataException {
        // rowCount -1 keeps the row-range rewrite off: with previewLayout >= 0 the test rowCount
        // >= previewLayout fails, e.g. -1 >= 0 is false, and with previewLayout < 0 the first test
        // already fails.
        return previewTableData(tableData, parameterMap, previewLayout, -1, new String[0], new int[0]);
    }

    /**
     * 预览报表块TableData时调用
     *
     * @param tableData     报表块中的TableData
     * @param parameterMap  参数
     * @param previewLayout 预览行数
     * @return EmbeddedTableData 内嵌的TableData
     */
    public EmbeddedTableData previewTableData(Object tableData, Map parameterMap, int previewLayout, int rowCount, String[] typeNames, int[] type) throws TableDataException {
        EmbeddedTableData dataModel = null;
        TableData ds = null;
        try {
            // Working on a clone keeps setQuery below from changing the caller's table data.
            ds = (TableData) ((TableData) tableData).clone();
        } catch (CloneNotSupportedException e) {
            // On clone failure a dialog is shown and ds stays null for the rest of the method.
            JOptionPane.showMessageDialog(null, e.getMessage());
            FRContext.getLogger().error(e.getMessage(), e);
        }
        Calculator c = Calculator.createCalculator();
        ParameterMapNameSpace ns = ParameterMapNameSpace.create(parameterMap);

        // Parameters reach the table data through this name space; finally removes it even when
        // embedify throws.
        c.pushNameSpace(ns);
        try {
            int layout = previewLayout;
            // The rewrite applies only to database table data when a row range is given, e.g.
            // previewLayout 0 and rowCount 100 asks the dialect for SQL limited to that range.
            if (previewLayout >= 0 && rowCount >= previewLayout && ds instanceof DBTableData) {
                java.sql.Connection con = null;
                try {
                    DBTableData dbTableData = (DBTableData) ds;
                    con = dbTableData.getDatabase().createConnection();
                    // The dialect is detected from the table data's own database connection,
                    // opened here only for that purpose.
                    String sql = DialectFactory.generateDialect(con).getRowRangeSql(dbTableData.getQuery(), previewLayout, rowCount, typeNames);
                    dbTableData.setQuery(sql);
                    // Because the rewritten SQL already limits the rows, layout -1 tells embedify
                    // not to cut rows again.
                    layout = -1;
                } catch (Exception e) {
                } finally {
                    // Exceptions in this block are swallowed; if one occurs before setQuery, the
                    // original query runs with layout still equal to previewLayout, and the
                    // connection is closed either way.
                    DBUtils.closeConnection(con);
                }
            }
            dataModel = EmbeddedTableData.embedify(ds, c, layout);
        } catch (TableDataException ex) {
            // The failure is logged and rethrown as a new TableDataException wrapping the
            // original.
            FRContext.getLogger().log(Level.WARNING, ex.getMessage());
            // 记录日志
            throw new TableDataException(ex.getMessage(), ex);
        } finally {
            c.removeNameSpace(ns);
        }

        // A null model becomes an empty EmbeddedTableData, so a normal return is never null.
        return dataModel == null ? new EmbeddedTableData() : dataModel;
    }

    /**
     * 使用原生资源管理器打开文件所在文件夹。
     *
     * @param fileNode 文件。
     */
    public void openContainerFolder(FileNode fileNode) {
        if (fileNode == null) {
            return;
        }

        // The node's env path is relative to path, and openWindowsFolder receives the joined
        // folder path.
        IOUtils.openWindowsFolder(StableUtils.pathJoin(path, fileNode.getEnvPath()));
    }

    /**
     * 读取.
     *
     * @param reader XML读取器。
     */
    public void readXML(XMLableReader reader) {
        // Only a child DIR element is read; its text replaces path, mirroring writeXML.
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("DIR".equals(tag)) {
                path = reader.getElementValue();
            }
        }
    }

    /**
     * 写入.
     *
     * @param writer XML输出器。
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("DIR").textNode(path).end();
    }
    
    /**
     * 将模板的xml记录写入临时文件
     */
    private void writeTempFile(final XMLFileManagerProvider xmlFile, String filePathTemp) throws Exception {
        // writeBean creates the file and its folders under resources before opening it.
        OutputStream out = writeBean(filePathTemp, "resources");
        XMLTools.writeOutputStreamXML(xmlFile, out);
        // flush and close complete the temporary file before renameTo moves it.
        out.flush();
        out.close();
    }
    
    
    /**
     * 重命名
     * @param filePath 目标文件名
     * @param filePathTemp 临时文件名
     * @throws Exception 如果出错。
     */
    private void renameTo(String filePath, String filePathTemp) throws Exception {
        // Both names resolve under the resources folder, so the rename stays within one directory.
        File file = new File(StableUtils.pathJoin(getPath(), "resources", filePathTemp));
        File toFile = new File(StableUtils.pathJoin(getPath(), "resources", filePath));
        IOUtils.renameTo(file, toFile);
    }

    /**
     * 写入模板。
     *
     * @param xmlFile 模板。
     * @return 是否成功。
     * @throws Exception 如果出错。
     */
    public final boolean writeResource(final XMLFileManagerProvider xmlFile) throws Exception {
        Object lock;
        String filePath = xmlFile.fileName();
        // The lock key is the temporary name, e.g. config.xml maps to config.xml.tmp, so all
        // writers of one resource share one monitor.
        String filePathTemp = filePath + ".tmp";
        synchronized (writeResourceLock) {
            if (!fileLocks.containsKey(filePathTemp)) {
                fileLocks.put(filePathTemp, new Object());
            }
            lock = fileLocks.get(filePathTemp);
        }

        // Holding the per-file monitor across write and rename stops two threads from interleaving
        // output in the same temporary file or renaming a half-written one.
        synchronized (lock) {
            //先写到临时文件，再改为正式文件
            writeTempFile(xmlFile, filePathTemp);
            renameTo(filePath, filePathTemp);
        }
        // The web.xml update runs outside the per-file monitor and only after the rename; an
        // exception while writing skips it.
        setWebXMLConfigManager(xmlFile);
        return true;
    }

    /**
     * 如果编辑的是ConfigManager，需要把web.xml里的servlet-mapping更新
     * @param xmlFile 写入的配置
     * @throws IOException 如果出错。
     */
    private void setWebXMLConfigManager(XMLFileManagerProvider xmlFile) throws IOException {
        // Runs only for ConfigManager instances and a non-empty path, because web.xml is located
        // directly under path.
        if (xmlFile instanceof ConfigManager && StringUtils.isNotEmpty(path)) {
            File webXMLfile = new File(StableUtils.pathJoin(path,"web.xml"));
            new WebXmlConfigManager((ConfigManager) xmlFile,webXMLfile).saveServletMapping();
        }
    }

    /**
     * 读出资源。
     *
     * @param filePath 模板文件。
     * @return 输入流。
     * @throws Exception 如果出错。
     */
    public InputStream readResource(String filePath) throws Exception {
        // Returns null rather than throwing when the resource file is missing, as readBean does.
        return readBean(filePath, "resources");
    }


    public InputStream readBean(String filePath, String path) throws Exception {
        // The second argument names a subfolder under getPath and shadows the path field within
        // this method.
        File file = new File(StableUtils.pathJoin(getPath(), path, filePath));
        if (!file.exists()) {
            return null;
        }

        return new FileInputStream(file);
    }

    public OutputStream writeBean(String filePath, String path) throws Exception {
        File file = new File(StableUtils.pathJoin(getPath(), path, filePath));
        // makesureFileExist creates the file and missing folders first; FileOutputStream then
        // truncates any existing content.
        StableUtils.makesureFileExist(file);
        return new FileOutputStream(file);
    }

    /**
     * 获取列字段Columns
     *
     * @param connectionName 数据库连接名
     * @param sql            语句
     * @param tableName      表名
     * @return 列名数组
     */
    public String[] getColumns(String connectionName, String sql, String tableName) throws Exception {
        String[] columnNames;
        java.sql.Connection conn = null;
        try {
            // The dialect is looked up by connection name, while the JDBC connection is opened
            // separately from the same name.
            NameDatabaseConnection con = new NameDatabaseConnection(connectionName);
            conn = con.createConnection();
            Dialect dia = DialectFactory.getDialectByName(connectionName);
            String linkSQL = DataCoreUtils.createSelectSQL(sql, tableName, dia);
            // createSelectSQL builds the query from sql and tableName for the dialect, and the
            // column names are then obtained for that query through conn.
            columnNames = DBUtils.checkInColumnNames(conn, linkSQL);
        } finally {
            DBUtils.closeConnection(conn);
        }
        return columnNames;
    }


    /**
     * 获取WebReportPath路径
     *
     * @return String
     */
    public String getWebReportPath() {
        // Parent of the WEB-INF folder, e.g. /apps/report/WEB-INF gives /apps/report;
        // File.getParent returns null when path has no parent.
        return new File(getPath()).getParent();
    }

    /**
     * 获取存储过程文本
     *
     * @param connectionName 连接名
     * @param procedureName  存储过程名
     * @return String
     */
    public String getProcedureText(String connectionName, String procedureName) throws Exception {
        Connection con = DatasourceManager.getInstance().getConnection(connectionName);
        // The configured charset is passed so the dialect can decode the procedure text.
        String charset = con.getNewCharsetName();
        java.sql.Connection conn = con.createConnection();
        Dialect dialect = DialectFactory.generateDialect(conn);
        String text = dialect.getStoreProcedureText(conn, procedureName, charset);
        conn.close();
        return text;
    }

    /**
     * 读取指定路径的SVG图片。
     *
     * @param path 图片所在相对路径
     * @return svg图片列表
     */
    public File[] readPathSvgFiles(String path) {
        // Resolves against the global env provider's path, not this object's path.
        String svgPath = StableUtils.pathJoin(GeneralContext.getEnvProvider().getPath(), "resources", path);
        File dir = new File(svgPath);
        // A missing folder is created; if it still does not exist afterwards, the empty array is
        // returned.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (dir.exists() && dir.isDirectory()) {
            return dir.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    // The suffix test has no dot, so any name ending in svg matches.
                    return name.endsWith("svg");
                }
            });
        } else {
            return new File[0];
        }
    }

    /**
     * 将svg写成图片文件。
     *
     * @param svg 是实现了SvgProvider接口的工具类。
     * @return 是否写入成功。
     * @throws Exception 写入出错。
     */
    public boolean writeSvgFile(SvgProvider svg) throws Exception {
        // The file is written at the provider's own path, not resolved against path.
        FileOutputStream fos = new FileOutputStream(svg.getFilePath());
        OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
        // 输入
        DOMSource xmlSource = new DOMSource((svg.getSvgDocument()));
        StreamResult outputTarget = new StreamResult(osw);
        // 输出
        try {
            // A transformer created without a stylesheet copies the DOM unchanged into the UTF-8
            // writer.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            try {
                transformer.transform(xmlSource, outputTarget);
            } catch (TransformerException e) {
                // A transform failure is only logged and the method still returns true; only a
                // configuration failure returns false.
                FRContext.getLogger().error(e.getMessage());
            }
        } catch (TransformerConfigurationException e) {
            FRContext.getLogger().error(e.getMessage());
            return false;
        }
        osw.flush();
        osw.close();
        fos.close();
        return true;
    }

    /**
     * 获取存储过程的所有依赖参数
     *
     * @param connectionName 连接名
     * @param storeProcedure 存储过程
     * @param className 实现类名
     * @return 参数数组
     */
    public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(String connectionName, String storeProcedure, String className) throws Exception{
        Connection con = DatasourceManager.getInstance().getConnection(connectionName);
        java.sql.Connection conn = con.createConnection();
        Dialect dialect = DialectFactory.generateDialect(conn);
        StoreProcedureParameter[] spps = dialect.getStoreProcedureDeclarationParameters(conn, storeProcedure, className);
        conn.close();
        return spps;
    }

    public ProcedureDataModel[] previewProcedureDataModel(StoreProcedure storeProcedure, Map parameterMap, int previewLayout) {
        Calculator c = Calculator.createCalculator();
        ParameterMapNameSpace ns = ParameterMapNameSpace.create(parameterMap);
        // Stored-procedure parameters are resolved through this pushed name space when
        // creatDataModel evaluates them.
        c.pushNameSpace(ns);

        return storeProcedure.creatDataModel(c);
    }

    public String getAppName() {
        // 获取当前项目名字
        String s = getPath();
        File f = new File(s);
        String parentPath = f.getParent();

        // e.g. a path of /webapps/report.war/WEB-INF gives the parent /webapps/report.war.
        return fetchAppName(parentPath);
    }

    /**
     * JBoss7且非打包部署时通过ConfigManager获取应用名，
     * 否则取上级目录名并去掉 .war 后缀
     */
    private String fetchAppName(String parentPath) {
        // In this class isPackDeploy returns false, so the folder name is used unless
        // J2EEContainer.isJBoss7 is true; replace removes every .war occurrence, e.g. report.war
        // becomes report.
        if (!J2EEContainer.isJBoss7() || isPackDeploy()){
            return new File(parentPath).getName().replace(WAR_SUFFIX, StringUtils.EMPTY);
        }

        return ConfigManager.getInstance().getJbossWebappName();
    }

    public boolean isOracle(Connection connection) throws Exception {
        java.sql.Connection con = connection.createConnection();
        Dialect dialect = DialectFactory.generateDialect(con);

        // The test is on the dialect class detected from a live connection, which is closed before
        // the result is returned.
        boolean isOracle = dialect instanceof OracleDialect;

        DBUtils.closeConnection(con);

        return isOracle;
    }

    public String[] getSupportedTypes() {
        return FILE_TYPE;
    }

    public boolean isSupportLocalFileOperate(){
        return true;
    }

    /**
     * Local mode places no permission limits: every folder is allowed and isRoot is true.
     */
    public boolean hasFileFolderAllow(String path) {
        return true;
    }

    public boolean isRoot() {
        return true;
    }

    /**
     * 删除文件
     * @param filePath 文件相对路径
     * @return 是否删除成功
     */
    public boolean deleteFile(String filePath){
        // The relative path is resolved under path before StableUtils.deleteFile runs on it.
        filePath = StableUtils.pathJoin(path, filePath);
        File f = new File(filePath);
        return StableUtils.deleteFile(f);
    }

    /**
     * 是否可连后台
     * @return 本地环境始终返回true
     */
    public boolean testServerConnectionWithOutShowMessagePane() throws Exception{
        return true;
    }

    /**
     * Read by fetchAppName to choose between the folder name and the configured webapp name.
     */
    public boolean isPackDeploy() {
        return false;
    }

    @Override
    public String getDesignerVersion() {
        return ProductConstants.DESIGNER_VERSION;
    }

    public InputStream getDataSourceInputStream(String fileName) throws Exception {
        // Resolves fileName directly under path, not under resources; a missing file makes
        // FileInputStream throw FileNotFoundException.
        return new FileInputStream(StableUtils.pathJoin(getPath(), fileName));
    }

    public void printLogMessage() throws Exception {
        //本地环境不实现此方法
    }

    public String getUserID() {
        return "";
    }

	public void removeNoPrivilegeConnection() {
	}

	public ArrayList getAllRole4Privilege(boolean isRole) {
		ArrayList allRoles = new ArrayList();
		
		// 先启动fs模块
		ModuleContext.startModule("com.fr.fs.FSModule");
		// The provider is fetched by its marker name only after the module start above.
		PlatformProvider platform = StableFactory.getMarkedObject("PlatformProvider",
				PlatformProvider.class);
		String[] allPlatformRoles;
		try {
			allPlatformRoles = platform.getAllCompanyRole4Designer();
			for (int i = 0; i < allPlatformRoles.length; i++) {
				allRoles.add(allPlatformRoles[i]);
			}
		} catch (Exception e) {
			// Any exception, including one from the provider call, is logged and the roles added
			// so far are returned.
			FRContext.getLogger().error(e.getMessage());
		}
		
		return allRoles;
	}
	
    public JavaCompileInfo compilerSourceCode(String compileString) throws Exception {
        return CompileHelper.compile(compileString);
    }

    @Override
    public void copyFilesToPluginAndLibFolder(File copyFile, Plugin plugin) throws Exception {
        // listFiles returns null when copyFile is not a directory, and the emptiness check then
        // skips all copying.
        File[] files = copyFile.listFiles();
        if (ArrayUtils.isNotEmpty(files)) {
            for (int i = 0, l = files.length; i < l; i++) {
                // Each file goes into plugins/<nodeName> under path; jars are additionally copied
                // to two lib folders below.
                File fileIterator = files[i];
                //把文件复制到插件目录下
                IOUtils.copy(fileIterator, new File(StableUtils.pathJoin(
                        path, "plugins", plugin.getNodeName())));

                //jar包再copy一份到lib目录下
                if (fileIterator.getAbsolutePath().endsWith(".jar")) {
                    // jar包按插件节点名加序号命名
                    String jarName = plugin.getNodeName() + "-" + i + ".jar";
                    // Index i counts every listed file, not just jars, so with [a.xml, b.jar] the
                    // jar is saved as nodeName-1.jar; copies go to path/lib and to the lib folder
                    // under the install home.
                    String envFolder = StableUtils.getInstallHome();
                    IOUtils.copy(new FileInputStream(fileIterator), jarName, new File(
                            StableUtils.pathJoin(path, "lib")));
                    IOUtils.copy(new FileInputStream(fileIterator), jarName, new File(
                            StableUtils.pathJoin(envFolder, "lib")));
                }
            }
        }
    }

    @Override
    public String[] deleteFileFromPluginAndLibFolder(Plugin plugin) throws Exception {
        // Only absolute paths are collected and returned, nothing is deleted here, and the set
        // drops duplicates, e.g. when path/lib and the install home lib are the same folder.
        Set<String> result = new HashSet<String>();
        result.add(new File(StableUtils.pathJoin(
                path, "plugins", plugin.getNodeName())).getAbsolutePath());
        //lib目录下按名称前缀查找jar包
        deleteJarFromLib(plugin.getNodeName(), result);
        deleteJarFromInstallLib(plugin.getNodeName(), result);
        return result.toArray(new String[result.size()]);
    }

    private void deleteJarFromLib(String name, Set<String> removePaths) {
        deleteJarFromFolder(new File(StableUtils.pathJoin(path, "lib")), name, removePaths);
    }

    private void deleteJarFromInstallLib(String name, Set<String> removePaths) {
        File envFolder = new File(StableUtils.pathJoin(StableUtils.getInstallHome(), "lib"));
        deleteJarFromFolder(envFolder, name, removePaths);
    }

    /**
     * A missing or unreadable folder lists as null and adds nothing.
     */
    private void deleteJarFromFolder(File parent, String name, Set<String> paths) {
        File[] files = parent.listFiles();
        if (ArrayUtils.isNotEmpty(files)) {
            for (File file : files) {
                if (!file.getAbsolutePath().endsWith(".jar")) {
                    continue;
                }
                // Only the jars named as copyFilesToPluginAndLibFolder names them, name-<index>.jar,
                // are collected. Names are compared case-sensitively.
                if (file.getName().matches(Pattern.quote(name) + "-\\d+\\.jar")) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
    }

    @Override
    public void writePlugin(Plugin plugin) throws Exception {
        // plugin.xml is located under plugins/<nodeName> below path, where
        // copyFilesToPluginAndLibFolder places plugin files.
        plugin.modifyActive(new File(
                StableUtils.pathJoin(path, "plugins", plugin.getNodeName(), "plugin.xml")));
    }

}
