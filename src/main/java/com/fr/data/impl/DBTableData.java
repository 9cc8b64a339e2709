package com.fr.data.impl;

import com.fr.base.DataModelCreator;
import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.sql.SqlUtils;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.dao.DaoAuthenticationProvider;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.TabledataProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;

/**
 * This class is the table data for database connection, it need
 * a <code>Connection</code> and fill its fields then it can give us a
 * table data in the form of jdbc ResultSet.
 */
public class DBTableData extends AbstractParameterTableData implements XMLable {

	/**
	 * A query is never converted to its no-record form when the connection uses this driver.
	 */
	private static final String ACCESS_DRIVER = "sun.jdbc.odbc.JdbcOdbcDriver";

	private Connection database;
	private String query;

	/*
	 * 是否共享View-Table
	 */
	private boolean share = false;

    /*
     * 内存中缓存的最大行数, 小于0表示全部读入内存
     */
	private int maxMemRowCount = -1; 

	/*
	 * 分页sql
	 */
	private String pageQuerySql = null;

	public DBTableData() {

		// The default uses that driver with an empty URL, user, password and query.
		this(ACCESS_DRIVER, "", "", "", "");

	}

	public DBTableData(String driver, String url, String user, String pw, String query) {
		this(new JDBCDatabaseConnection(driver, url, user, pw), query);
	}

	/**
	 * Use information provided by the database <code>Connection</code>
	 * provided by the argument,it would automatically set the table
	 * data which the connection manipulates,the table data
	 * connects the argument query to manipulate the database.
	 * @param database  the database connection company to
	 * the table data
	 * @param query  the query to manipulate the database through
	 */
	public DBTableData(Connection database, String query) {
	
		this.setDatabase(database);
		this.setQuery(query);
	
	}

	/**
	 * Return the database connection of the table data
	 * @return the database the database connection of the table data
	 */
	public Connection getDatabase() {
		return database;
	}

	/**
	 * Set the database connection of this table data
	 * @param database the database connection of this table data
	 */
	public void setDatabase(Connection database) {
		this.database = database;
	}

	/**
	 * Return the query of this table data
	 * @return the query of this table data
	 */
	public String getQuery() {
		return query;
	}

	/**
	 * 得到分页sql
	 * @return 分页sql
	 */
	public String getPageQuerySql() {
		return pageQuerySql;
	}

	/**
	 * 设置分页sql
	 * @param pageQuerySql 分页sql
	 */
	public void setPageQuerySql(String pageQuerySql) {
		this.pageQuerySql = pageQuerySql;
	}

	/**
	 * Return the max cache row count of this table data
	 * @return the max cache row count of this table data
	 */
	public int getMaxMemRowCount() {
		return maxMemRowCount;
	}

	/**
	 * Set the max cache row Count
	 * @param count the max cache row Count
	 */
	public void setMaxMemRowCount(int count) {
		// A negative count keeps all rows in memory. Zero or more caps the rows held in memory, as
		// in createCacheableDBResultSet.
		this.maxMemRowCount = count;
	}

	/**
	 * Return whether this table data is shared
	 * @return whether this table data is shared
	 */
	public boolean isShare() {
		return this.share;
	}

	/**
	 * Set the shared of this table data
	 * @param share the shared of this table data
	 */
	public void setShare(boolean share) {
		this.share = share;
	}

	/**
	 * 用于计算中，计算缓存对象有效性时是否共享TABLEDATA
	 * 
	 * @return 是否共享TABLEDATA
	 */
	public boolean isShareTableData() {
		return share;
	}

	/**
	 * Set the query of the database
	 * @param query the query of the database
	 */
	public void setQuery(String query) {
		this.query = query;
	}

	/**
	 * 创建数据model.
	 * @param co 搜索器
	 * @return 数据model
	 */
	public DataModel createDataModel(Calculator co) {
		// Type 1 fetches records normally. Only type 0 asks for the no-record form.
		return createDataModel(co, 1);
	}

	/**
	 * 创建数据model.
	 *
	 * @param co    搜索器
	 * @param type 为0时尝试转换为不取记录的sql
	 * @return 数据model
	 */
	@Override
	public DataModel createDataModel(Calculator co, int type) {

		// Order matters. Parameters are resolved, then the processor adjusts them, then the query
		// text is built from them. The processor's SQL step runs last and sees any no-record
		// conversion.
		Parameter[] ps = processParameters(co);
		TabledataProcessor processor = getTableDataProcessor();
		processExtraParas(ps, co, processor);
		String newQuery = getNewQuery(ps);

		if (type == 0) {
			// Type 0 needs a non-null connection, because its driver is read here.
			if (!ComparatorUtils.equals(getDatabase().getDriver(), ACCESS_DRIVER)) {
				//对ODBC驱动不进行处理
				newQuery = SqlUtils.tryConvertToNoRecord(newQuery);
			}
		}

		newQuery = processExtraSQL(ps, newQuery, co, processor);

        DataModelCreator sheetExecutor = SynchronizedLiveDataModelUtils.getSheetExecutor();
        DataModel dmTemp = null;
        // A registered sheet executor takes precedence over the default model factory.
        if(sheetExecutor != null){
        	dmTemp = sheetExecutor.createDBDataModel(this, newQuery);
        } else {
        	dmTemp = SynchronizedLiveDataModelUtils.createDefaultDBDataModel(this, newQuery);
        }
        
		return dmTemp;
	}

	/**
	 * This returns null when no plugin manager is registered. Both process methods then leave
	 * parameters and SQL untouched.
	 */
	private TabledataProcessor getTableDataProcessor() {
		ExtraClassManagerProvider ecmp = StableFactory.getMarkedObject("ExtraClassManager", ExtraClassManagerProvider.class);

		if (ecmp == null) {
			return null;
		}
		
		return ecmp.getTabledataProcessor();
	}

	//用于在TABLEDATA处理之后，最后处理SQL
	private String processExtraSQL(Parameter[] ps, String sql, Calculator co, TabledataProcessor processor) {
		if (processor != null) {
			return processor.processTableDataSQL(ps, sql, co);
		}

		return sql;
	}

	//用于在处理TABLEDATA之前，处理参数
	private void processExtraParas(Parameter[] ps, Calculator co, TabledataProcessor processor) {
		if (processor == null) {
			return;
		}

		processor.processTableDataParas(ps, co);
	}

	private boolean checkPrivilege(Calculator co) {
		String[] attributes = PrivilegeManager.getRoleFromCalculator(co);

		PrivilegeManager pm = PrivilegeManager.getInstance();
		AuthenticationProvider ap = pm.getAuthenticationProvider();
		PrivilegeFilter pf = pm.getPrivilegeFilter();
		
		if (ap instanceof DaoAuthenticationProvider && pf instanceof AuthorityControlFilter) {
			if (database instanceof NameDatabaseConnection) {
				String connectionName = ((NameDatabaseConnection)database).getName();
				for (int i = 0; i < attributes.length; i++) {
					String role = attributes[i];
					AuthorityAllocation aa = ((AuthorityControlFilter)pf).getAuthorityAllocation(role);
					if (aa == null) {
						return true;
					} else {
						if (!aa.getAllocation().getDSPrivilege().contains(connectionName)) {
							return false;
						}
					}
				}
			}
		}

		return true;
	}

	/**
	 * A negative limit keeps everything in memory without counting. Otherwise the disk model
	 * counts the rows, and memory is chosen only for a known count below the limit. With limit
	 * 1000, 999 rows go to memory, while 1000 rows or an unknown count of -1 stay on disk. A limit
	 * of 0 always uses disk.
	 */
	public static AbstractDBDataModel createCacheableDBResultSet(Connection con, String newQuery, long maxMemRowCount) {
		AbstractDBDataModel resultSet = new DiskCacheDBDataModel(con, newQuery);

        if (maxMemRowCount < 0) {
            resultSet = new MemCachedDBDataModel(con, newQuery);

            return resultSet;
        }

        int rowCount = resultSet.shortcutGetRowCount();

        if (rowCount >= 0 && rowCount < maxMemRowCount) {
            resultSet = new MemCachedDBDataModel(con, newQuery);
        }

		return resultSet;
	}

	@Override
	protected Parameter[] processParameters(Calculator co) {
		// Parameters are re-parsed from the query text only when they are null or equal to an
		// empty array. Parameters set through setParameters are otherwise kept.
		if (parameters == null || ComparatorUtils.equals(parameters, new Parameter[0])) {
			parameters = ParameterHelper.analyze4Parameters(getQuery(), false);
		}
		return Parameter.providers2Parameter(Calculator.processParameters(co, parameters));
	}

	protected String getNewQuery(Parameter[] parameters){
		return ParameterHelper.analyzeCurrentContextTableData4Templatee(getQuery(), parameters);
	}
	
	/**
	 * 设置参数.
	 * 
	 * @param ps 参数
	 */
	public void setParameters(ParameterProvider[] ps) {
		parameters = ps;
	}

	@Override
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if(reader.isChildNode()) {
			String name = reader.getTagName();
			if ("Attributes".equals(name)) {
				// These defaults match the field initialisers, so a missing attribute leaves the
				// original state.
				setShare(reader.getAttrAsBoolean("share", false));
				setMaxMemRowCount(reader.getAttrAsInt("maxMemRowCount", -1));

			} else if ("Connection".equals(name) || "Database".equals(name)) {
				// Without a class attribute, the current connection is kept.
				if (reader.getAttrAsString("class", null) != null) {
					setDatabase(DataCoreXmlUtils.readXMLConnection(reader));

				}
			} else if ("Query".equals(name)) {
				String query = reader.getElementValue();
				// Without element text, the current query is kept.
				if (query != null) {
					setQuery(query);
				}
			} else if ("PageQuery".equals(name)) {
				String query = reader.getElementValue();
				if (query != null) {
					setPageQuerySql(query);
				}
			}
		}
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		writer.startTAG("Attributes");
		// Share is written only when true. The reader defaults it to false, so a round trip keeps
		// its value.
		if (share) {
			writer.attr("share", share);
		}
		writer.attr("maxMemRowCount", getMaxMemRowCount()).end();

		if (database != null) {
			DataCoreXmlUtils.writeXMLConnection(writer, database);
		}
		writer.startTAG("Query").textNode(getQuery()).end();
		if (pageQuerySql != null) {
			writer.startTAG("PageQuery").textNode(pageQuerySql).end();
		}
	}

	/**
	 * Return the string of this the table data representative
	 * @return the string of this table data representative
	 */
	@Override
	public String toString() {
		return database + "[Query:" + getQuery() + "]";
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		DBTableData dbData = (DBTableData) super.clone();
		// The clone refers to the same Connection object as this instance.
		dbData.setDatabase(this.getDatabase());
		dbData.setQuery(this.getQuery());
		dbData.setMaxMemRowCount(this.getMaxMemRowCount());
		dbData.setPageQuerySql(getPageQuerySql());

		return dbData;
	}

	/**
	 * 得到该tabledata无权限的数据源名,filename为当前报表路径
	 * @param noPrivilegeDS 用户没有权限的数据源名的集合
	 */
	@Override
	public void registerNoPrivilege(ArrayList<String> noPrivilegeDS, String creator, String fileName) {
		Connection cn = getDatabase();
		// Only named connections are checked. The file name is added when the connection's name
		// equals creator.
		if (cn instanceof NameDatabaseConnection) {
			if (ComparatorUtils.equals(creator, ((NameDatabaseConnection)cn).getName())) {
				noPrivilegeDS.add(fileName);
			}
		}
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DBTableData
			&& super.equals(obj) 
			&& ComparatorUtils.equals(query, ((DBTableData)obj).query)
			&& ComparatorUtils.equals(database, ((DBTableData)obj).database)
			&& maxMemRowCount == ((DBTableData)obj).maxMemRowCount
			&& ComparatorUtils.equals(pageQuerySql, ((DBTableData)obj).pageQuerySql);
	}
}
