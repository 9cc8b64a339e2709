/*
 * Keeps one shared registry of plug-in extension objects, built from the extra.xml configuration.
 * Each child element of the file names a class, which is loaded by reflection and either stored in
 * a single slot (the last one that loads wins) or added to a list, set or nested map. The rest of
 * the program reads these objects through getters: single-slot getters return null when nothing is
 * registered, and collection getters return empty arrays. An environment-change listener drops the
 * shared instance, so the next getInstance call builds and reads a fresh one. Loading failures are
 * logged and skipped, never propagated.
 */
package com.fr.plugin;

import com.fr.data.core.db.tableObject.TableObject;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.file.XMLFileManager;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.report.fun.ReportFitProcessor;
import com.fr.report.fun.VerticalTextProcessor;
import com.fr.report.fun.impl.DefaultVerticalTextProcessor;
import com.fr.stable.ArrayUtils;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.fun.AttachmentDownloader;
import com.fr.stable.fun.CellValueProcessor;
import com.fr.stable.fun.CssFileHandler;
import com.fr.stable.fun.CustomRegProvider;
import com.fr.stable.fun.DialectCreator;
import com.fr.stable.fun.EmailProcessor;
import com.fr.stable.fun.ExcelExportCellValueProvider;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.fun.HttpAuthProcessor;
import com.fr.stable.fun.ImageLayoutDescriptionProcessor;
import com.fr.stable.fun.JavaScriptFileHandler;
import com.fr.stable.fun.LocaleFinder;
import com.fr.stable.fun.LogDBRecordProcessor;
import com.fr.stable.fun.PrintCellValueProvider;
import com.fr.stable.fun.RequestParameterCollector;
import com.fr.stable.fun.RequestParameterHandler;
import com.fr.stable.fun.ResourceProcessor;
import com.fr.stable.fun.Service;
import com.fr.stable.fun.TabledataProcessor;
import com.fr.stable.fun.WidgetSwitcher;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.ActionCMD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 系统额外配置
 */
public class ExtraClassManager extends XMLFileManager implements ExtraClassManagerProvider{
	/**
	 * The shared instance. It is null until the first getInstance call and null again after an
	 * environment change; both paths hold the class lock.
	 */
	private static ExtraClassManager classManager;
	/**
	 * 单例模式，获取系统配置的实例
	 *
	 * @return 系统配置实例
	 */
	public static synchronized ExtraClassManager getInstance() {
		
		// The new instance is assigned and then filled through the inherited readXMLFile. Both
		// steps run under the class lock, so other getInstance callers wait until reading has
		// finished.
		if(classManager == null){
			classManager = new ExtraClassManager();
			classManager.readXMLFile();
		}
		return classManager;
	}
	/**
	 * @see EnvChangedListener EnvChangedListener 
	 */
	private static synchronized void envChanged(){
		
		// Only drops the reference. Callers that already hold the old instance keep using it, and
		// the next getInstance builds a new one from the file.
		classManager = null;
	}
	
	// 以下内容用于外部插件扩展
	private AttachmentDownloader attachmentDownLoader = null;
	private EmailProcessor emailProcessor = null;
	private ExcelExportCellValueProvider exportCellValueProvider = null;
	private PrintCellValueProvider printCellValueProvider = null;
	private RequestParameterHandler requestParameterHandler = null;
	private RequestParameterCollector requestParameterCollector = null;
	
	/**
	 * Kept as a list, so WebService tags are returned in file order, and naming the same class
	 * twice yields two separate instances.
	 */
	private List<Service> services = new ArrayList<Service>();
	
	private DialectCreator dialectCreator = null;
	
	private WidgetSwitcher widgetSwitcher = null;
	
	/**
	 * Holds file paths collected from handlers, not the handlers themselves. It stays null until
	 * the first JavaScriptFileHandler tag with a non-blank class; cssFileHandlers below works the
	 * same way for CSS.
	 */
	private Set<String> javaScriptFileHandlers = null;
	private Set<String> cssFileHandlers = null;
	
	/**
	 * Null until addXMLFileManager receives a non-blank name; the getter turns null into a
	 * zero-length array.
	 */
	private Set<XMLFileManagerProvider> xmlFileManagers = null;
	
	private Set<TableObject> tableObjects = null;
	private Set<ObjectTableMapper> objectTableMappers = null;

	private HttpAuthProcessor httpAuthProcessor;
	
	private CellValueProcessor cellValueProcessor = null;
	
	private ResourceProcessor resourceProcessor = null;
	
	private VerticalTextProcessor verticalTextProcessor = null;
	
	private FunctionProcessor functionProcessor = null;
	
	private LogDBRecordProcessor logRecordProcessor = null;
	
	private ReportFitProcessor reportFitProcessor = null;
	
	private CustomRegProvider customRegProvider = null;
	
	private TabledataProcessor tabledataProcessor = null;
	
	private ImageLayoutDescriptionProcessor layoutDescriptionProcessor = null;
	
	/**
	 * Two-level lookup from an op name to a map of cmd name to the registered ActionCMD instance.
	 * It stays null until the first ActionCMD tag with a non-blank op and cmd.
	 */
	private Map<String, Map<String, ActionCMD>> hackActionMap = null;
	

	static {
		// Registered once when the class initializes, so every later environment switch resets the
		// singleton.
		GeneralContext.addEnvChangedListener(new EnvChangedListener(){

			public void envChanged() {
				ExtraClassManager.envChanged();
			}
		});
	}
	
	/**
	 * An instance built here starts with every slot empty; only getInstance also reads the
	 * configuration file.
	 */
	public ExtraClassManager() {

	}
	
	/**
	 * 获取附件下载处理类
	 * @return AttachmentDownloader
	 */
	public AttachmentDownloader getAttachmentDownLoader() {
		// Null until an AttachmentDownloader tag naming a loadable class has been read, so callers
		// must handle null.
		return this.attachmentDownLoader;
	}

    /**
     * Follows the pattern of the single-slot setters here. A blank name is ignored, and any
     * exception from loading, instantiating or casting is caught and logged, leaving the field at
     * its previous value. A successful call replaces the value, so with two WidgetSwitcher tags
     * the last loadable one wins. This setter logs only the message, without the stack trace.
     */
    public void setWidgetSwitcher(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                widgetSwitcher = (WidgetSwitcher) GeneralUtils.classForName(className).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage());
            }
        }
    }
    
    public WidgetSwitcher getWidgetSwitcher() {
        return widgetSwitcher;
    }
    
    public TabledataProcessor getTabledataProcessor() {
    	return this.tabledataProcessor;
    }
    
    public void setTabledataProcessor(String className) {
    	if (StringUtils.isNotBlank(className)) {
            try {
            	Class cls = GeneralUtils.classForName(className);
            	// The cast fails if the named class does not implement TabledataProcessor; the
            	// resulting exception is logged and the old processor stays.
            	this.tabledataProcessor = (TabledataProcessor)cls.newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }
    
    public ImageLayoutDescriptionProcessor getLayoutDescriptionProcessor() {
    	return this.layoutDescriptionProcessor;
    }
    
    public void setLayoutDescriptionProcessor(String className) {
    	if (StringUtils.isNotBlank(className)) {
            try {
            	Class cls = GeneralUtils.classForName(className);
            	this.layoutDescriptionProcessor = (ImageLayoutDescriptionProcessor)cls.newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }
	
	public void setReportFitProcessor(String className) {
		if(StringUtils.isNotBlank(className)){
			try {
				// As in setWidgetSwitcher, only the exception message is logged here.
				this.reportFitProcessor = (ReportFitProcessor) GeneralUtils.classForName(className).newInstance();
			} catch (Exception exc) {
				FRLogger.getLogger().error(exc.getMessage());
			}
		}
	}
	
	/**
	 * 获取用户自定义的正则表达式的提供类
	 * @return CustomRegProvider
	 */
	public CustomRegProvider getCustomRegProvider() {
		return customRegProvider;
	}

	/**
	 * 设置自定义的正则表达式的提供类
	 */
	public void setCustomRegProvider(String className) {
		if(StringUtils.isNotBlank(className)){
			try {
				this.customRegProvider = (CustomRegProvider) GeneralUtils.classForName(className).newInstance();
			} catch (Exception exc) {
				FRLogger.getLogger().error(exc.getMessage());
			}
		}
	}
	
	public ReportFitProcessor getReportFitProcessor() {
		return this.reportFitProcessor;
	}
	
	/**
	 * 设置附件下载处理类
	 */
	public void setAttachmentDownLoader(String className) {
		if(StringUtils.isNotBlank(className)){
			try {
				// Needs a public no-argument constructor on the named class; otherwise newInstance
				// throws, the error is logged, and nothing is stored.
				this.attachmentDownLoader = (AttachmentDownloader) GeneralUtils.classForName(className).newInstance();
			} catch (Exception exc) {
				FRLogger.getLogger().error(exc.getMessage(), exc);
			}
		}
	}

	
	/**
	 * 获得Email执行类
	 */
	public EmailProcessor getEmailProcessor() {
		return this.emailProcessor;
	}
	
	/**
	 * 设置Email执行类
	 */
	public void setEmailProcessor(String className) {
		if(StringUtils.isNotBlank(className)){
			try {
				this.emailProcessor = (EmailProcessor) GeneralUtils.classForName(className).newInstance();
			} catch (Exception exc) {
				FRLogger.getLogger().error(exc.getMessage(), exc);
			}
		}
	}
	
	/**
	 * 获得Excel导出数据处理接口  
	 */
	public ExcelExportCellValueProvider getExportCellValueProvider() {
		return exportCellValueProvider;
	}
	
	/**
	 * 设置Excel导出数据处理接口
	 */
	public void setExportCellValueProvider(String className) {
		if(StringUtils.isNotBlank(className)){
			try {
				this.exportCellValueProvider = (ExcelExportCellValueProvider) GeneralUtils.classForName(className).newInstance();
			} catch (Exception exc) {
				FRLogger.getLogger().error(exc.getMessage(), exc);
			}
		}
	}
	
	/**
	 * 获得 ExtraClassManager 的
	 * PrintCellValueProvider 属性。
	 */
	public PrintCellValueProvider getPrintCellValueProvider() {
		return printCellValueProvider;
	}
	
	/**
	 * 设置 ExtraClassManager 的
	 * PrintCellValueProvider 属性。
	 */
	public void setPrintCellValueProvider(String className) {
		if(StringUtils.isNotBlank(className)){
			try {
				this.printCellValueProvider = (PrintCellValueProvider) GeneralUtils.classForName(className).newInstance();
			} catch (Exception exc) {
				FRLogger.getLogger().error(exc.getMessage(), exc);
			}
		}
	}
	
	/**
	 * 得到请求参数处理类
	 * 
	 * @return the requestParameterHandler
	 */
	public RequestParameterHandler getRequestParameterHandler() {
		return requestParameterHandler;
	}
	
	public void setRequestParameterHandler(String className){
		if(StringUtils.isNotBlank(className)){
			try {
				// A later RequestParameterHandler tag replaces this handler only if its class
				// loads successfully.
				this.requestParameterHandler = (RequestParameterHandler) GeneralUtils.classForName(className).newInstance();
			} catch(Exception exc) {
				FRLogger.getLogger().error(exc.getMessage(), exc);
			}
		}
	}
	
	/**
	 * @return the requestParameterCollector
	 */
	public RequestParameterCollector getRequestParameterCollector() {
		return requestParameterCollector;
	}
	
	public void setRequestParameterCollector(String className){
		if(StringUtils.isNotBlank(className)){
			try {
				this.requestParameterCollector = (RequestParameterCollector) GeneralUtils.classForName(className).newInstance();
			} catch(Exception exc) {
				FRLogger.getLogger().error(exc.getMessage(), exc);
			}
		}
	}
	
	/**
	 * 获得提供Web Service的接口
	 */
	public Service[] getServices() {
		// Copies into a fresh array on each call, so changing the returned array leaves the
		// registered list untouched. With no services it returns a zero-length array.
		return (Service[]) services.toArray(new Service[services.size()]);
	}
	
	/**
	 * Private; services are added only by WebService tags in readOtherAttr, and each successful
	 * call appends one instance.
	 */
	private void addService(String className){
		if(StringUtils.isNotBlank(className)){
			try {
				Class serviceClass = GeneralUtils.classForName(className);
				services.add((Service) serviceClass.newInstance());
			} catch(Exception exc) {
				FRLogger.getLogger().error(exc.getMessage(), exc);
			}
		}
	}
	
	/**
	 * 获取数据库方言创建类
	 */
	public DialectCreator getDialectCreator(){
		return this.dialectCreator;
	}
	
	/**
	 * 设置创建数据库方言类
	 * @param className 类名称
	 */
	public void setDialectCreator(String className){
		if(StringUtils.isNotBlank(className)){
			try {
				this.dialectCreator = (DialectCreator) GeneralUtils.classForName(className).newInstance();
			} catch (Exception exc) {
				FRLogger.getLogger().error(exc.getMessage(), exc);
			}
		}
	}
	
	/**
	 * 获得JavaScript文件路径
	 * @return JavaScriptFiles
	 */
	public String[] getJavaScriptFiles(){
		// Null means no JavaScriptFileHandler tag with a non-blank class has been processed; the
		// empty constant is returned instead of allocating a new array.
		if(this.javaScriptFileHandlers == null){
			return ArrayUtils.EMPTY_STRING_ARRAY;
		}
		// HashSet order is unspecified, so callers must not rely on the order of the paths. A path
		// reported by two handlers appears only once.
		return (String[])javaScriptFileHandlers.toArray(new String[javaScriptFileHandlers.size()]);
	}

	private void addJavaScriptFileHandler(String className){
		if(StringUtils.isNotBlank(className)){
			try {
				// The set is created before the handler class is loaded, so a tag whose class
				// fails still leaves an empty set, and the getter then returns an empty array from
				// it.
				if(this.javaScriptFileHandlers == null){
					this.javaScriptFileHandlers = new HashSet<String>();
				}
				JavaScriptFileHandler handler = (JavaScriptFileHandler) GeneralUtils.classForName(className).newInstance();
				// Only the reported paths are kept; the handler instance is discarded once this
				// method returns.
				String[] jsFilePaths = handler.pathsForFiles();
				for(int i = 0; i < jsFilePaths.length; i++){
					this.javaScriptFileHandlers.add(jsFilePaths[i]);
				}
			} catch (Exception exc) {
				FRLogger.getLogger().error(exc.getMessage(), exc);
			}
		}
	}
	
	/**
	 * 获得CSS文件路径
	 * @return CssFiles
	 */
	public String[] getCssFiles(){
		if(this.cssFileHandlers == null){
			return ArrayUtils.EMPTY_STRING_ARRAY;
		}
		return (String[]) cssFileHandlers.toArray(new String[cssFileHandlers.size()]);
	}

	private void addCssFileHandler(String className){
		if(StringUtils.isNotBlank(className)){
			try {
				// Mirrors addJavaScriptFileHandler: paths from every CssFileHandler tag accumulate
				// in one set, with duplicates merged.
				if(this.cssFileHandlers == null){
					this.cssFileHandlers = new HashSet<String>();
				}
				CssFileHandler handler = (CssFileHandler) GeneralUtils.classForName(className).newInstance();
				String[] cssFilePaths = handler.pathsForFiles();
				for(int i = 0; i < cssFilePaths.length; i++){
					this.cssFileHandlers.add(cssFilePaths[i]);
				}
			} catch (Exception exc) {
				FRLogger.getLogger().error(exc.getMessage(), exc);
			}
		}
	}
	
	/**
	 * 获得所有的TableObject
	 * @return TableObjects
	 */
	public TableObject[] getTableObjects() {
		// Allocates a new zero-length array when nothing is registered, rather than returning a
		// shared constant.
		return this.tableObjects == null ? new TableObject[0] : (TableObject[]) this.tableObjects.toArray(new TableObject[this.tableObjects.size()]);
	}
	
	/**
	 * 添加TableObject到hashSet中，利用类构造器
	 * @param className 类名称
	 */
	public void addTableObject(String className) {
		if(StringUtils.isNotBlank(className)){
			// The set is created before instantiation, so it exists even when the named class
			// fails to load.
			if(this.tableObjects == null){
				this.tableObjects = new HashSet<TableObject>();
			}
			try {
				TableObject tableObject = (TableObject) GeneralUtils.classForName(className).newInstance();
				// Whether two tags naming the same class collapse into one entry depends on that
				// class's equals and hashCode.
				this.tableObjects.add(tableObject);
			} catch (Exception exc) {
				FRLogger.getLogger().error(exc.getMessage(), exc);
			}
		}
	}
	
	/**
	 * 获得所有的ObjectTableMapper
	 * @return ObjectTableMapper[]
	 */
	public ObjectTableMapper[] getObjectTableMappers() {
		// Same null-to-empty handling as getTableObjects, backed by a HashSet, so the order is
		// unspecified.
		return this.objectTableMappers == null ? new ObjectTableMapper[0] : (ObjectTableMapper[]) this.objectTableMappers.toArray(new ObjectTableMapper[this.objectTableMappers.size()]);
	}

	/**
	 * 添加ObjectTableMapper到hashSet，利用类构造器反射
	 * @param className 类名称
	 */
	public void addObjectTableMapper(String className) {
		if(StringUtils.isNotBlank(className)){
			if(this.objectTableMappers == null){
				this.objectTableMappers = new HashSet<ObjectTableMapper>();
			}
			try {
				ObjectTableMapper objectTableMapper = (ObjectTableMapper) GeneralUtils.classForName(className).newInstance();
				this.objectTableMappers.add(objectTableMapper);
			} catch (Exception exc) {
				FRLogger.getLogger().error(exc.getMessage(), exc);
			}
		}
	}
	
	/**
	 * 获得所有需要处理的xml文件的处理类
	 * 
	 * @return XMLFileManagerProvider[]
	 */
	public XMLFileManagerProvider[] getXmlFileManagers() {
		return xmlFileManagers == null ? new XMLFileManagerProvider[0] : (XMLFileManagerProvider[])xmlFileManagers.toArray(new XMLFileManagerProvider[xmlFileManagers.size()]);
	}
	
	/**
	 * 获取日志记录的DB记录参数处理类
	 * @return LogDBRecordProcessor
	 */
	public LogDBRecordProcessor getLogRecordProcessor() {
		return this.logRecordProcessor;
	}
	
	/**
	 * 设置记录DB日志参数对象
	 */
	public void setLogRecordProcessor(String className) {
		// Uses isNotEmpty rather than isNotBlank, so a whitespace-only name is not filtered here
		// and goes on to classForName; any exception it causes is caught below.
		if(StringUtils.isNotEmpty(className)) {
			try {
				this.logRecordProcessor = (LogDBRecordProcessor) GeneralUtils.classForName(className).newInstance();
			}catch(Exception e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			}
		}
	}

	/**
	 * 添加实现 XMLFileManagerProvider 接口的类到hashSet中
	 */
	public void addXMLFileManager(String className) {
		if (StringUtils.isNotBlank(className)) {
			if(this.xmlFileManagers == null){
				xmlFileManagers = new HashSet<XMLFileManagerProvider>();
			}
			try {
				// The instance is obtained through StableUtils.getInstance instead of the
				// newInstance call used elsewhere in this class.
				XMLFileManagerProvider fileManager = (XMLFileManagerProvider) StableUtils.getInstance(GeneralUtils.classForName(className));
				xmlFileManagers.add(fileManager);
			} catch (Exception e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			}
		}  
	}
	
	/**
	 * 获取http认证处理类
	 */
	public HttpAuthProcessor getHttpAuthProcessor() {
		return this.httpAuthProcessor;
	}

	public void setHttpAuthProcessor(String className) {
		if (StringUtils.isNotBlank(className)) {
			try {
				// The last HttpAuthProcessor tag with a loadable class decides which processor
				// getHttpAuthProcessor returns.
				this.httpAuthProcessor = (HttpAuthProcessor) GeneralUtils.classForName(className).newInstance();
			} catch (Exception exc) {
				FRLogger.getLogger().error(exc.getMessage(), exc);
			}
		}
	}
    
    /**
     * 获得垂直文字处理类
     * @return VerticalTextProcessor
     */
    public VerticalTextProcessor getVerticalTextProcessor(){
    	// Lazily falls back to DefaultVerticalTextProcessor, so this getter never returns null.
    	// The default stays in place until setVerticalTextProcessor succeeds.
    	if(this.verticalTextProcessor == null){
    		this.verticalTextProcessor = new DefaultVerticalTextProcessor();
    	}
    	return this.verticalTextProcessor;
    }
    
    public void setVerticalTextProcessor(String className){
    	if(StringUtils.isNotBlank(className)){
    		try{
    			this.verticalTextProcessor = (VerticalTextProcessor)GeneralUtils.classForName(className).newInstance();
    		} catch (Exception exc) {
				FRLogger.getLogger().error(exc.getMessage(), exc);
			}
    	}
    }
    
    /**
     * 获得函数处理类
     * @return FunctionProcessor
     */
    public FunctionProcessor getFunctionProcessor() {
    	// Null unless a FunctionProcessor tag named a loadable class.
    	return this.functionProcessor;
    }
    
    /**
     * 设置函数处理类
     */
    public void setFunctionProcessor(String className) {
    	if(StringUtils.isNotBlank(className)) {
    		try {
    			this.functionProcessor = (FunctionProcessor)GeneralUtils.classForName(className).newInstance();
    		}catch (Exception exc) {
    			FRLogger.getLogger().error(exc.getMessage(), exc);
    		}
    	}
    }
    
    
    /**
	 * 获得单元格值预处理接口
	 */
	public CellValueProcessor getCellValueProcessor() {
		return cellValueProcessor;
	}
	
	/**
	 * 设置单元格值预处理接口
	 */
	public void setCellValueProcessor(String className) {
		if(StringUtils.isNotBlank(className)){
			try {
				this.cellValueProcessor = (CellValueProcessor) GeneralUtils.classForName(className).newInstance();
			} catch (Exception exc) {
				FRLogger.getLogger().error(exc.getMessage(), exc);
			}
		}
	}
	
	
	/**
	 * 获得服务器资源存取处理接口
	 */
	public ResourceProcessor getResourceProcessor() {
		return resourceProcessor;
	}
	
	/**
	 * 设置服务器资源存取处理接口
	 */
	public void setResourceProcessor(String className) {
		if(StringUtils.isNotBlank(className)){
			try {
				this.resourceProcessor = (ResourceProcessor) GeneralUtils.classForName(className).newInstance();
			} catch (Exception exc) {
				FRLogger.getLogger().error(exc.getMessage(), exc);
			}
		}
	}
    
    /**
     * The finder is not stored in a field: it is handed to Inter, and the path from its find() is
     * registered as a locale file. If either step throws, the remaining step is skipped and the
     * error logged.
     */
    public void addLocaleFinder(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                LocaleFinder finder = (LocaleFinder) GeneralUtils.classForName(className).newInstance();
                Inter.loadLanguageFromPlugin(finder);
                StableFactory.registerLocaleFile(new String[]{finder.find()});
            } catch (Exception exc) {
                FRLogger.getLogger().error(exc.getMessage(), exc);
            }
        }
    }
    
    public ActionCMD getActionCMD(String op, String cmd) {
        // Delegates with ActionCMD.class as the required type.
        return getActionCMD(op, cmd, ActionCMD.class);
    }
    
    public <T extends ActionCMD> T getActionCMD(String op, String cmd, Class<T> clazz) {
    	// Returns null when op or cmd is blank, when nothing was registered, when op or cmd is
    	// unknown, or when the stored command fails the type check.
    	if (StringUtils.isBlank(op) || StringUtils.isBlank(cmd)) {
    		return null;
    	}
    	if (hackActionMap == null) {
    		return null;
    	}
    	Map<String, ActionCMD> cmdMap = hackActionMap.get(op);
    	// An op entry can exist with no commands, because addHackActionCMD creates it before
    	// instantiating; that case also yields null.
    	if (cmdMap == null) {
    		return null;
    	}
    	ActionCMD hackCmd = cmdMap.get(cmd);
    	if (hackCmd == null) {
    		return null;
    	}
    	// Guards the unchecked cast. For example, with op "a" and cmd "b" mapped to an instance of
    	// X, asking with clazz X returns it. Asking with a class that StableUtils.classInstanceOf
    	// rejects returns null rather than throwing ClassCastException.
    	if (StableUtils.classInstanceOf(hackCmd.getClass(), clazz)) {
    		return (T) hackCmd;
    	} else {
    		return null;
    	}
    }
    
    public void addHackActionCMD(String op, String cmd, String className) {
    	if (StringUtils.isBlank(op) || StringUtils.isBlank(cmd)) {
    		return;
    	}
    	// The outer map and the inner map for op are created before className is checked. A blank
    	// or failing className therefore still leaves an empty entry for op, which getActionCMD
    	// treats as not found.
    	if (hackActionMap == null) {
    		hackActionMap = new HashMap<String, Map<String, ActionCMD>>();
    	}
    	Map<String, ActionCMD> cmdMap = hackActionMap.get(op);
    	if (cmdMap == null) {
    		cmdMap = new HashMap<String, ActionCMD>();
    		hackActionMap.put(op, cmdMap);
    	}
        if (StringUtils.isNotBlank(className)) {
            try {
                ActionCMD actionCMD = (ActionCMD) GeneralUtils.classForName(className).newInstance();
                // A later registration with the same op and cmd replaces the earlier command.
                cmdMap.put(cmd, actionCMD);
            } catch (Exception exc) {
                FRLogger.getLogger().error(exc.getMessage(), exc);
            }
        }
    }

	/**
	 * Name of the configuration file this manager is tied to through its XMLFileManager base.
	 */
	public String fileName() {
		return "extra.xml";
	}
	
	public void readXML(XMLableReader reader){
		readXML(reader, null);
	}
	
	/**
	 * Each child element is offered to all six read helpers. The tag names they match are all
	 * distinct, so at most one registration runs per element. When tags is non-null, it records
	 * every non-empty tag name seen, whether or not any helper matches it.
	 */
	public void readXML(XMLableReader reader, List<String> tags){

		// Only child nodes are handled; the root element triggers no registration.
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			
			// An empty tag name ends processing before it can be recorded in tags.
			if (StringUtils.isEmpty(tagName)) {
				return;
			}
			
			if(tags != null) {
				tags.add(tagName);
			}
			readDataBaseRelated(tagName, reader);
			readIOFileRelated(tagName, reader);
			readParameterRelated(tagName, reader);
			readCellValueRelated(tagName, reader);
			readWidgetRelated(tagName, reader);
			// Dispatch order does not matter, since no tag matches in more than one helper.
			readOtherAttr(tagName, reader);
		}
	}
	
	private void readDataBaseRelated(String tagName, XMLableReader reader) {
		if (tagName.equals("DialectCreator")) {
			// A missing class attribute defaults to the empty string, which the setters and adders
			// below skip.
			String className = reader.getAttrAsString("class", ""); //$NON-NLS-1$
			setDialectCreator(className);
		}else if (tagName.equals("TableObject")) {
			String className = reader.getAttrAsString("class", ""); //$NON-NLS-1$
			addTableObject(className);
		}
		 else if (tagName.equals("ObjectTableMapper")) {
			String className = reader.getAttrAsString("class", ""); //$NON-NLS-1$
			addObjectTableMapper(className);
		}else if (tagName.equals("LogDBRecordProcessor")) {
			String className = reader.getAttrAsString("class", ""); //$NON-NLS-1$
			setLogRecordProcessor(className);
		}else if(reader.getTagName().equals("TabledataProcessor")) {
			String className = reader.getAttrAsString("class", "");
			setTabledataProcessor(className);
		}
	}

	private void readIOFileRelated(String tagName, XMLableReader reader) {
		if (tagName.equals("AttachmentDownloader")) {
			String className = reader.getAttrAsString("class", ""); //$NON-NLS-1$
			setAttachmentDownLoader(className);
		}else if (tagName.equals("JavaScriptFileHandler")) {
			String className = reader.getAttrAsString("class", ""); //$NON-NLS-1$
			// Each JavaScriptFileHandler tag adds its paths to the set rather than replacing those
			// from earlier tags.
			addJavaScriptFileHandler(className);
		}else if (tagName.equals("CssFileHandler")) {
			String className = reader.getAttrAsString("class", ""); //$NON-NLS-1$
			addCssFileHandler(className);
		}else if (tagName.equals("XMLFileManagerProvider")) {
			String className = reader.getAttrAsString("class", ""); //$NON-NLS-1$
			// XMLFileManagerProvider tags accumulate into a set instead of replacing one another.
			addXMLFileManager(className);
		}else if (tagName.equals("ResourceProcessor")) {
			String className = reader.getAttrAsString("class", ""); //$NON-NLS-1$
			setResourceProcessor(className);
		}else if(reader.getTagName().equals("ImageLayoutDescriptionProcessor")) {
			String className = reader.getAttrAsString("class", "");
			setLayoutDescriptionProcessor(className);
		}
	}

	private void readParameterRelated(String tagName, XMLableReader reader) {
		 if (tagName.equals("RequestParameterHandler")) {
			String className = reader.getAttrAsString("class", ""); //$NON-NLS-1$
			// RequestParameterHandler and RequestParameterCollector each hold a single object;
			// repeating either tag overrides the earlier one.
			setRequestParameterHandler(className);
		}else if (tagName.equals("RequestParameterCollector")) {
			String className = reader.getAttrAsString("class", ""); //$NON-NLS-1$
			setRequestParameterCollector(className);
		}
	}

	private void readCellValueRelated(String tagName, XMLableReader reader) {
		if (tagName.equals("ExcelExportCellValueProvider")) {
			String className = reader.getAttrAsString("class", ""); //$NON-NLS-1$
			setExportCellValueProvider(className);
		}else if (tagName.equals("PrintCellValueProvider")) {
			String className = reader.getAttrAsString("class", ""); //$NON-NLS-1$
			setPrintCellValueProvider(className);
		}else if (tagName.equals("CellValueProcessor")) {
			String className = reader.getAttrAsString("class", ""); //$NON-NLS-1$
			setCellValueProcessor(className);
		}else if(reader.getTagName().equals("VerticalText")){
			String className = reader.getAttrAsString("class", "");
			setVerticalTextProcessor(className);
		}
	}
    
    private void readWidgetRelated(String tagName, XMLableReader reader) {
    	if (tagName.equals("WidgetSwitcher")) {
    		String className = reader.getAttrAsString("class", ""); //$NON-NLS-1$
    		 // WidgetSwitcher and CustomRegProvider are single slots, set by their own tag names.
    		 setWidgetSwitcher(className);
    	} else if(tagName.equals("CustomRegProvider")) {
    		String className = reader.getAttrAsString("class", "");
    		setCustomRegProvider(className);
    	}
    }
	
	private void readOtherAttr(String tagName, XMLableReader reader) {
		if (tagName.equals("EmailProcessor")) {
			String className = reader.getAttrAsString("class", ""); //$NON-NLS-1$
			setEmailProcessor(className);
		}else if (tagName.equals("WebService")) {
			String className = reader.getAttrAsString("class", ""); //$NON-NLS-1$
			// Every WebService tag appends a new service instance, so duplicates are possible.
			this.addService(className);
		}else if (tagName.equals("HttpAuthProcessor")) {
			String className = reader.getAttrAsString("class", ""); //$NON-NLS-1$
			setHttpAuthProcessor(className);
		}  else if (tagName.equals("FunctionProcessor")) {
			String className = reader.getAttrAsString("class", ""); //$NON-NLS-1$
			setFunctionProcessor(className);
		} else if(tagName.equals("LocaleFinder")) {
			String className = reader.getAttrAsString("class", ""); //$NON-NLS-1$
            // LocaleFinder takes effect immediately through Inter and StableFactory instead of
            // being kept for later lookup.
            addLocaleFinder(className);
		} else if (tagName.equals("ReportFitProcessor")) {
			String className = reader.getAttrAsString("class", ""); //$NON-NLS-1$
			setReportFitProcessor(className);
		} else if (tagName.equals("ActionCMD")) {
			String className = reader.getAttrAsString("class", ""); //$NON-NLS-1$
			// op and cmd default to the empty string when absent; addHackActionCMD then returns
			// without registering anything.
			String op = reader.getAttrAsString("op", ""); //$NON-NLS-1$
			String cmd = reader.getAttrAsString("cmd", ""); //$NON-NLS-1$
			addHackActionCMD(op, cmd, className);
		}
	}

	/**
	 * Emits only the root ExtraClassManager element with no children; registrations are built
	 * solely by reading the file.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("ExtraClassManager");

		writer.end();
	}
}
