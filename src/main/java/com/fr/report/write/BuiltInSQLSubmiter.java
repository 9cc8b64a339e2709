/*
 * Holds one database-manipulation setup, made of a target connection name and a DML column
 * configuration. When executed for a form report, it builds a Calculator from the report, data
 * source and parameters and passes it to DBCommitWrapper.commit2db along with a JDBC connection
 * supplied from outside. That connection must be set with setConnection before execute, and
 * ReportWriteAttr.dealWithConn does this for each submit. The setup can be read from the current
 * XML form or from the older attribute-and-Column form, and written back. Cell references in the
 * column values are shifted through __mod_column_row.
 */
package com.fr.report.write;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.TableDataSource;
import com.fr.data.core.db.dml.Table;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.report.report.Report;
import com.fr.report.report.WriteECReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ColumnRowModifier;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.service.ESProgressPercent;
import com.fr.write.BuiltInSQLSubmiterProvider;
import com.fr.write.DBCommitWrapper;
import com.fr.write.DBManipulation;
import com.fr.write.DMLReport;
import com.fr.write.WriteException;
import com.fr.write.config.ColumnConfig;
import com.fr.write.config.DMLConfig;
import com.fr.write.config.IntelliDMLConfig;

import java.sql.Connection;
import java.util.Map;

/**
 * 表单提交属性.
 */
public class BuiltInSQLSubmiter extends AbstractSubmiter implements BuiltInSQLSubmiterProvider {

	/**
	 * Stays null until a setter or readXML creates it; setDBName and setDmlConfig create it on
	 * demand, so either can be called first.
	 */
	private DBManipulation dbManipulation;

    /**
     * Connection injected by the caller for the next execute; it is registered in the Calculator
     * under the evaluated database name only while the commit runs.
     */
    private Connection conn;

	/**
	 * 取得数据库的操作.
	 * @return 为null,则未指定数据库
	 */
	public DBManipulation getDBManipulation() {
		return dbManipulation;
	}

	/**
	 * 设置数据库的操作
	 * @param dbMan 数据库操作
	 */
	public void setDBManipulation(DBManipulation dbMan) {
		this.dbManipulation = dbMan;
	}

	/**
	 * 取得当前选择的数据库名.
	 * @return 如果dbManipulation == null, 返回null
	 */
	public String getDBName() {
		return dbManipulation == null ? null : dbManipulation.getDBName();
	}

	/**
	 * 设置数据库名.
	 * @param dbName 数据库名称
     */
	public void setDBName(String dbName) {
		if (this.dbManipulation == null) {
			this.dbManipulation = new DBManipulation();
		}
		dbManipulation.setDBName(dbName);
	}
	
	/**
	 * 取得当前已配置好的DML; 如果还没有配置, 则返回null.
	 * @return DML Config.
	 */
	public DMLConfig getDmlConfig(){
		return dbManipulation == null ? null : dbManipulation.getDmlConfig();
	}

	/**
	 * 设置DML
	 * @param dmlConfig DML Config
	 */
	public void setDmlConfig(DMLConfig dmlConfig) {
		if (this.dbManipulation == null) {
			this.dbManipulation = new DBManipulation();
		}
		dbManipulation.setDmlConfig(dmlConfig);
	}

	/**
	 * 提交数据
	 * @param report 要提交的报表
	 * @param ds 要提交的数据
     * @param parameters 提交到数据库的参数
	 * @throws Exception exp
	 */
	public void execute(Report report, TableDataSource ds, Map parameters) throws Exception {
		try {
			// A MismatchException from the superclass check ends the call quietly, so nothing is
			// written for this submit.
			super.execute(report, ds, parameters);
		} catch (MismatchException me) {
			return;
		}
		
		if (!(report instanceof WriteECReport)) {
			throw new WriteException("Application can only submit the data of form report.");
		}
		Calculator c = Calculator.createCalculator();
		// When the caller put a progress tracker in the parameters, it is carried on in the
		// Calculator so the commit step can report to it.
		Object obj = parameters.get(ESProgressPercent.ES_PROCESS_TAG);
		if (obj != null) {
			c.setAttribute(ESProgressPercent.ES_PROCESS_TAG , obj);
		}
		c.setAttribute(DMLReport.class, report);
		c.setAttribute(TableDataSource.class, ds);

        // The parameter name space is pushed before the database name is evaluated, because
        // getDBName(c) receives the Calculator and so can resolve report parameters.
        ParameterMapNameSpace nameSpace = ParameterMapNameSpace.create(parameters);

        c.pushNameSpace(nameSpace);

		String dbName = dbManipulation.getDBName(c);

        // Registering the injected connection under that name makes the commit use the connection
        // that ReportWriteAttr later commits or rolls back, rather than opening its own.
        c.putConnection(dbName, conn);

        try {
            DBCommitWrapper.commit2db(c, dbManipulation, conn);
        } finally {
            c.removeNameSpace(nameSpace);
            c.removeConnection(dbName);
        }
	}
	
	/**
	 * Re-targets the cell references in the column values when rows or columns move: a plain
	 * ColumnRow is replaced by the result of mod_columnrow, while a ColumnRowModifier updates
	 * itself in place, and other values are left alone. Nothing changes when no database
	 * manipulation is set, and the given modifier is returned.
	 */
	public Object __mod_column_row(MOD_COLUMN_ROW mod_column_row) {
		if(getDBManipulation() != null){
			DMLConfig dmlConfig = getDBManipulation().getDmlConfig();
			int columnCount = dmlConfig.getColumnConfigCount();
			for(int i = 0; i < columnCount; i++){
				ColumnConfig columnConfig = dmlConfig.getColumnConfig(i);
				Object value = columnConfig.getColumnValue();
				if(value instanceof ColumnRow){
					columnConfig.setColumnValue(mod_column_row.mod_columnrow((ColumnRow) value));
				} else if (value instanceof ColumnRowModifier){
					((ColumnRowModifier) value).modColumnRow(mod_column_row);
				}
			} 						
		}			
		return mod_column_row;
	}
	
	/**
	 * ReportWriteAttr reads this flag when it wraps a failure from this submitter in a
	 * WriteSubmitException.
	 */
	public boolean isBuiltin(){
		return true;
	}

	/**
	 * 读取 XML
	 * @param reader XMLableReader
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		// A fresh DBManipulation is created on the attribute pass, so reading replaces any earlier
		// setup; later child-node calls keep feeding that same instance.
		if (reader.isAttr()) {
			this.dbManipulation = new DBManipulation();
		}
		dbManipulation.readXML(reader);
	}

	/**
	 * 读取老版本的XML
	 * @param reader XMLableReader
	 */
	public void readOldXML(XMLableReader reader) {
		reader.readXMLObject(new XMLReadable() {
			/**
			 * 读取XML
			 * @param reader XML读取流
			 */
			public void readXML(XMLableReader reader) {

				if (reader.isAttr()) {
					String dsName;

					if ((dsName = reader.getAttrAsString("dsName", null)) != null) {
						setDBName(dsName);
					}

					// Each attribute pass installs a new IntelliDMLConfig and drops any earlier
					// columns; the table is set only when a tableName attribute is present.
					IntelliDMLConfig dmlCfg = new IntelliDMLConfig();
					setDmlConfig(dmlCfg);
					String tableName;

					if ((tableName = reader.getAttrAsString("tableName", null)) != null) {
						dmlCfg.setTable(new Table(tableName));
					}
				}

				if (reader.isChildNode() && "Column".equals(reader.getTagName())) {
					String colName = reader.getAttrAsString("name", null);
					boolean isKey = reader.getAttrAsBoolean("isKey", false);
					DMLConfig dmlCfg = getDmlConfig();
					// A Column node that arrives before any attributes still gets a config to
					// attach to.
					if (dmlCfg == null) {
						dmlCfg = new IntelliDMLConfig();
						setDmlConfig(dmlCfg);
					}
					dmlCfg.addColumnConfig(new ColumnConfig(colName, DBManipulation.readColumnValue(reader), isKey, false));
				}
			}

		});

	}

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // With no database manipulation, nothing beyond the superclass content is written.
        if (dbManipulation != null) {
            dbManipulation.writeXML(writer);
        }
    }

    public String toString() {
        return dbManipulation == null ? "" : dbManipulation.toString();
    }

    public Object clone() throws CloneNotSupportedException {
        BuiltInSQLSubmiter cloned = (BuiltInSQLSubmiter) super.clone();
		// The DBManipulation is cloned as well, so editing the copy's DML setup leaves the
		// original unchanged.
		if (dbManipulation != null) {
			cloned.dbManipulation = (DBManipulation) dbManipulation.clone();
		}
		return cloned;
	}
	
	public void setConnection(Connection conn){
		this.conn = conn;
	}

    public Connection getConnection() {
        return this.conn;
    }

}
