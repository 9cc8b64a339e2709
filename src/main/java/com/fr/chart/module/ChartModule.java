/*
 * Chart module plugged into the module framework. On start, after the base module starts, it
 * registers the XML tag names for chart objects and the keys that map to chart data and manager
 * classes with StableFactory. It also adds to the framework's lists of web scripts, services and
 * weblet creators by appending its own entries to what the parent class returns, and it supplies
 * its display name and locale resource.
 */
package com.fr.chart.module;

import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.chart.chartattr.ChartGetter;
import com.fr.chart.chartattr.ChartPainter;
import com.fr.chart.chartdata.BubbleChartData;
import com.fr.chart.chartdata.GanttChartData;
import com.fr.chart.chartdata.GisMapChartData;
import com.fr.chart.chartdata.MapAreaValue;
import com.fr.chart.chartdata.MapChartData;
import com.fr.chart.chartdata.MapTitleValue;
import com.fr.chart.chartdata.MeterChartData;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartdata.ScatterChartData;
import com.fr.chart.chartdata.StockChartData;
import com.fr.chart.charttypes.ChartTypeManager;
import com.fr.chart.web.Chart4BSService;
import com.fr.chart.web.ChartBitMapInitService;
import com.fr.chart.web.ChartRelateService;
import com.fr.chart.web.ChartSvgInitService;
import com.fr.chart.web.ChartletCreator;
import com.fr.general.Inter;
import com.fr.module.BaseModule;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.stable.web.WebletCreator;

/**
 * 图表模块
 */
public class ChartModule extends BaseModule {
    @Override
    public void start() {
        super.start();
        init();
    }

    public void init() {
        // The tag names "CC", "CP" and "Chart" are bound to sample instances of the collection,
        // painter and chart classes.
        registerXML4Chart();
        registerData4Chart();
    }

    private void registerXML4Chart() {
        StableFactory.registerXMLDescription("CC", new ChartCollection());
        StableFactory.registerXMLDescription("CP", new ChartPainter());
        StableFactory.registerXMLDescription("Chart", new Chart());
    }

    private void registerData4Chart(){
        StableFactory.registerMarkedClass("BaseChartGetter", ChartGetter.class);
        // Binds the key named after the interface ChartTypeManager implements, so the chart type
        // registry can be looked up through StableFactory.
        StableFactory.registerMarkedClass("ExtraChartTypeClassManagerProvider",ChartTypeManager.class);
        StableFactory.registerMarkedClass("BubbleData", BubbleChartData.class);
        StableFactory.registerMarkedClass("NormalData", NormalChartData.class);
        StableFactory.registerMarkedClass("ScatterData", ScatterChartData.class);
        StableFactory.registerMarkedClass("MapData", MapChartData.class);
        StableFactory.registerMarkedClass("GisMapData", GisMapChartData.class);
        StableFactory.registerMarkedClass("StockData", StockChartData.class);
        StableFactory.registerMarkedClass("MeterData", MeterChartData.class);
        StableFactory.registerMarkedClass("GanttData", GanttChartData.class);
        StableFactory.registerMarkedClass("BaseMapAreaValue", MapAreaValue.class);
        StableFactory.registerMarkedClass("BaseMapTitleValue", MapTitleValue.class);
    }
    @Override
    public String[] getChartFiles4WebClient() {
        // Computed from the current provider list on each call, so the files of added providers
        // are included until the next environment reset.
        return ChartTypeManager.getInstance().getUsedJSFiles();
    }

    @Override
    public String[] getChartFiles4IEWebClient() {
        // IE clients get the same files plus excanvas.js at the end.
        return (String[]) ArrayUtils.addAll(getChartFiles4WebClient(), new String[]{"/com/fr/web/core/js/excanvas.js"});
    }

    @Override
    public Service[] service4Register() {
        // The four chart services are added after any services the parent module already
        // registers.
        return (Service[]) ArrayUtils.addAll(super.service4Register(), new Service[]{
                new Chart4BSService(),
                new ChartRelateService(),
                new ChartSvgInitService(),
                new ChartBitMapInitService()
        });
    }

    @Override
    public WebletCreator[] webletCreator4Register() {
        return (WebletCreator[]) ArrayUtils.addAll(super.webletCreator4Register(),
                new WebletCreator[]{ChartletCreator.getInstance()});
    }

    @Override
    public String getInterNationalName() {
        return Inter.getLocText("FR-Chart-Chart_Module");
    }

    @Override
    public String[] getLocaleFile() {
        return new String[]{"com/fr/chart/locale/chart"};
    }
}
