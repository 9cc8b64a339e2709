/*
 * Page module lifecycle: on start it registers three page actors by key, then one XML description
 * and a set of page-related classes under string names in StableFactory. It also extends the
 * parent module's service, script and stylesheet lists with its own entries. All registration
 * happens in start, so these names can only be looked up after start has run. The four list
 * getters only append to what the parent returns, so the parent's entries always come first.
 */
package com.fr.page.module;

import com.fr.general.Inter;
import com.fr.io.exporter.PDFExporter2;
import com.fr.module.BaseModule;
import com.fr.page.ClippedChartPage;
import com.fr.page.ClippedECPage;
import com.fr.page.PagePainter;
import com.fr.page.PageXmlOperator;
import com.fr.page.ReportPage;
import com.fr.page.SheetPage;
import com.fr.page.SinglePagePrintable;
import com.fr.page.SingleReportCache;
import com.fr.page.generator.PaginateReportPageGenerator;
import com.fr.page.generator.PolyReportPageGenerator;
import com.fr.page.generator.SheetPageGenerator;
import com.fr.page.pageset.ArrayPageSet;
import com.fr.page.pageset.PageSetChain;
import com.fr.page.stable.PaperSetting;
import com.fr.page.stable.ReportPageAttr;
import com.fr.stable.ActorFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ElementCaseActor;
import com.fr.stable.NOPBPPageActor;
import com.fr.stable.PageActor;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.stable.web.WebletCreator;
import com.fr.web.core.service.PageService;
import com.fr.web.core.service.PrintPreviewService;

/**
 * page模块
 */
public class PageModule extends BaseModule {
    
    /**
     * 模块启动
     */
    @Override
    public void start() {
        super.start();
        // Actors are keyed by plain strings, and callers pass these keys to ActorFactory to pick a
        // page, no-page or element-case actor, so renaming a key breaks those lookups.
        ActorFactory.registerActor("page", new PageActor());
        ActorFactory.registerActor("nopage", new NOPBPPageActor());
        ActorFactory.registerActor("elementcase", new ElementCaseActor());
        // Runs after the parent start and the actor registration, so the actors are already in
        // place before the StableFactory entries are added.
        init();
    }
    
    /**
     * 初始化
     */
    public void init() {
        registerXML4Page();
        registerData4Page();
    }
    
    /**
     * 注册XML定义
     */
    private void registerXML4Page() {
        // Binds the name ReportPageAttr to a prototype instance, so StableFactory can map that
        // name to this object.
        StableFactory.registerXMLDescription("ReportPageAttr", new ReportPageAttr());
    }
    
    private void registerData4Page() {
        // Each call maps a lookup name to a class, and most names here equal the simple class
        // name, so other code can resolve these types by string through StableFactory.
        StableFactory.registerMarkedClass("ReportPage", ReportPage.class);
        StableFactory.registerMarkedClass("PaperSetting", PaperSetting.class);
        StableFactory.registerMarkedClass("SheetPage", SheetPage.class);
        StableFactory.registerMarkedClass("PagePainter", PagePainter.class);
        StableFactory.registerMarkedClass("PageSetChain", PageSetChain.class);
        StableFactory.registerMarkedClass("PageXmlOperator", PageXmlOperator.class);
        StableFactory.registerMarkedClass("SinglePagePrintable", SinglePagePrintable.class);
        StableFactory.registerMarkedClass("SingleReportCache", SingleReportCache.class);
        StableFactory.registerMarkedClass("ArrayPageSet", ArrayPageSet.class);
        StableFactory.registerMarkedClass("ClippedECPage", ClippedECPage.class);
        StableFactory.registerMarkedClass("ClippedChartPage", ClippedChartPage.class);
        StableFactory.registerMarkedClass("PaginateReportPageGenerator", PaginateReportPageGenerator.class);
        StableFactory.registerMarkedClass("PolyReportPageGenerator", PolyReportPageGenerator.class);
        StableFactory.registerMarkedClass("SheetPageGenerator", SheetPageGenerator.class);
        // Here the key and the class differ: a lookup of PDFExporter yields PDFExporter2.
        StableFactory.registerMarkedClass("PDFExporter", PDFExporter2.class);

    }
    
    /**
     * 需要注册的service
     */
    @Override
    public Service[] service4Register() {
        // The result holds the parent's services first, then the page service and the
        // print-preview service.
        return (Service[]) ArrayUtils.addAll(super.service4Register(), new Service[]{
                new PageService(),
                new PrintPreviewService()
        });
    }
    
    /**
     * 注册的WebletCreator
     */
    @Override
    public WebletCreator[] webletCreator4Register() {
        // Appends an empty array, so the result holds only the parent's weblet creators.
        return (WebletCreator[]) ArrayUtils.addAll(super.webletCreator4Register(), new WebletCreator[]{
        });
    }
    
    /**
     * 获取需要加载的web客户端文件
     */
    @Override
    public String[] getFiles4WebClient() {
        // Classpath-style script paths, placed after the parent's files in the returned list.
        return (String[]) ArrayUtils.addAll(super.getFiles4WebClient(), new String[]{
                "/com/fr/web/core/js/hScrollPane.js",
                "/com/fr/page/web/js/treenode.button.js"
        });
    }
    
    @Override
    public String[] getCssFiles4WebClient() {
        // Stylesheet paths are appended the same way, after the parent's entries.
        return (String[]) ArrayUtils.addAll(super.getCssFiles4WebClient(), new String[]{
                "/com/fr/page/web/css/page.css", "/com/fr/page/web/css/treenode.button.css"
        });
    }
    
    /**
     * 模块名称
     */
    @Override
    public String getInterNationalName() {
        // The display name is looked up from localization resources by key.
        return Inter.getLocText("FR-Engine_pageModule");
    }
}
