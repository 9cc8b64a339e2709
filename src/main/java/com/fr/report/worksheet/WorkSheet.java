/*
 * A template worksheet that keeps its cells in an element-case block, along with optional sheet,
 * layer-report and write attributes and a privilege control. readXML sends each child tag to a
 * handler. When a parent workbook is already attached, older files that stored workbook-level data
 * (table data, web, parameter and export settings) under the sheet have that data moved into the
 * workbook. writeXML emits the same attributes, and clone copies each one. execute evaluates a
 * clone of the sheet and never the template itself. Row and column edits go through
 * __mod_column_row, which shifts the header and footer formulas, the write submitters and
 * verifiers, the frozen position and the sheet attributes together.
 */
package com.fr.report.worksheet;

import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.base.headerfooter.FormulaHFElement;
import com.fr.base.headerfooter.HFElement;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.io.attr.ReportExportAttr;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.privilege.finegrain.WorkSheetPrivilegeControl;
import com.fr.report.block.ElementCaseBlockImplement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.TemplateCellCaseCreator;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.core.cal.SE;
import com.fr.report.core.cal.layer.LayerPageReport;
import com.fr.report.core.cal.layer.LayerReport;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.elementcase.mod.InsertDeleteRowOrColumnAction;
import com.fr.report.report.AbstractECReport;
import com.fr.report.report.ResultReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.LayerReportAttr;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;
import com.fr.write.ReportWriteAttrProvider;
import com.fr.xml.ReportXMLUtils;

import java.util.Collections;
import java.util.Map;

/**
 * 报表类
 */
public class WorkSheet extends AbstractECReport implements TemplateReport, TemplateElementCase {

	/**
	 * nowWorkBook compares the XML version against this value; files whose version is below it
	 * take the legacy table-data and parameter path.
	 */
	private static final double NUM = 6.5;

	private static final long serialVersionUID = -8922304295595224713L;
	/**
	 * readNotEmptyWorkBook compares the parent workbook's first report name against this value to
	 * pick the compatibility branch that reads workbook attributes straight into the workbook.
	 */
	public static final String REPORT_NAME_COMPATIBLE0651WORKSHEET = "Compatible0651WorkSheet";

	/**
     * WorkSheet的属性。
     */
	private WorkSheetAttr workSheetAttr = null;

	/**
     * Layer Report的属性。
     */
    private LayerReportAttr layerReportAttr = null;
	/**
     * 是否已经设置过聚焦单元格。
     */
    private boolean focus = false;

	

	/**
	 * Stays null until it is set or read from a "ReportWriteAttr" tag. It is written only when
	 * non-null, cloned in clone and compared in equals, and __mod_report_write_attr shifts its
	 * submitters and verifiers on row or column edits.
	 */
	protected ReportWriteAttrProvider reportWriteAttr;

	public void setPaintSelection(boolean isPaintSelection) {
		this.isPaintSelection = isPaintSelection;
	}

	public boolean isPaintSelection() {
		return isPaintSelection;
	}

	/**
	 * Defaults to true. This class neither writes it to XML nor compares it in equals.
	 */
	private boolean isPaintSelection = true;

	/**构造函数.
	*/
	public WorkSheet() {
	}

	/**
     * 是否已经设置过默认选中元素
     * @return true表示已经设置过默认选中元素了
     */
    public boolean isAlreadySetFocus() {
    	return this.focus;
    }
    
    /**
     * 设置默认选中元素
     * @param focus 设置已经设置过选中元素时为true
     */
    public void setFocus(boolean focus) {
    	this.focus = focus;
    }

    /**
     * 得到报表的workbook
     * @return 返回报表的父workbook
     */
    public TemplateWorkBook getTemplateWorkBook() {
        // The cast assumes that any book given to this sheet is a TemplateWorkBook; any other book
        // type fails here with a ClassCastException.
        return (TemplateWorkBook)super.getBook();
    }

    /**
     * 给报表赋一个父workbook
     * @param newBook 父workbook
     */
    public void setTemplateWorkBook(TemplateWorkBook newBook) {
        super.setBook(newBook);
    }

    /**
     * 返回TemplateReport
     *
     * @return 返回TemplateReport
     */
    public TemplateReport getTemplateReport() {
    	// A worksheet is its own template report, so this returns the receiver.
    	return this;
	}

	public ReportWriteAttrProvider getReportWriteAttr() {
		return reportWriteAttr;
	}

	public void setReportWriteAttr(ReportWriteAttrProvider reportWriteAttr) {
		this.reportWriteAttr = reportWriteAttr;
	}

	/**
	 * 添加一个TemplateCellElement
	 *@param e 要添加的TemplateCellElement
	 */
	public void addCellElement(TemplateCellElement e) {
		// This overload narrows the accepted type to template cells and delegates storage to the
		// parent class.
		super.addCellElement(e);
	}
    
    /**
	 * 添加一个TemplateCellElement
	 *@param e 要添加的TemplateCellElement
	 *@param changeRC 是否改变行列值
	 */
	public void addCellElement(TemplateCellElement e, boolean changeRC) {
		// setCellElementList passes false here when loading cells from XML.
		super.addCellElement(e, changeRC);
	}

	/**
     * 删除一个TemplateCellElement
     *
     * @param cellElement 要删除的TemplateCellElement
     * @return true if removed successfully
     */
    public boolean removeCellElement(TemplateCellElement cellElement) {
    	//如果给出空,移除一个空的Cell认为是成功的
        if (cellElement == null) {
        	return true;
        }
        return super.removeCellElement(cellElement);
    }
    
    /**
	 *  获取指定坐标的单元格
	 *  @param column 待取坐标的列
	 *  @param row 待取坐标的行
	 *  @return 指定坐标处的TemplateCellElement
	 */
	public TemplateCellElement getTemplateCellElement(int column, int row) {
		// The cast relies on the block holding template cells, which is what
		// createElementCaseBlockImplement and createDefaultCellElementCase set up.
		return (TemplateCellElement)super.getCellElement(column, row);
	}

    /**
	 * 删除指定坐标的TemplateCellElement
	 * 
	 * @param column 待删除的TemplateCellElement的列坐标
	 * @param row 待删除的TemplateCellElement的行坐标
	 * @return 被删除的TemplateCellElement的引用
	 * 
	 */
    public TemplateCellElement removeTemplateCellElement(int column,int row) {
     	return (TemplateCellElement)super.removeCellElement(column,row);
    }
    
    /**
     * 读取旧的TD节点，和其下属性。
     */
    private void compatibleTableDataRead(XMLableReader reader){
         // Reads one table-data entry in either of two layouts: a "NameTableData" wrapper around a
         // nested "TableData" element, or a bare table-data element. Either way the result is
         // stored in the parent workbook under the "name" attribute, so a workbook must already be
         // attached.
         if(reader.isChildNode()){

            // The name is kept final so the anonymous reader below can use it once the nested
            // "TableData" child is reached.
            final String name =reader.getAttrAsString("name", null);

            if(ComparatorUtils.equals("NameTableData", reader.getTagName())){
                // Only a child tagged "TableData" is turned into table data; any other child of
                // the wrapper is ignored.
                XMLReadable tableData = new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if(ComparatorUtils.equals(reader.getTagName(),"TableData")){
                            TableData tableData = DataCoreXmlUtils.readXMLTableData(reader);
                            getTemplateWorkBook().putTableData(name,tableData);
                        }
                    }
                };
                reader.readXMLObject(tableData);
            } else {
                TableData data = DataCoreXmlUtils.readXMLTableData(reader);
                getTemplateWorkBook().putTableData(name, data);
            }
        }
    }

    /**
     * 返回WorkSheetAttr.
     * @return 返回WorkSheetAttr
     */
	public WorkSheetAttr getWorkSheetAttr(){
		return this.workSheetAttr;
	}

    /**
     * 设置WorkSheetAttr.
     * @param workSheetAttr 要设置的WorkSheetAttr
     */
	public void setWorkSheetAttr(WorkSheetAttr workSheetAttr){
		this.workSheetAttr = workSheetAttr;
	}

    /**
     * 返回LayerReportAttr.
     * @return 返回LayerReportAttr
     */
	public LayerReportAttr getLayerReportAttr(){
		return this.layerReportAttr;
	}

    /**
     * 设置LayerReportAttr.
     * @param layerReportAttr 要设置的LayerReportAttr
     */
    public void setLayerReportAttr(LayerReportAttr layerReportAttr){
		this.layerReportAttr = layerReportAttr;
	}

 	// 权限控制
 	private WorkSheetPrivilegeControl workSheetPrivilegeControl;
 	
 	/**
 	 * Created lazily, so this getter never returns null. As a result, writeXML always writes a
 	 * privilege element, and clone always has one to copy.
 	 */
 	public WorkSheetPrivilegeControl getWorkSheetPrivilegeControl() {
 		if(this.workSheetPrivilegeControl == null) {
 			this.workSheetPrivilegeControl = new WorkSheetPrivilegeControl();
 		}
        
        return this.workSheetPrivilegeControl;
    }

	/**
	 * Setting null is allowed; the next call to the getter replaces it with a new default
	 * instance.
	 */
	public void setWorkSheetPrivilegeControl(WorkSheetPrivilegeControl workSheetPrivilegeControl) {
		this.workSheetPrivilegeControl = workSheetPrivilegeControl;
	}

	/**
     * 执行报表，得到结果报表
     *
     * @param para 公式的参数，键值对
     * @param execueAble 执行者
     * @return 执行报表之后的结果报表
     */
    public ResultReport execute(Map para, Actor execueAble) {

        // The sheet is cloned so that evaluation cannot change the template. The clone's
        // attributes are copies made by clone below.
        WorkSheet cloneWs = null;
        try {
            cloneWs = (WorkSheet)this.clone();
        } catch (CloneNotSupportedException e) {
            // CloneNotSupportedException is checked, so it is wrapped in an unchecked exception.
            throw new RuntimeException(e);
        }
        
        // A null parameter map is replaced by an empty one, so the evaluators never receive null.
        Map p = para;
        if(p == null) {
        	p = Collections.EMPTY_MAP;
        }

        // Layer (on-demand) evaluation is used only when the actor supports it and this sheet has
        // layer attributes. With page query on it is paged by getCountPerPage; otherwise the full
        // SE pass runs with the clone's table data source. The actor must be non-null because it
        // is dereferenced here.
        if(execueAble.canCalculateOnDemand() && layerReportAttr!=null){
            if (layerReportAttr.isPageQuery()){
                return new LayerPageReport(cloneWs, p, layerReportAttr.getCountPerPage());
            }
            return new LayerReport(cloneWs, p);
        } else{
           return new SE(cloneWs, p, null, cloneWs.getTableDataSource()).execute(execueAble);
        }
    }
    /** 读取XML.
     * @param reader XMLableReader
    */
    public void readXML(XMLableReader reader) {
        // The parent class reads its own tags first. This method then handles the current child
        // tag only when the reader is on a child node.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tmpString = reader.getTagName();
            String sqlStr = null;

            // Workbook-level compatibility tags are handled only when a parent workbook is already
            // attached, because those paths write into it.
            if(this.getTemplateWorkBook() != null){
                reader = readNotEmptyWorkBook(reader, tmpString);
            }
            
            boolean flag = reader.getXMLVersion().isAfterREPORT_REFECT_FOR65_4_XML_VERSION() == false;
            
            // Created only if missing, so a later "WorkSheetAttr" tag reads into the existing
            // object instead of replacing it.
            if ("WorkSheetAttr".equals(tmpString)) {
                if (this.workSheetAttr == null) {
                    this.workSheetAttr = new WorkSheetAttr();
                }
                reader.readXMLObject(this.workSheetAttr);
            } else if ("ReportWriteAttr".equals(tmpString)){
             	// The provider comes from the factory under the "ReportWriteAttr" mark and
             	// replaces any write attribute read earlier.
             	ReportWriteAttrProvider attr = (ReportWriteAttrProvider) StableFactory.getMarkedInstanceObjectFromClass("ReportWriteAttr", ReportWriteAttrProvider.class);
    			reader.readXMLObject(attr);
    			this.setReportWriteAttr(attr);
			}else if ("LayerAttr".equals(tmpString)) {
                // A legacy flag: the value true installs a fresh LayerReportAttr, and any other
                // value leaves the current one, null or not, unchanged.
                if(Boolean.valueOf(reader.getElementValue())){
                    this.setLayerReportAttr(new LayerReportAttr());
                }
            } else if ("ElementCase".equals(tmpString)) {
                setElementCase(reader);
            } else if ("LayerReportAttr".equals(tmpString)) {
                // Reads into the existing layer attributes when "LayerAttr" or an earlier tag
                // already created them.
                if(this.getLayerReportAttr() == null){
                    this.setLayerReportAttr(new LayerReportAttr());
                }
                reader.readXMLObject(this.getLayerReportAttr());
            } else if (tmpString.equals("SheetRegion")) {
                setSheetRegion(sqlStr, reader);
            } else {
            	// Tags not matched above, including the workbook tags already handled by
            	// readNotEmptyWorkBook, fall through to readOthers, which ignores any name it does
            	// not know.
            	readOthers(tmpString, reader);
            }
        }
    }
	/**
	 * 读取其余的标签.
	 */
	private void readOthers(String tmpString, XMLableReader reader) {
		 // A "ReportPageAttr" tag replaces the page attributes with a new factory-made object.
		 // Cell and float lists fill the block, and a "PrivilegeControl" tag replaces the current
		 // control.
		 if ("ReportPageAttr".equals(tmpString)) {
	        	ReportPageAttrProvider attr = (ReportPageAttrProvider)StableFactory.createXmlObject("ReportPageAttr");
	            reader.readXMLObject((XMLReadable)attr);
	            setReportPageAttr(attr);
	        } else if ("CellElementList".equals(tmpString)) {
	            setCellElementList(reader);
	        } else if ("FloatElementList".equals(tmpString)) {
	            java.util.ArrayList floatEleList = new java.util.ArrayList();
	            // Float elements are first collected into a temporary list and then added to the
	            // block in reading order.
	            ReportXMLUtils.readFloatElementList(reader, floatEleList, this.block);
	            for (int count = 0, countLen = floatEleList.size(); count<countLen; count++) {
	                this.block.addFloatElement((FloatElement)floatEleList.get(count));
	            }
	        } else if("PrivilegeControl".equals(tmpString)){
				WorkSheetPrivilegeControl workSheetPrivilegeControl = new WorkSheetPrivilegeControl();
				reader.readXMLObject(workSheetPrivilegeControl);
				this.setWorkSheetPrivilegeControl(workSheetPrivilegeControl);
			}
	}
    /**
     * 设置ElementCase.
     * @param reader XML读取输入流
     */
    private void setElementCase(XMLableReader reader){
        // Each child of "ElementCase" is passed to the block's own readXML, so the block decides
        // what each child means.
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    block.readXML(reader);
                }
            }
        });
    }
    /**
     * 设置cell列表.
     * @param reader XML读取输入流
     */
    private void setCellElementList(XMLableReader reader){
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    // Each child becomes a new default template cell and is added with changeRC
                    // false, as the loaded cell already carries its own position.
                    DefaultTemplateCellElement ce = new DefaultTemplateCellElement();
                    reader.readXMLObject(ce);
                    addCellElement((CellElement)ce, false);
                }
            }
        });
    }
    /**
     * 读取重复标题行列区域.
     * @param sqlStr 读取到的属性值
     * @param reader XML读取输入流
     */
    private void setSheetRegion(String sqlStr, XMLableReader reader){
        // Creates page attributes if none exist so the region values have a place to go. Each
        // attribute is optional, and a missing one leaves its setting untouched.
        ReportPageAttrProvider attr = getReportPageAttr();
        if (attr == null) {
            attr = (ReportPageAttrProvider)StableFactory.createXmlObject("ReportPageAttr");
            this.setReportPageAttr(attr);
        }

        if ((sqlStr = reader.getAttrAsString("prhf", null)) != null) {
            // A value that is not a number is stored as -1 by parseIntWithoutException.
            attr.setRepeatHeaderRowFrom(parseIntWithoutException(sqlStr));
        }

        if ((sqlStr = reader.getAttrAsString("drf", null)) != null) {
            attr.setRepeatHeaderRowTo(parseIntWithoutException(sqlStr));
        }

        if ((sqlStr = reader.getAttrAsString("prff", null)) != null) {
            attr.setRepeatFooterRowFrom(parseIntWithoutException(sqlStr));
        }

        if ((sqlStr = reader.getAttrAsString("frff", null)) != null) {
            attr.setRepeatFooterRowTo(parseIntWithoutException(sqlStr));
        }

        if ((sqlStr = reader.getAttrAsString("pcht", null)) != null) {
            // The column header always starts at column 0, and only its end is read. For example,
            // pcht="2" gives repeated header columns 0 to 2.
            attr.setRepeatHeaderColumnFrom(0);
            attr.setRepeatHeaderColumnTo(parseIntWithoutException(sqlStr));
        }

        if ((sqlStr = reader.getAttrAsString("pcff", null)) != null) {
            // Only the start of the repeated footer columns is read here; the end is left as it
            // was.
            attr.setRepeatFooterColumnFrom(parseIntWithoutException(sqlStr));
        }
    }
    /**
     * 读取属于工作簿的属性.
     * @param reader XML读取输入流
     * @param tmpString 标签名
     * @return XMLableReader
     */
    private XMLableReader readNotEmptyWorkBook(XMLableReader reader, String tmpString){
        // When the first report carries the compatibility name, each workbook tag is read straight
        // into the workbook object, which is created if missing. Otherwise the version-based rules
        // in nowWorkBook apply. The same reader is always returned.
        if(REPORT_NAME_COMPATIBLE0651WORKSHEET.equals(this.getTemplateWorkBook().getReportName(0))){
            if ("TableDataMap".equals(tmpString)) {
                XMLReadable tableDataMap = new XMLReadable(){
                    public void readXML(XMLableReader reader) {
                        // Table data is cleared at the attribute stage, before the children are
                        // read, so this path replaces the workbook's table data instead of merging
                        // into it.
                        if(reader.isAttr()){
                            getTemplateWorkBook().clearAllTableData();
                        }
                        compatibleTableDataRead(reader);
                    }
                };
                reader.readXMLObject(tableDataMap);
            } else if ("ReportWebAttr".equals(tmpString)) {
                ReportWebAttr attr = this.getTemplateWorkBook().getReportWebAttr();
                if(attr == null){
                    attr = new ReportWebAttr();
                    this.getTemplateWorkBook().setReportWebAttr(attr);
                }
                reader.readXMLObject(attr);
            } else if ("ReportParameterAttr".equals(tmpString)) {
                ReportParameterAttr attr = this.getTemplateWorkBook().getReportParameterAttr();
                if(attr == null){
                    attr = new ReportParameterAttr();                   
                    this.getTemplateWorkBook().setReportParameterAttr(attr);
                }
                reader.readXMLObject(attr);
            } else if ("ReportExportAttr".equals(tmpString)){
            	ReportExportAttr attr = this.getTemplateWorkBook().getReportExportAttr();
                if(attr == null){
                	attr = new ReportExportAttr();                   
                    this.getTemplateWorkBook().setReportExportAttr(attr);
                }
                reader.readXMLObject(attr);
            }
        } else {
            nowWorkBook(reader, tmpString);
        }
        return reader;
    }
    /**
     * 兼容旧版本XML中放在工作表下的工作簿属性.
     * @param reader XML读取输入流
     * @param tmpString 标签名
     */
    private void nowWorkBook(XMLableReader reader, String tmpString){
        // Files older than NUM merge table data without clearing. Their parameters are either
        // installed as the workbook's parameter attribute or, if one already exists, appended to
        // it one by one.
        if(reader.getXMLVersion().getVersion() < NUM){
            if ("TableDataMap".equals(tmpString)) {
                XMLReadable tableDataMap = new XMLReadable(){
                    public void readXML(XMLableReader reader) {
                        compatibleTableDataRead(reader);
                    }
                };
                reader.readXMLObject(tableDataMap);
            } else if ("ReportParameterAttr".equals(tmpString)){
                ReportParameterAttr tmpReportParam =  new ReportParameterAttr();
                reader.readXMLObject(tmpReportParam);
                if(this.getTemplateWorkBook().getReportParameterAttr() == null){
                    this.getTemplateWorkBook().setReportParameterAttr(tmpReportParam);
                }else{
                    Parameter[] ps = tmpReportParam.getParameters();
                    for(int i = 0; i<ps.length; i++){
                        this.getTemplateWorkBook().getReportParameterAttr().addParameter(ps[i]);
                    }
                }             
            }
        }
        // Web attributes from files not after the given version are read into a temporary object
        // and merged by webReportAtr. For newer files the tag is not read here.
        if (this.getTemplateWorkBook() != null && "ReportWebAttr".equals(tmpString)) {
            if(!reader.getXMLVersion().isAfterREPORT_REFECT_FOR65_XML_VERSION()){
                ReportWebAttr tmpReportParam =  new ReportWebAttr();
                reader.readXMLObject(tmpReportParam);
                webReportAtr(tmpReportParam);
            }
        } else if(this.getTemplateWorkBook() != null && "ReportExportAttr".equals(tmpString)){
            // Export attributes are read only when the workbook has none; if it already has some,
            // this tag is not read into anything.
            ReportExportAttr report = this.getTemplateWorkBook().getReportExportAttr();
            if(report == null){
                report = new ReportExportAttr();
                this.getTemplateWorkBook().setReportExportAttr(report);
                reader.readXMLObject(report);
            }
        }
    }
    /**
     * 把读取到的ReportWebAttr合并到工作簿中.
     * @param tmpReportParam 读取到的ReportWebAttr
     */
    private void webReportAtr(ReportWebAttr tmpReportParam){
        // With no existing web attribute the read one is adopted whole. Otherwise only missing
        // parts are filled: the page and write settings (or just their toolbar managers when those
        // are missing), the background and the printer. CSS and JS imports are appended, and the
        // title is taken only when the existing one is blank and the new one is not.
        ReportWebAttr webAttr = this.getTemplateWorkBook().getReportWebAttr();
        if (webAttr == null) {
            this.getTemplateWorkBook().setReportWebAttr(tmpReportParam);
        } else {
            if (tmpReportParam.getWebPage() != null) {
                if (webAttr.getWebPage() == null) {
                    webAttr.setWebPage(tmpReportParam.getWebPage());
                } else if (webAttr.getWebPage().getToolBarManagers() == null) {
                    webAttr.getWebPage().setToolBarManagers(tmpReportParam.getWebPage().getToolBarManagers());
                }
            }
            if (tmpReportParam.getWebWrite() != null) {
                if (webAttr.getWebWrite() == null) {
                    webAttr.setWebWrite(tmpReportParam.getWebWrite());
                } else if (webAttr.getWebWrite().getToolBarManagers() == null) {
                    webAttr.getWebWrite().setToolBarManagers(tmpReportParam.getWebWrite().getToolBarManagers());
                }
            }
            if (tmpReportParam.getBackground() != null) {
                if (webAttr.getBackground() == null) {
                    webAttr.setBackground(tmpReportParam.getBackground());
                }
            }
            if (tmpReportParam.getPrinter() != null) {
                if (webAttr.getPrinter() == null) {
                    webAttr.setPrinter(tmpReportParam.getPrinter());
                }
            }
            for (int i = 0, countj = tmpReportParam.getCSSImportCount(); i < countj; i++) {
                webAttr.addCSSImport(tmpReportParam.getCSSImport(i));
            }
            for (int i = 0, countj = tmpReportParam.getJSImportCount(); i < countj; i++) {
                webAttr.addJSImport(tmpReportParam.getJSImport(i));
            }
            if(StringUtils.isNotBlank(tmpReportParam.getTitle()) && StringUtils.isBlank(webAttr.getTitle())){
                webAttr.setTitle(tmpReportParam.getTitle());
            }
        }
    }
    /** 转化数字字符串.
     * @param intStr 数字字符串
     * @return 转化后的int
     */
    private int parseIntWithoutException(String intStr) {
        try {
            // Integer.parseInt throws NumberFormatException for null or text that is not a number;
            // both cases return -1 here, so "abc" gives -1 while "12" gives 12.
            return Integer.parseInt(intStr);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
    /** 写XML.
     * @param writer XMLPrintWriter
    */
    public void writeXML(XMLPrintWriter writer){
        // Each optional attribute is written only when present after the parent class's content.
        // The privilege control always is, because its getter creates one when it is missing.
        super.writeXML(writer);
        if (workSheetAttr != null) {
            workSheetAttr.writeXML(writer);
        }
        if(layerReportAttr != null) {
            layerReportAttr.writeXML(writer);
        }
    	ReportWriteAttrProvider reportWriteAttr = this.getReportWriteAttr();
		if(reportWriteAttr!= null){
			reportWriteAttr.writeXML(writer);
		}
    	// 权限控制.
    	WorkSheetPrivilegeControl workSheetPrivilegeControl = this.getWorkSheetPrivilegeControl();
    	if(workSheetPrivilegeControl!=null){
    		workSheetPrivilegeControl.writeXML(writer);
    	}
    }

    public boolean equals(Object o) {
        // Equality adds the three sheet attributes to the parent class's comparison. The privilege
        // control, focus and paint-selection flags are not compared.
        return (o instanceof WorkSheet)
                && super.equals(o)
                && ComparatorUtils.equals(workSheetAttr, ((WorkSheet)o).workSheetAttr)
                && ComparatorUtils.equals(layerReportAttr, ((WorkSheet)o).layerReportAttr)
                && ComparatorUtils.equals(reportWriteAttr, ((WorkSheet)o).reportWriteAttr);
    }
    
	@Override
	public void cloneWithoutCellCase(AbstractECReport cloneObj)
			throws CloneNotSupportedException {
		super.cloneWithoutCellCase(cloneObj);
	}

	public Object clone() throws CloneNotSupportedException {
        // The sheet attributes are cloned so that changing the copy does not affect the original.
        // The privilege control goes through its getter, which also gives the original a control
        // if it had none.
        WorkSheet clone = (WorkSheet)super.clone();
        if (workSheetAttr != null) {
            clone.workSheetAttr = (WorkSheetAttr)workSheetAttr.clone();
        }
        
        if(layerReportAttr != null){
            clone.layerReportAttr = (LayerReportAttr)layerReportAttr.clone();
        }
        if (reportWriteAttr != null) {
            clone.reportWriteAttr = (ReportWriteAttrProvider) reportWriteAttr.clone();
        }
        
        clone.workSheetPrivilegeControl = (WorkSheetPrivilegeControl) getWorkSheetPrivilegeControl().clone();
        
        return clone;
    }

	@Override
	protected ElementCaseBlockImplement createElementCaseBlockImplement() {
		// The block creates its cells through the template cell creator, which keeps the
		// template-cell casts in this class valid.
		return new TemplateElementCaseBlockImplement(TemplateCellCaseCreator.getInstance());
	}

	protected CellElement createDefaultCellElementCase() {
		return new DefaultTemplateCellElement();
	}
    
	protected Object __mod_column_row(MOD_COLUMN_ROW mod_action) {
		// A null result from the parent means the edit was not applied, so nothing else is
		// shifted.
		Object obj = super.__mod_column_row(mod_action);
		
		if( obj == null){
			return null;
		}
		
        // Header and footer formulas, write submitters and verifiers, and the frozen position are
        // all moved by the same action so that their references stay in line with the moved cells.
        this.setFormula(mod_action);
        __mod_report_write_attr(mod_action);
        __mod_write_frozen(mod_action);
        
        WorkSheetAttr attr = getWorkSheetAttr();
        // Sheet attributes are shifted only for insert or delete actions and only when their
        // direction is other than 2.
        if(attr!=null && attr.getDirection()!=2 && mod_action instanceof InsertDeleteRowOrColumnAction){
        	((InsertDeleteRowOrColumnAction) mod_action).mod_sheetAttr(attr);
        }
		
		// Returns the action itself, not the parent's result; callers only see that it is
		// non-null.
		return mod_action;
	}
	
	private void __mod_write_frozen(MOD_COLUMN_ROW mod_action) {
		ReportSettingsProvider settings = getReportSettings();
		if(settings!=null){
			// The write-frozen column and row are mapped through the action and stored back.
			settings.setWriteFrozenColumnRow(mod_action.mod_columnrow(settings.getWriteFrozenColumnRow()));
		}
	}

	private void __mod_report_write_attr(MOD_COLUMN_ROW mod_action) {
        ReportWriteAttrProvider attr = reportWriteAttr;
        if(attr == null){
            return;
        }

        // Each submitter and each verifier rewrites its own cell references for the same action.
        int submiterCount = attr.getSubmiterCount();
        for(int i=0; i<submiterCount; i++){
            attr.getSubmiter(i).__mod_column_row(mod_action);
        }

        int verifierCount = attr.getVerifierCount();
        for(int i=0; i<verifierCount; i++){
        	attr.getVerifier(i).__mod_column_row(mod_action);
        }
    }

    /**
	 * 进行公式拖动引用,设置头尾的公式.
     * @param  mod_action     对应的操作动作
	 */
	private void setFormula(MOD_COLUMN_ROW mod_action){
		// Walks the five header and footer slots, indexes 0 to 4. Headers go through set; footers
		// get the same rewrite inline. Each formula element's content is rewritten through
		// mod_fm_statement, and null contents are skipped.
		for(int hf=0;hf<=4;hf++){
	        if(getHeader(hf)!=null){
	            set(getHeader(hf),mod_action);
	        }
	        if(getFooter(hf)!=null){
	            ReportHFProvider rep=getFooter(hf);
	            for(int i=0;i<rep.getLeftList().size();i++){
	                HFElement hFElement=(HFElement)rep.getLeftList().get(i);
	                if(hFElement instanceof FormulaHFElement){
	                    String str=((FormulaHFElement)hFElement).getFormulaContent();
	                    if(str!=null){
	                        ((FormulaHFElement)hFElement).setFormulaContent(mod_action.mod_fm_statement(str));
	                    }
	                }
	            }
	            for(int i=0;i<rep.getCenterList().size();i++){
	                HFElement hFElement=(HFElement)rep.getCenterList().get(i);
	                if(hFElement instanceof FormulaHFElement){
	                    String str=((FormulaHFElement)hFElement).getFormulaContent();
	                    if(str!=null){
	                        ((FormulaHFElement)hFElement).setFormulaContent(mod_action.mod_fm_statement(str));
	                    }
	                }
	            }
	            for(int i=0;i<rep.getRightList().size();i++){
	                HFElement hFElement=(HFElement)rep.getRightList().get(i);
	                if(hFElement instanceof FormulaHFElement){
	                    String str=((FormulaHFElement)hFElement).getFormulaContent();
	                    if(str!=null){
	                        ((FormulaHFElement)hFElement).setFormulaContent(mod_action.mod_fm_statement(str));
	                    }
	                }
	            }
	        }
		}

	}
	/**
	 * 按行列变动修改页眉页脚中的公式
	 * @param report 页眉或页脚
	 * @param formulaColletion 对应的操作动作
	 * @return 修改后的页眉或页脚
	 */
	private  ReportHFProvider set(ReportHFProvider report,MOD_COLUMN_ROW formulaColletion){
		// Rewrites formula elements in the left, center and right lists in place, skipping null
		// contents, and returns the same object.
		for(int i=0;i<report.getLeftList().size();i++){
			HFElement hFElement=(HFElement)report.getLeftList().get(i);
			if(hFElement instanceof FormulaHFElement){
				String str=((FormulaHFElement)hFElement).getFormulaContent();
				if(str!=null){
					((FormulaHFElement)hFElement).setFormulaContent(formulaColletion.mod_fm_statement(str));
				}
			}
		}
		for(int i=0;i<report.getCenterList().size();i++){
			HFElement hFElement=(HFElement)report.getCenterList().get(i);
			if(hFElement instanceof FormulaHFElement){
				String str=((FormulaHFElement)hFElement).getFormulaContent();
				if(str!=null){
					((FormulaHFElement)hFElement).setFormulaContent(formulaColletion.mod_fm_statement(str));
				}
			}
		}
		for(int i=0;i<report.getRightList().size();i++){
			HFElement hFElement=(HFElement)report.getRightList().get(i);
			if(hFElement instanceof FormulaHFElement){
				String str=((FormulaHFElement)hFElement).getFormulaContent();
				if(str!=null){
					((FormulaHFElement)hFElement).setFormulaContent(formulaColletion.mod_fm_statement(str));
				}
			}
		}
		return report;
		
	}
	
}
