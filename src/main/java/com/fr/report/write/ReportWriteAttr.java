/*
 * Keeps a report's ordered submitters and verifiers, each list paired index-for-index with a name
 * list, and runs the submitters in order when a form report is submitted. For each submitter,
 * dealWithConn first finds or opens the JDBC connection named by its database setup and hands it
 * over with setConnection, and then execute does the writing. Outside a transaction, every
 * connection used during the call is committed and closed at the end, or rolled back first when a
 * submitter fails. In transaction mode, connections are only shared through the caller's map and
 * are left open. Both lists are read from and written to XML, including older tag names, and
 * cloned deeply.
 */
package com.fr.report.write;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.TableDataSource;
import com.fr.data.Verifier;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.report.report.WriteECReport;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.service.ESProgressPercent;
import com.fr.write.DBManipulation;
import com.fr.write.DMLReport;
import com.fr.write.ReportWriteAttrProvider;
import com.fr.write.WriteException;
import com.fr.write.WriteSubmitException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 对一个报表, 提交时的各种限制式.
 *
 *
 *
 * @see com.fr.base.Formula
 * @see DMLReport
 * @see Report
 * @see Submiter
 * @see Verifier
 */
public class ReportWriteAttr implements XMLable, ReportWriteAttrProvider {
	/**
	 * Localized text plus a line break, placed in front of the message of each
	 * WriteSubmitException raised for a failing submitter.
	 */
	public static final String ERROR_PREFIX = Inter.getLocText("FR-Engine-Data_Submit_Error") + "\n";
	/**
	 * Each name list keeps one entry per element of its partner list, at the same index; every
	 * add, remove and clear updates both lists, storing an empty name when none is given.
	 */
	private List submiterNameList = new ArrayList();
	private List submiterList = new ArrayList();
	
	// 主要是对值限制的验证
	private List verifierList = new ArrayList();
	// 为了生成错误描述的
	private List verifierNameList = new ArrayList();
	

	/**
	 * 得到所有的submitter的数量
	 * @return Submiter数量
	 */
	public int getSubmiterCount(){
		return submiterList.size();
	}
	
	/**
	 * 得到某个submitter
	 * @param i 索引值
	 * @return  Submitter
	 */
	public Submiter getSubmiter(int i){
		return (Submiter)submiterList.get(i);
	}

	/**
	 * 添加Submitter
	 * @param submiter Submiter
	 */
	public void addSubmiter(Submiter submiter){
		submiterList.add(submiter);
		this.submiterNameList.add("");
	}
	
	/**
	 * 添加Submitter
	 * @param name 名字
	 * @param submiter Submitter
	 */
	public void addSubmiter(String name, Submiter submiter){
		submiterList.add(submiter);
		this.submiterNameList.add(name);
	}
	
	/**
	 * 清空Submitter
	 */
	public void clearSubmiters(){
		submiterList.clear();
		this.submiterNameList.clear();
	}

	/**
	 * 返回
	 * @param i 索引值
	 * @return Submitterlist的名字
	 */
	public String getSubmiterNameList(int i){
		return (String)this.submiterNameList.get(i);
	}

	/**
	 * 添加Verifier
	 * @param verifier Verifier
	 */
	public void addVerifier(Verifier verifier){
		this.verifierList.add(verifier);
		this.verifierNameList.add("");
	}
	
	/**
	 * 添加Verifier
	 * @param name Verifier名字
	 * @param verifier Verifier
	 */
	public void addVerifier(String name, Verifier verifier){
		this.verifierList.add(verifier);
		this.verifierNameList.add(name);
	}
	
	/**
	 * 移除Verifier
	 * @param index 索引值
	 */
	public void removeVerifier(int index){
		verifierList.remove(index);
		verifierNameList.remove(index);
	}
	
	/**
	 * verifier的数量
	 * @return verifier的数量
	 */
	public int getVerifierCount() {
		return verifierList.size();
	}
	
	/**
	 * value verifier的数量
	 * @return verifier的数量
	 */
	public int getValueVerifierCount(){
		// Counts only ValueVerifier instances; other Verifier types in the list are skipped.
		int count = 0;
		for(int i = 0; i< verifierList.size(); i++){
			if(getVerifier(i) instanceof ValueVerifier)
				count ++;
		}
		return count;
	}
	
	/**
	 * 返回某个Verifier
	 * @param i 索引值
	 * @return Verifier
	 */
	public Verifier getVerifier(int i){
		return (Verifier)verifierList.get(i);
	}
	
	/**
	 * 返回名字
	 * @param i 索引值
	 * @return 名字
	 */
	public String getVerifierNameList(int i){
		return (String) verifierNameList.get(i);
	}
	
	/**
	 * 清空Verifier
	 */
	public void clearVerifiers(){
		verifierList.clear();
		verifierNameList.clear();
	}

	/**
	 * 清空Verifier
	 * @param isClearValueVerify 是否需要清除ValueVerifier
	 */
	public void clearVerifiers(boolean isClearValueVerify) {
		// Removes only the ValueVerifiers when the flag is true, and only the other verifiers when
		// it is false. The index advances only when an element is kept, because a removal shifts
		// the next element into the same slot. For example, [VV, X, VV] with true: index 0 is
		// removed, X moves to 0 and is kept, and the VV now at 1 is removed, leaving [X]. Since j
		// is the starting size, the live size check is what ends the loop after removals.
		int i = 0;
		for (int j = verifierList.size(); i < j && i < verifierList.size(); ) {
			Object verifier = verifierList.get(i);
			if (needToRemove(isClearValueVerify, verifier)) {
				verifierList.remove(i);
				verifierNameList.remove(i);
			} else {
				i++;
			}
		}
		
	}

	private boolean needToRemove(boolean isClearValueVerify, Object verifier) {
		return (isClearValueVerify && verifier instanceof ValueVerifier)
				|| (!isClearValueVerify && !(verifier instanceof ValueVerifier));
	}

	/**
	 * 执行submit动作, 将数据提交到db等等.
	 * parameters 包含所有基于本Report的变量.
	 * @param report Report
	 * @param ds 数据源
	 * @param parameters 参数
	 * @throws WriteException Report提交错误
	 */
	public void submit(WriteECReport report, TableDataSource ds, Map parameters) throws WriteException {
		// Non-transactional submit with a fresh, unshared connection map, so every connection it
		// opens is committed or rolled back and then closed before it returns.
		submit(report, ds, parameters, false, new HashMap());
	}

	/**
	 * In transaction mode, conMap holds connections shared with the caller, keyed by database
	 * name; this method reuses and adds to them but does not commit or close them, leaving that to
	 * the caller.
	 */
	public void submit(WriteECReport report, TableDataSource ds, Map parameters, boolean isTransaction, Map conMap) throws WriteSubmitException {
		ESProgressPercent progressPercent = (ESProgressPercent) parameters.get(ESProgressPercent.ES_PROCESS_TAG);
		ESProgressPercent.set(progressPercent, (short) 2, true, submiterList.size());

        if (!submiterList.isEmpty()) {
			// Collects only the connections used during this call; these are the ones rolled back,
			// committed and closed below.
			Map connMap = new HashMap();
			try{
				int i = 0;
				for(int len = submiterList.size(); i < len; i++) {
					ESProgressPercent.set(progressPercent, (short) 2, false, i);

					// Without the advanced online-write edition only the first submitter may run,
					// and reaching the second raises RegistEditionException.
					if (!VT4FR.ADVANCED_ONLINE_WRITE.support() && i > 0) {
						throw new RegistEditionException(VT4FR.ADVANCED_ONLINE_WRITE);
					}

					Submiter submiter = (Submiter) submiterList.get(i);

                    try {
						// The connection has to be in place before execute, because the built-in
						// submitter registers it for its commit.
						dealWithConn(submiter, isTransaction, conMap, connMap, report, ds, parameters);
						submiter.execute(report, ds, parameters);
					} catch (Exception e) {
						// Outside a transaction, a failing submitter rolls back every connection
						// used so far, including those written by earlier submitters, before the
						// failure is wrapped with the failing submitter's built-in flag.
						if(!isTransaction){
							for(Iterator it = connMap.entrySet().iterator();it.hasNext();){
								Map.Entry ent = (Map.Entry) it.next();
								Connection con = (Connection) ent.getValue();
								DBUtils.rollback(con);
							}
						}
						throw new WriteSubmitException(ERROR_PREFIX + e.getMessage(), e).setBuiltinFail(submiter.isBuiltin());
					}
				}
			} finally {
				// Runs on success and on failure alike, so outside a transaction the collected
				// connections are closed on every path.
				dealWithCommitFinally(isTransaction, connMap);
			}
        } else {
            FRContext.getLogger().info("No Sumbitter defined!");
        }
	}

	/**
	 * 为submitter准备数据连接: 同一数据连接名复用已建立的连接(事务型时也复用szConn中的连接), 否则新建并记录.
	 * @param submiter 提交器
	 * @param isTransaction 是否事务型
	 * @param szConn 外部共享的连接
	 * @param connMap 本次提交建立的连接
	 * @param report 报表
	 * @param ds 数据源
	 * @param parameters 参数
	 * @throws com.fr.write.WriteException 无法建立连接
	 */
	private void dealWithConn(Submiter submiter, boolean isTransaction, Map szConn, Map connMap, WriteECReport report, TableDataSource ds, Map parameters) throws WriteException {
		// Only BuiltInSQLSubmiter and FreeSQLSubmiter are given a connection; any other submitter
		// is handed null.
		Connection writeConnection = null;
		String dbName;
		if (submiter instanceof BuiltInSQLSubmiter) {
			// The built-in submitter's database name may depend on the report, data source and
			// parameters, so it is evaluated with a Calculator set up the same way as in
			// BuiltInSQLSubmiter.execute.
			Calculator calculator = Calculator.createCalculator();
			calculator.setAttribute(DMLReport.class, report);
			calculator.setAttribute(TableDataSource.class, ds);
			calculator.pushNameSpace(ParameterMapNameSpace.create(parameters));
			DBManipulation dbMan = ((BuiltInSQLSubmiter) submiter).getDBManipulation();

			// With no DML configured, no connection is looked up and the submitter receives null.
			if (dbMan.getDmlConfig() != null) {
				dbName = dbMan.getDBName(calculator);
				NameDatabaseConnection datasource = new NameDatabaseConnection(dbName);
				// Lookup order is a connection already used in this submit, then one shared by the
				// caller (in transaction mode only), then a new one. For example, two submitters
				// on the same database in one non-transactional submit share one connection, which
				// is opened once and committed once.
				writeConnection = (Connection) connMap.get(dbName);
				if(writeConnection == null && isTransaction) {
					writeConnection = (Connection) szConn.get(dbName);
				}
				if (writeConnection == null) {
					try{
						writeConnection = datasource.createConnection();
						// A new connection is recorded in both maps, so this submit commits it and
						// a surrounding transaction can reuse it.
						connMap.put(dbName,writeConnection);
						szConn.put(dbName,writeConnection);
					} catch (Exception e) {
						// The message shows the name from getDBName() without the Calculator, not
						// the evaluated dbName used for the lookup.
						throw new WriteException(Inter.getLocText("Utils-Can_not_create_connection") + ":" + dbMan.getDBName() + "\n" + e.getMessage(), e);
					}

				}
			}
		} else if (submiter instanceof FreeSQLSubmiter) {
			// Follows the same lookup order as the built-in branch, keyed by the submitter's plain
			// database name.
			dbName = 
				((FreeSQLSubmiter) submiter).getDBName();
			NameDatabaseConnection datasource = new NameDatabaseConnection(dbName);
			writeConnection = (Connection) connMap.get(dbName);
			if(writeConnection == null && isTransaction) {
				writeConnection = (Connection) szConn.get(dbName);
			}
			if (writeConnection == null) {
				try{
					writeConnection = datasource.createConnection();
					connMap.put(((FreeSQLSubmiter) submiter).getDBName(), writeConnection);
					szConn.put(((FreeSQLSubmiter) submiter).getDBName(), writeConnection);
				}catch(Exception e){
					DBUtils.rollback(writeConnection);
					throw new WriteException("can't connect to Database: "
														   + ((FreeSQLSubmiter) submiter).getDBName() + 
														   "\n" + e.getMessage(), e);
				}
			}
		}
		submiter.setConnection(writeConnection);
	}

	/**
	 * Outside a transaction, each collected connection is committed unless it is closed or in
	 * auto-commit mode, and is then closed. If a commit fails, that connection and all connections
	 * not yet visited are rolled back, the remaining ones are closed, and the failure is thrown;
	 * connections already visited stay committed. A SQLException from the closed check is only
	 * logged, and the loop continues.
	 */
	private void dealWithCommitFinally(boolean isTransaction, Map connMap) throws WriteSubmitException {
		//如果submiter是事务型的，则不执行提交
		if(!isTransaction){
			for(Iterator it = connMap.entrySet().iterator();it.hasNext();){
				Map.Entry ent = (Map.Entry) it.next();
				Connection writeConnection = (Connection) ent.getValue();
				try{
					if ((writeConnection != null) && !writeConnection.isClosed()) {
						try {
							if (!writeConnection.getAutoCommit()) {
								writeConnection.commit();
							}
						} catch(SQLException e){
							DBUtils.rollback(writeConnection);
							
							while(it.hasNext()){
								Connection connRoll = (Connection) ((Map.Entry) it.next()).getValue();
								DBUtils.rollback(connRoll);
								DBUtils.closeConnection(connRoll);
							}
							throw new WriteSubmitException("Could not commit to Database : " + ent.getKey() + "\n"  + e.getMessage(), e);
						}
					}
				} catch (SQLException e) {
					FRContext.getLogger().error(e.getMessage(), e);
				} finally {
					// Closes the current connection on every path, including a failed commit,
					// whose later connections are closed in the loop above.
					DBUtils.closeConnection(writeConnection);
				}
			}
		}
	}
	
	/**
	 * Reads object from a stream. Reads an object from an input source specified
	 * by <code>reader</code>.
	 * @param reader the <code>XMLableReader</code> used to read the XML file.
	 */
	public void readXML(XMLableReader reader) {
		// The name passed on is always null; readSubmitter and readVerifier take the real name
		// from the element's name attribute.
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			String name = null;
			if (ComparatorUtils.equals("Submiter", tagName)) {
				readSubmitter(reader, name);
			} else if (ComparatorUtils.equals("Verifier", tagName)) {
				readVerifier(reader, name);
			}else{
				readXMLWithOldTag(reader, name, tagName);
			}
		}
	}

	private void readVerifier(XMLableReader reader, String nameAttr) {
		String clzz = reader.getAttrAsString("class", null);
		String verifierNameAttr = null;
		
		// An element missing either its class or its name attribute is ignored.
		if ((nameAttr = reader.getAttrAsString("name", null)) != null) {
			verifierNameAttr = nameAttr;
		}
		
		if (clzz != null && verifierNameAttr != null) {
			Verifier vv = null;
			// Any class name ending in VV maps straight to ValueVerifier; other names are loaded
			// and created through their no-argument constructor.
			if (clzz.endsWith("VV")) {
				vv = new ValueVerifier();
			} else {
				try {
					vv = (Verifier) GeneralUtils.classForName(clzz).newInstance();
				} catch (Exception e) {
					FRContext.getLogger().errorWithServerLevel("Load class with name: " + nameAttr, e);
				}
			}
			// A class that failed to load is passed over rather than kept as a null verifier.
			if (vv != null) {
				reader.readXMLObject(vv);
				this.addVerifier(verifierNameAttr, vv);
			}
		}
	}

	private void readSubmitter(XMLableReader reader, String nameAttr) {
		String clzz = reader.getAttrAsString("class", null);
		String submitter = null;
		
		if ((nameAttr = reader.getAttrAsString("name", null)) != null) {
			submitter = nameAttr;
		}
		
		if (clzz != null && submitter != null) {
			Submiter submiter = null;
			// The three known submitter classes are matched by class-name suffix, so entries
			// written under another package still map to them, and a ClassSubmiter entry becomes a
			// CompatibleClassSubmiter. Any other class is loaded reflectively.
			if (clzz.endsWith(".BuiltInSQLSubmiter")) {
				submiter = new BuiltInSQLSubmiter();
			} else if (clzz.endsWith(".FreeSQLSubmiter")) {
				submiter = new FreeSQLSubmiter();
			} else if (clzz.endsWith(".ClassSubmiter")) {
				submiter = new CompatibleClassSubmiter();
			} else {//class submitter
				try {
					submiter = (Submiter) GeneralUtils.classForName(clzz).newInstance();
				} catch (Exception e) {
					FRContext.getLogger().errorWithServerLevel("Load class with name: " + nameAttr, e);
				}
			}
			// A class that failed to load is passed over rather than kept as a null submitter.
			if (submiter != null) {
				reader.readXMLObject(submiter);
				this.addSubmiter(submitter, submiter);
			}
		}
	}

	private void readXMLWithOldTag(XMLableReader reader, String nameAttr, String tagName) {
		// Older tags: ValueVerifier keeps its formula and message in the element text joined by a
		// separator, VV is a serialized ValueVerifier, and WriteSQLAttr or InsertAttr becomes a
		// BuiltInSQLSubmiter read through readOldXML. Each of these is added without a name.
		if("ValueVerifier".equals(tagName)){
			ValueVerifier vv = new ValueVerifier();
			vv.setType(reader.getAttrAsInt("type", 0)); 
			//以前的 elementValue
			String elementValue;
			if((elementValue = reader.getElementValue()) != null) {
				String[] strs = StableUtils.splitString(elementValue, ",,.,,");
				// The formula and message are taken only when the text splits into exactly two
				// parts; otherwise the verifier keeps only its type.
				if(strs != null&&strs.length == 2){
					vv.setFormula(new Formula(strs[0]));
					vv.setMessage(strs[1]);
				}
			}
			this.addVerifier(vv);
		} else if("VV".equals(tagName)){
			this.addVerifier((ValueVerifier) reader.readXMLObject(new ValueVerifier()));
		} else if ("WriteSQLAttr".equals(tagName) || "InsertAttr".equals(tagName)) {
			BuiltInSQLSubmiter submiter = new BuiltInSQLSubmiter();
			submiter.readOldXML(reader);
			this.addSubmiter(submiter);
		}
	}

	/**
	 * Writes object to a stream. Writes an object to output destination by specifying 
	 * <code>XMLPrintWriter</code>.
	 * @param writer the <code>XMLPrintWriter</code> used to write information as xml.
	 */
	public void writeXML(XMLPrintWriter writer) {
		// Each submitter and verifier is written with class and name attributes, which
		// readSubmitter and readVerifier need in order to rebuild it.
		writer.startTAG("ReportWriteAttr");
		
		int submiterCount = this.getSubmiterCount();
		for(int i = 0; i < submiterCount; i++){
			Submiter submiter = this.getSubmiter(i);
			writer.startTAG("Submiter")
				.attr("class", submiter.getClass().getName())
				.attr("name", this.getSubmiterNameList(i));
			submiter.writeXML(writer);
			writer.end();
		}

		int verifierCount = this.getVerifierCount();
		for(int i = 0; i < verifierCount; i++){
			Verifier verifierer = this.getVerifier(i);
			writer.startTAG("Verifier")
				.attr("class", verifierer.getClass().getName())
				.attr("name", this.getVerifierNameList(i));
			verifierer.writeXML(writer);
			writer.end();
		}

		writer.end();
	}
	
	/**
	 * clone
	 * 
	 * @return 副本
	 * @throws CloneNotSupportedException 
	 */
	public Object clone() throws CloneNotSupportedException {
		// Submitters and verifiers are cloned one by one and the name lists get new list objects,
		// so the copy's lists can change without affecting the original.
		ReportWriteAttr cloned = (ReportWriteAttr) super.clone();
		if (this.submiterList != null) {
			cloned.submiterList = new ArrayList();
			for(int i = 0; i < submiterList.size(); i++){
				cloned.submiterList.add(((Submiter) submiterList.get(i)).clone());
			}  
		}
	
		if (this.submiterNameList != null) {
			cloned.submiterNameList = new ArrayList();
			cloned.submiterNameList.addAll(this.submiterNameList); 
		} 

		if (this.verifierList != null) {
			cloned.verifierList = new ArrayList();
			for(int i = 0; i < verifierList.size(); i++){
				cloned.verifierList.add(((Verifier) verifierList.get(i)).clone());
			}  
		}
		
		if (this.verifierNameList != null) {
			cloned.verifierNameList = new ArrayList();
			cloned.verifierNameList.addAll(this.verifierNameList); 
		}

		return cloned;
	}
}
