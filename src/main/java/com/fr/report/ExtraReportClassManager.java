/*
 * Loads the extension classes named in report.xml and keeps one configured instance of each for
 * the rest of the program. getInstance creates a single shared manager on first use and calls
 * readXMLFile. An environment-change listener drops that instance so that the next getInstance
 * call builds and reads a fresh one. readXML sends each child tag to a setter or adder, which
 * loads the class named by the tag's class attribute by reflection, creates it with its
 * no-argument constructor and stores it. Load failures are only logged. Single-valued processors
 * are overwritten by later tags of the same kind, while export buttons and script and style paths
 * accumulate, and actors go straight into ActorFactory instead of a field.
 */
package com.fr.report;

import com.fr.base.FRContext;
import com.fr.file.XMLFileManager;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.report.fun.ActorProvider;
import com.fr.report.fun.CustomSubJobReadProcessor;
import com.fr.report.fun.ExcelImportProcessor;
import com.fr.report.fun.ExportEncodeProvider;
import com.fr.report.fun.ExportRegInfoProcessor;
import com.fr.report.fun.ReportPretreatmentProcessor;
import com.fr.report.fun.ScheduleTemplateModifyProvider;
import com.fr.report.stable.fun.Actor;
import com.fr.report.web.button.ExportBtnProvider;
import com.fr.stable.ActorFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.CssFileHandler;
import com.fr.stable.fun.JavaScriptFileHandler;
import com.fr.stable.plugin.ExtraReportClassManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 用于管理主类外一些附加的类
 * 
 */
public class ExtraReportClassManager extends XMLFileManager implements ExtraReportClassManagerProvider {

    private final static String XML_TAG = "ExtraReportClassManager";

    /**
     * The shared instance, null until the first getInstance call and null again after each
     * environment change. It is only read or written inside the two synchronized static methods,
     * which share the class lock.
     */
    private static ExtraReportClassManager reportClassManager;

    static {
        // This is registered once, when the class is initialized, so every later environment
        // switch clears the cached manager and the next getInstance call rebuilds it.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            @Override
            public void envChanged() {
                ExtraReportClassManager.envChanged();
            }
        });
    }

    /**
     * The instance is assigned before readXMLFile runs. Other threads still block on the class
     * lock until reading finishes, so they never see a half-read manager through this method.
     */
    public static synchronized ExtraReportClassManager getInstance() {
        if (reportClassManager == null) {
            reportClassManager = new ExtraReportClassManager();
            reportClassManager.readXMLFile();
        }

        return reportClassManager;
    }

    /**
     * Only the reference is cleared. Actors already registered in ActorFactory by the old instance
     * are not removed here.
     */
    private static synchronized void envChanged() {
        reportClassManager = null;
    }

    @Override
    public String fileName() {
        // Name of the configuration file whose child tags readXML receives.
        return "report.xml";
    }

    public CustomSubJobReadProcessor getSubmmitReader() {
        return submmitReader;
    }

    /**
     * A blank or null class name is ignored and keeps the current reader. A class that cannot be
     * found, instantiated or cast is logged by its message only, and the current reader is left
     * unchanged.
     */
    public void setSubmmitReader(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                submmitReader = (CustomSubJobReadProcessor) GeneralUtils.classForName(className).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage());
            }
        }
    }

    /**
     * Creates the provider and registers each actor it creates under that actor's panel type. If
     * an actor throws partway through the loop, the actors registered before it stay registered
     * and the rest are skipped. A null array from createActor is caught and logged the same way.
     */
    public void setActorProvider(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = GeneralUtils.classForName(className);
                ActorProvider actorProvider = (ActorProvider) clazz.newInstance();
                Actor[] actors = actorProvider.createActor();

                Actor a;
                for (int i = 0, len = actors.length; i < len; i++) {
                    a = actors[i];
                    ActorFactory.registerActor(a.panelType(), a);
                }
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage());
            }
        }
    }

    /**
     * Single-actor form used by WebActor tags: the named class must itself be an Actor, and it is
     * registered under its own panel type.
     */
    private void addActor(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = GeneralUtils.classForName(className);
                Actor a = (Actor) clazz.newInstance();

                ActorFactory.registerActor(a.panelType(), a);
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage());
            }
        }
    }

    public ExcelImportProcessor getExcelImportProcessor() {
        return excelImportProcessor;
    }

    /**
     * Same pattern as the setters above, but failures here and in the following setters are logged
     * with the full exception and stack trace.
     */
    public void setExcelImportProcessor(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                excelImportProcessor = (ExcelImportProcessor) GeneralUtils.classForName(className).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public ExportRegInfoProcessor getExportRegInfoProcessor() {
        return exportRegInfoProcessor;
    }

    public void setExportRegInfoProcessor(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                exportRegInfoProcessor = (ExportRegInfoProcessor) GeneralUtils.classForName(className).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public ReportPretreatmentProcessor getReportPretreatmentProcessor() {
        return reportPretreatmentProcessor;
    }

    public void setReportPretreatmentProcessor(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                reportPretreatmentProcessor = (ReportPretreatmentProcessor) GeneralUtils.classForName(className).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public ScheduleTemplateModifyProvider getScheduleTemplateModifyProvider() {
        return scheduleTemplateModifyProvider;
    }

    public void setScheduleTemplateModifyProvider(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                scheduleTemplateModifyProvider = (ScheduleTemplateModifyProvider) GeneralUtils.classForName(className)
                        .newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public ExportEncodeProvider getCsvExportEncodeProvider() {
        return csvExportEncodeProvider;
    }

    public void setCsvExportEncodeProvider(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                csvExportEncodeProvider = (ExportEncodeProvider) GeneralUtils.classForName(className).newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * Builds a new array on every call. The result is empty when no provider has been added, so
     * callers need no null check, and changes to the array do not reach the stored list.
     */
    public ExportBtnProvider[] getExportBtnProviders() {
        if (exportBtnProviers == null) {
            return new ExportBtnProvider[0];
        }

        return exportBtnProviers.toArray(new ExportBtnProvider[exportBtnProviers.size()]);
    }

    /**
     * The list is created before the class is loaded, so even a failing name leaves an empty,
     * non-null list. The duplicate check uses the provider's equals. With the default identity
     * equals, two tags naming the same class each add their own instance.
     */
    public void addExportBtnProvider(String className) {
        if (StringUtils.isNotBlank(className)) {
            if (exportBtnProviers == null) {
                exportBtnProviers = new ArrayList<ExportBtnProvider>();
            }

            try {
                ExportBtnProvider bp = (ExportBtnProvider) GeneralUtils.classForName(className).newInstance();
                if (!exportBtnProviers.contains(bp)) {
                    exportBtnProviers.add(bp);
                }
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * Paths are held in a HashSet, so a path reported by several handlers appears once, and the
     * array order does not follow the order of the tags.
     */
    public String[] getJavaScriptFiles() {
        if (javaScriptFileHandlers == null) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }

        return javaScriptFileHandlers.toArray(new String[javaScriptFileHandlers.size()]);
    }

    /**
     * Every path reported by the handler is added to the shared set. A null paths array throws
     * inside the try, is logged, and adds nothing, though the empty set has already been created.
     */
    private void addJavaScriptFileHandler(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                if (javaScriptFileHandlers == null) {
                    javaScriptFileHandlers = new HashSet<String>();
                }
                JavaScriptFileHandler jh = (JavaScriptFileHandler) GeneralUtils.classForName(className)
                        .newInstance();
                String[] paths = jh.pathsForFiles();
                for (String path : paths) {
                    javaScriptFileHandlers.add(path);
                }
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * Same contract as getJavaScriptFiles, for style sheet paths collected from CssFileHandler
     * tags.
     */
    public String[] getCssFiles() {
        if (cssFileHandlers == null) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }

        return cssFileHandlers.toArray(new String[cssFileHandlers.size()]);
    }

    private void addCssFileHandler(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                if (cssFileHandlers == null) {
                    cssFileHandlers = new HashSet<String>();
                }
                CssFileHandler ch = (CssFileHandler) GeneralUtils.classForName(className).newInstance();
                String[] paths = ch.pathsForFiles();
                for (String path : paths) {
                    cssFileHandlers.add(path);
                }
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    @Override
    public void readXML(XMLableReader reader) {
        readXML(reader, null);
    }

    @Override
    public void readXML(XMLableReader reader, List<String> tagToBe) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagToBe != null) {
                tagToBe.add(tagName);
            }
            if (tagName.equals("ActorProvider")) {
                setActorProvider(reader.getAttrAsString("class", ""));
            } else if (tagName.equals("WebActor")) {
                addActor(reader.getAttrAsString("class", ""));
            } else if (tagName.equals("ReportPretreatmentProcessor")) {
                setReportPretreatmentProcessor(reader.getAttrAsString("class", ""));
            } else if (tagName.equals("ScheduleTemplateModifyProvider")) {
                setScheduleTemplateModifyProvider(reader.getAttrAsString("class", ""));
            } else if (tagName.equals("CustomSubJobReadProcessor")) {
                setSubmmitReader(reader.getAttrAsString("class", ""));
            } else {
                readIORelated(reader, tagName);
            }

        }
    }

    /**
     * Handles import, export and resource tags. A name that matches none of the branches is
     * silently ignored.
     */
    private void readIORelated(XMLableReader reader, String tagName) {
        if (tagName.equals("ExcelImportProcessor")) {
            setExcelImportProcessor(reader.getAttrAsString("class", ""));
        } else if (tagName.equals("ExportBtnProvider")) {
            addExportBtnProvider(reader.getAttrAsString("class", ""));
        } else if (tagName.equals("ExportRegInfoProcessor")) {
            setExportRegInfoProcessor(reader.getAttrAsString("class", ""));
        } else if (tagName.equals("JavaScriptFileHandler")) {
            addJavaScriptFileHandler(reader.getAttrAsString("class", ""));
        } else if (tagName.equals("CssFileHandler")) {
            addCssFileHandler(reader.getAttrAsString("class", ""));
        } else if (tagName.equals("CsvExportEncode")) {
            readCsvExportEncode(reader);
        }
    }

    /**
     * The charset is applied whenever a provider exists after the setter runs. If this tag's class
     * fails to load, a provider kept from an earlier CsvExportEncode tag receives the charset
     * instead. A missing csvcharset attribute passes an empty string.
     */
    private void readCsvExportEncode(XMLableReader reader) {
        setCsvExportEncodeProvider(reader.getAttrAsString("class", ""));
        if (csvExportEncodeProvider != null) {
            String csvcharset = reader.getAttrAsString("csvcharset", "");
            csvExportEncodeProvider.setCsvCharSet(csvcharset);
        }
    }

    /**
     * Writes no content, so this manager only reads configuration from the file and never
     * contributes any on save.
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
    }

    /**
     * Every single-valued field below stays null until a matching tag with a loadable class is
     * read, so its getter can return null. The collection getters turn null into empty arrays.
     */
    private ExcelImportProcessor excelImportProcessor = null;
    private ReportPretreatmentProcessor reportPretreatmentProcessor;
    /**
     * Created by the first addExportBtnProvider call, and keeps providers in the order their tags
     * were read.
     */
    private List<ExportBtnProvider> exportBtnProviers;
    /**
     * 导出注册信息的实现.
     */
    private ExportRegInfoProcessor exportRegInfoProcessor = null;
    /**
     * Path sets are created by the first matching handler tag and stay null if no such tag
     * appears.
     */
    private Set<String> javaScriptFileHandlers = null;
    private Set<String> cssFileHandlers = null;
    /**
     * 定时任务模板。
     */
    private ScheduleTemplateModifyProvider scheduleTemplateModifyProvider = null;
    private CustomSubJobReadProcessor submmitReader = null;

    /**
     * CSV导出编码
     */
    private ExportEncodeProvider csvExportEncodeProvider = null;
}
