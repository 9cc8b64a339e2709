/*
 * Keeps the process-wide list of chart type providers that the chart module and web client use.
 * All state is static. A static block fills the list with seventeen built-in providers, and plugin
 * providers are added later by class name through readXML, then addChartTypeProvider, then
 * addChartType. When the environment changes, the list goes back to the built-in providers only,
 * so any added provider has to be read in again. The instance methods look up providers by their
 * position in the list. The same position is the index stored in the name beans, and it is the
 * source of the required JavaScript files.
 */
package com.fr.chart.charttypes;

import com.fr.chart.base.ChartInternationalNameContentBean;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.fun.ChartTypeProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.stable.ArrayUtils;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.ListSet;
import com.fr.stable.StringUtils;
import com.fr.stable.plugin.ExtraChartTypeClassManagerProvider;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/*
*类型管理器
 */
public class ChartTypeManager implements ExtraChartTypeClassManagerProvider {
    /**
     * Core scripts that always come first in getUsedJSFiles, before any provider's own files.
     */
    private static String[] DEFAULT_JS = {"/com/fr/web/core/js/chart.utils.js",
            "/com/fr/web/core/js/chart.constants.js",
            "/com/fr/web/core/js/chart.shape.js",
            "/com/fr/web/core/js/chart.plotattr.js",
            "/com/fr/web/core/js/chart.axisglyph.js",
            "/com/fr/web/core/js/chart.datapoint.js",
            "/com/fr/web/core/js/chart.dataseries.js",
            "/com/fr/web/core/js/chart.glyph.js",
            "/com/fr/web/core/js/chart.legend.js",
            "/com/fr/web/core/js/chart.datasheet.js",
            "/com/fr/web/core/js/chart.handler.js",
            "/com/fr/web/core/js/chart.tooltip.js",
            "/com/fr/web/core/js/chart.report.widget.js",
            "/com/fr/web/core/js/chart.form.widget.js",
            "/com/fr/web/core/js/chart.finechart.js",
            "/com/fr/web/core/js/chart.finecharts.js"};
    /**
     * Lazily created singleton. It holds no state of its own, because every list is static.
     */
    private static ChartTypeManager typeManager;
    private static ArrayList<ChartTypeProvider> chartTypes = new ArrayList<ChartTypeProvider>();
    /**
     * The built-in providers, in display order. envChanged copies them back into chartTypes, so
     * this list keeps the order and positions of the built-in types.
     */
    private static ArrayList<ChartTypeProvider> defaultChartTypes = new ArrayList<ChartTypeProvider>();

    static {
        // The listener is registered when the class is first loaded, so the reset applies from
        // that point on.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                ChartTypeManager.getInstance();
                ChartTypeManager.envChanged();
            }
        });
        defaultChartTypes.add(new ColumnChartType());
        defaultChartTypes.add(new LineChartType());
        defaultChartTypes.add(new BarChartType());
        defaultChartTypes.add(new PieChartType());
        defaultChartTypes.add(new AreaChartType());
        defaultChartTypes.add(new XYScatterChartType());
        defaultChartTypes.add(new BubbleChartType());
        defaultChartTypes.add(new RadarChartType());
        defaultChartTypes.add(new StockChartType());
        defaultChartTypes.add(new MeterChartType());
        defaultChartTypes.add(new RangeChartType());
        defaultChartTypes.add(new CustomChartType());
        defaultChartTypes.add(new GanttChartType());
        defaultChartTypes.add(new DonutChartType());
        defaultChartTypes.add(new MapChartType());
        defaultChartTypes.add(new GisMapChartType());
        defaultChartTypes.add(new FunnelChartType());

        // The built-in types take positions 0 to 16. Added providers come after them in the order
        // they were added.
        ChartTypeManager.chartTypes.addAll(defaultChartTypes);
    }

    public static synchronized ChartTypeManager getInstance() {
        if (typeManager == null) {
            typeManager = new ChartTypeManager();
        }
        return typeManager;
    }

    private static synchronized void envChanged() {
        chartTypes.clear();
        // Clearing first drops every provider added through addChartType, so only the defaults
        // remain, in their original order.
        chartTypes.addAll(defaultChartTypes);
    }

    /**
     * 增加图表类型
     */
    public static void addChartType(ChartTypeProvider type) {
        // contains uses equals, so a provider equal to one already in the list is ignored and
        // existing positions do not shift.
        if (chartTypes != null && !chartTypes.contains(type)) {
            chartTypes.add(type);
        }
    }

    public Chart[] getChartTypes(int chartTypeIndex) {
        // An index outside the list size throws IndexOutOfBoundsException. The same applies to
        // every accessor here that takes a position.
        Chart[] result = chartTypes.get(chartTypeIndex).getChartTypes();
        return result;
    }

    /**
     * 包装名
     */
    public String getWrapperName(int chartTypeIndex) {
        return chartTypes.get(chartTypeIndex).getWrapperName();
    }

    /**
     * 获得图表的需要的js
     *
     * @return 需要的js
     */
    public String[] getRequiredJS(int chartTypeIndex) {
        return chartTypes.get(chartTypeIndex).getRequiredJS();
    }

    /**
     * 获得图表的图片路径
     */
    public String getChartImagePath(int chartTypeIndex) {
        return chartTypes.get(chartTypeIndex).getChartImagePath();
    }

    /**
     * 获取模板主界面上所有图表类型的数组
     *
     * @return 返回所有图表类型
     */
    public ChartInternationalNameContentBean[] getAllChartBaseNames() {
        int len = chartTypes.size();
        ChartInternationalNameContentBean[] beans = new ChartInternationalNameContentBean[len];
        for (int i = 0; i < len; i++) {
            ChartTypeProvider abstractType = chartTypes.get(i);
            // The bean stores the list position, which the index-based accessors accept to find
            // this type again.
            beans[i] = new ChartInternationalNameContentBean(abstractType.getChartName(),i);
        }
        return beans;
    }

    /**
     * 获取模板主界面上所有图表类型的数组
     *
     * @return 返回所有图表类型
     */
    public ChartInternationalNameContentBean[] getAllChartNames() {
        int len = chartTypes.size();
        ChartInternationalNameContentBean[] beans = new ChartInternationalNameContentBean[len];
        for (int i = 0; i < len; i++) {
            ChartTypeProvider abstractType = chartTypes.get(i);
            beans[i] = new ChartInternationalNameContentBean(abstractType.getChartUseName(),i);
        }
        return beans;
    }

    /**
     * Gathers every provider's required scripts into a set to drop repeats, then adds them after
     * DEFAULT_JS.
     */
    public String[] getUsedJSFiles() {
        Set<String> jsSet = new ListSet<String>();
        int len = chartTypes.size();
        for (int i = 0; i < len; i++) {
            String[] js = chartTypes.get(i).getRequiredJS();
            //添加
            for (String e : js) {
                jsSet.add(e);
            }
        }
        //set转化成数组
        return (String[]) ArrayUtils.addAll(DEFAULT_JS, jsSet.toArray(new String[0]));
    }

    public void addChartTypeProvider(String className) {
        // Blank class names are skipped without logging.
        if (StringUtils.isNotBlank(className)) {
            try {
                Class c = Class.forName(className);
                // This needs a public no-argument constructor. A missing class, a failed
                // constructor or a class that is not a ChartTypeProvider all fall into the catch
                // block. They are logged there, and the provider is not added.
                ChartTypeProvider provider = (ChartTypeProvider) c.newInstance();
                ChartTypeManager.getInstance();
                ChartTypeManager.addChartType(provider);
            } catch (Exception e) {
                FRLogger.getLogger().error("class not found:" + e.getMessage());
            }
        }
    }

    public void readXML(XMLableReader reader) {
        readXML(reader, null);
    }

    /**
     * Only handles child nodes. When xmlList is given, the tag of every child is recorded,
     * whatever the tag is.
     */
    public void readXML(XMLableReader xmLableReader, List<String> xmlList) {
        if (xmLableReader.isChildNode()) {
            String tag = xmLableReader.getTagName();
            if (xmlList != null) {
                xmlList.add(tag);
            }
            if (ComparatorUtils.equals(tag, "ChartTypeProvider")) {
                // A missing class attribute gives an empty name, which addChartTypeProvider
                // ignores.
                String className = xmLableReader.getAttrAsString("class", StringUtils.EMPTY);
                this.addChartTypeProvider(className);
            }
        }
    }
}
