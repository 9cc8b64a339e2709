/*
 * Builds a toolbar menu button whose menu offers built-in export formats, each switched on or off
 * by a boolean flag, plus entries contributed by plugin providers. At construction, the providers
 * from ExtraReportClassManager are grouped: those with no parent directory become folders, the
 * rest join the folder whose type matches their parent directory, and only folders with at least
 * one selected child are kept in selectedOptions. createMenuItems turns the enabled flags into
 * PDF, Excel, Word and Image buttons and creates one button per selected folder. XML reading and
 * writing run the base class first, then every selected child provider, then a Buttons tag holding
 * the flags.
 */
package com.fr.report.web.button;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.Button;
import com.fr.form.ui.ToolBarMenuButton;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.report.ExtraReportClassManager;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 
 * 输出按钮，包含多格式输出
 */
public final class Export extends ToolBarMenuButton {
	/**
	 * Every flag starts true, and readXML also falls back to true for a missing attribute, so a
	 * format stays on unless it is explicitly turned off.
	 */
	private boolean pdfAvailable = true;
	private boolean excelPAvailable = true;
	private boolean excelOAvailable = true;
	private boolean excelSAvailable = true;
	private boolean wordAvailable = true;
	private boolean imageAvailable = true;
	private boolean htmlAvailabel = true;
	
    /**
     * 外挂的导出选项将添加到导出选项下。并形成相应的文件夹
     */
    private List<ExportBtnProvider> parentDerectorys;

	/**
	 * 外挂导出选项父文件选项集合数据结构
	 * 外挂的导出选项放到导出按钮下会形成相应的文件夹，即父文件夹选项
	 * 文件夹下面的子选项即外挂的导出选项
	 * key是外挂导出选项父文件夹节点
	 * value是父文件夹节点下的子选项集合
	 */
    private Map<ExportBtnProvider, List<ExportBtnProvider>> options;
    
    /**
	 * 外挂导出选项父文件夹节点；子选项中有某个选中值为true，则key放入集合，否则不放
	 */
    private Map<ExportBtnProvider, List<ExportBtnProvider>> selectedOptions;
    

	/**
	 * 输出按钮
	 */
	public Export() {
		super(TemplateUtils.i18nTpl("Export"), IconManager.EXPORT.getName());
		
		// The three plugin maps are filled only here, from the providers registered at the moment
		// this button is constructed.
		initCompoents();
	}
	
	/**
	 * 初始化外挂的导出选项
	 */
	private void initCompoents(){
		//导出功能支持外挂
		ExportBtnProvider[] exportBtnProviders = ExtraReportClassManager.getInstance().getExportBtnProviders();
		// The order matters: initExtraOptions reads parentDerectorys and initExtraSelectedOptions
		// reads options, so reordering leaves them null and no plugin entries appear.
		initExtraParentDerectory(exportBtnProviders);
		initExtraOptions(exportBtnProviders);
		initExtraSelectedOptions();
	}

	
	/**
	 * 初始化外挂增加的父选项，即分层选项中father为null的作为新增的父选项文件夹
	 * @param exportBtnProviders  外挂的导出选项，新增的父选项文件夹和子选项都在里面
	 */
	private void initExtraParentDerectory(ExportBtnProvider[] exportBtnProviders){
		// A null provider array leaves parentDerectorys null, which every later step treats as
		// having no plugins.
		if(exportBtnProviders != null){
			for(int i = 0; i < exportBtnProviders.length; i++){
				ExportBtnProvider curOption = exportBtnProviders[i];
				// A provider without a parent directory is a folder; the list is created lazily,
				// so it stays null rather than empty when there are no folders.
				if(exportBtnProviders[i].getParentDrectory() == null){
					if(parentDerectorys == null){
						parentDerectorys = new ArrayList<ExportBtnProvider>();
					}
					parentDerectorys.add(curOption);
				}
			}
		}
	}
	
	/**
	 * 找出 parentDerectorys 的子集。ExportBtnProvider的getParentDrectory方法返回对应关系
	 */
	private void initExtraOptions(ExportBtnProvider[] exportBtnProviders){
		// With no folders, options stays null; each folder gets its own fresh child list.
		if(parentDerectorys != null){
			for(int i = 0; i < parentDerectorys.size(); i++){
				ExportBtnProvider parentDrec = parentDerectorys.get(i);
				List<ExportBtnProvider> list = new ArrayList<ExportBtnProvider>();
				for(int j = 0; j < exportBtnProviders.length; j++){
					ExportBtnProvider curOption = exportBtnProviders[j];
					if(exportBtnProviders[j].getParentDrectory() != null){
						// 按父选项的类型与子选项的父目录匹配
						if(ComparatorUtils.equals(parentDrec.getType(), curOption.getParentDrectory())){
							list.add(curOption);
						}
					}
					// The put repeats on every inner pass with the same list object, so the map
					// ends with exactly one entry per folder, even when that folder's list is
					// empty.
					if(options == null){
						options = new HashMap<ExportBtnProvider, List<ExportBtnProvider>>();
					}
					options.put(parentDrec, list);
				}
			}
		}
	}

	/**
	 * 判断外挂的父选项下的子选项是否有被选中的，如果有，则一起添加选中选项集合
	 */
	private void initExtraSelectedOptions(){
		if(options != null){
			Map<ExportBtnProvider, List<ExportBtnProvider>> map = options;
			Iterator<ExportBtnProvider> it = map.keySet().iterator();
			while(it.hasNext()){
				boolean selected = false;
				ExportBtnProvider curkey = it.next();
				List<ExportBtnProvider> curList = map.get(curkey);
				// The scan stops at the first selected child; a folder with an empty list or no
				// selected child is left out of selectedOptions.
				for(int i = 0; i < curList.size(); i++){
					ExportBtnProvider temp = curList.get(i);
					if(temp.isSelected()){
						selected = true;
						break;
					}
				}
				if(selected){
					if(selectedOptions == null){
						selectedOptions = new HashMap<ExportBtnProvider, List<ExportBtnProvider>>();
					}
					// The stored list is the same object held in options, not a copy.
					selectedOptions.put(curkey, curList);
				}
			}
		}
	}
	
	public boolean isPdfAvailable() {
		return pdfAvailable;
	}

	public void setPdfAvailable(boolean pdfAvailable) {
		this.pdfAvailable = pdfAvailable;
	}

	public boolean isWordAvailable() {
		return wordAvailable;
	}

	public void setWordAvailable(boolean wordAvailable) {
		this.wordAvailable = wordAvailable;
	}

	public boolean isExcelPAvailable() {
		return excelPAvailable;
	}

	public void setExcelPAvailable(boolean excelPAvailable) {
		this.excelPAvailable = excelPAvailable;
	}

	public boolean isExcelOAvailable() {
		return excelOAvailable;
	}

	public void setExcelOAvailable(boolean excelOAvailable) {
		this.excelOAvailable = excelOAvailable;
	}

	public boolean isExcelSAvailable() {
		return excelSAvailable;
	}

	public void setExcelSAvailable(boolean excelSAvailable) {
		this.excelSAvailable = excelSAvailable;
	}
	
	/**
	 * True if any Excel variant is enabled; for example, P false, O false and S true gives true.
	 */
	public boolean isExcelAvailable() {
		return excelPAvailable || excelOAvailable || excelSAvailable;
	}

	public void setImageAvailable(boolean imageAvailable) {
		this.imageAvailable = imageAvailable;
	}

	public boolean isImageAvailable() {
		return imageAvailable;
	}

	public boolean isHtmlAvailabel() {
		return htmlAvailabel;
	}

	public void setHtmlAvailabel(boolean htmlAvailabel) {
		this.htmlAvailabel = htmlAvailabel;
	}

	/**
	 * 是否支持移动平台运行.
	 * @return 不支持.
	 */
	public boolean supportMobile(){
		return false;
	}
	
	/**
	 * Items appear in this order: PDF, Excel, Word, Image, then plugin folders in HashMap key
	 * order.
	 */
	public Button[] createMenuItems() {
		
		List<Button> list = new ArrayList<Button>();
		
		if (pdfAvailable) {
			list.add(new PDF());
		}
		if (isExcelAvailable()) {
			list.add(new Excel(excelPAvailable, excelOAvailable, excelSAvailable));
		}
		if (wordAvailable) {
			list.add(new Word());
		}
		if (imageAvailable) {
			list.add(new Image());
		}
		
		if(selectedOptions != null){
			Iterator<ExportBtnProvider> it = selectedOptions.keySet().iterator();		
			while(it.hasNext()){
				ExportBtnProvider option = it.next();
				// Each selected folder names a Button class, which is created with its no-argument
				// constructor; if creation fails, the error is logged, that entry is skipped and
				// the remaining ones are still added.
				Class<?> clazz = option.classForDerectoryButton();
				try {
					list.add((Button)clazz.newInstance());
				} catch (InstantiationException e) {
					FRLogger.getLogger().error(e.getMessage());
				} catch (IllegalAccessException e) {
					FRLogger.getLogger().error(e.getMessage());
				}
			}
		}
		
		return list.toArray(new Button[list.size()]);
	}
	
	
	/**
	 * 读取外挂的导出选项
	 */
	private void readExtraXML(XMLableReader reader){
        // Walks selectedOptions exactly as writeExtraXML does, handing the same reader to each
        // child of each selected folder in list order.
        if(selectedOptions != null && !selectedOptions.isEmpty()){
            Iterator<ExportBtnProvider> it = selectedOptions.keySet().iterator();
            List<ExportBtnProvider> list;
            while(it.hasNext()){
                list = selectedOptions.get(it.next());
                for (int i = 0; i < list.size(); i++) {
                	ExportBtnProvider option = list.get(i);
                	option.readXML(reader);
				}
            }
        }
	}

    /**
     * read xml
     */
    public void readXML(XMLableReader reader) {
        // The base content is read first, then the plugin children, and only then is the current
        // child node checked for the Buttons tag.
        super.readXML(reader);
        readExtraXML(reader);
        
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("Buttons")) {
                // A missing attribute defaults to true, matching the field defaults.
                setPdfAvailable(reader.getAttrAsBoolean("pdf", true));
                setWordAvailable(reader.getAttrAsBoolean("word", true));
                setExcelPAvailable(reader.getAttrAsBoolean("excelP", true));
                setExcelOAvailable(reader.getAttrAsBoolean("excelO", true));
                setExcelSAvailable(reader.getAttrAsBoolean("excelS", true));
                setImageAvailable(reader.getAttrAsBoolean("image", true));
                setHtmlAvailabel(reader.getAttrAsBoolean("html", true));
            }
        }
    }
    
    public void writeExtraXML(XMLPrintWriter writer){
        if(selectedOptions != null && !selectedOptions.isEmpty()){
            Iterator<ExportBtnProvider> it = selectedOptions.keySet().iterator();
            List<ExportBtnProvider> list;
            while(it.hasNext()){
                list = selectedOptions.get(it.next());
                for (int i = 0; i < list.size(); i++) {
                	ExportBtnProvider option = list.get(i);
                	option.writeXML(writer);
				}
            }
        }
    }

    /**
     * 写入xml
     */
    public void writeXML(XMLPrintWriter writer) {
        // The Buttons tag follows the base content and the plugin children, mirroring the order in
        // readXML.
        super.writeXML(writer);
        writeExtraXML(writer);
        
        writer.startTAG("Buttons")
        .attr("pdf", pdfAvailable)
        .attr("excelP", excelPAvailable)
        .attr("excelO", excelOAvailable)
        .attr("excelS", excelSAvailable)
        .attr("word", wordAvailable)
        .attr("image", imageAvailable)
        .attr("html", htmlAvailabel)
        .end();
    }

	public boolean equals(Object obj) {
		// Compares the base state and the seven flags; the plugin maps are not compared.
		return obj instanceof Export &&
			super.equals(obj) && 
			((Export)obj).excelPAvailable == excelPAvailable &&
			((Export)obj).excelOAvailable == excelOAvailable &&
			((Export)obj).excelSAvailable == excelSAvailable &&
			((Export)obj).imageAvailable == imageAvailable &&
			((Export)obj).pdfAvailable == pdfAvailable &&
			((Export)obj).wordAvailable == wordAvailable &&
			((Export)obj).htmlAvailabel == htmlAvailabel;
	}

}
