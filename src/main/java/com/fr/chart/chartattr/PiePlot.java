/*
 * Models a pie chart's settings and turns chart data into a pie glyph. createPlotGlyph reshapes
 * the data with create65Data4New and picks a plain or composite glyph by subType.
 * install4PlotGlyph then fills the glyph through the inherited series building, where
 * addSeriesByIndex appends a pooled series of small slices when subType is 2 or 3. subType and
 * smallPercent are the only pie-specific state: they are copied onto a composite glyph, written
 * under a PieAttr tag inside Plot, and compared in equals.
 */
package com.fr.chart.chartattr;

import com.fr.base.CoreDecimalFormat;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.ChartTypeValueCollection;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.CompositePiePlotGlyph;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataPoint4Pie;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.PiePlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

/**
 * 饼型图
 */
public class PiePlot extends Plot {
    
  /**
   * 饼型图
   */
  private static final int PIE_CHART = 0;
  
  static private final long serialVersionUID = -4335570991687277300L;
  
  /**
   * Starts at 3, but both constructors overwrite it, so a plot made with no arguments is a plain
   * pie (1); 2 and 3 select the composite forms named in getPlotName.
   */
  private int subType = 3;
  /**
   * Threshold as a fraction of the category total: a slice whose share is strictly below it goes
   * into the pooled series, and 0.05 is labelled "≤5%".
   */
  private double smallPercent = 0.05;  //值与百分比绑定,默认值为5%。
  
  //默认的图表数据
  private final static String[] PIECATE = {"Pie1"};
  private final static String[] PIESERIES = {"PS1", "PS2",
    "PS3", "PS4", "PS5", "PS6", "PS7"};
  private final static String[][] PIEVALUE = {{"10"}, {"20"},
    {"30"}, {"190"}, {"110"}, {"120"}, {"125"}};

  /**
   * Sample data is one category with seven series of one value each; create65Data4New returns this
   * layout unchanged because there is only one category.
   */
  private final static NormalChartData PIEDATA = new NormalChartData(PIECATE, PIESERIES,
      PIEVALUE);



  public PiePlot (){
    subType = 1;
  }
  
  public PiePlot (int subType) {
    this.subType = subType;
  }
  
  /**
   * 创建绘图区域
   * name:createPlotGlyph
   * desc:基于当前chartdata的绘图区域
   */
  public  PlotGlyph createPlotGlyph(ChartData chartdata){
	PiePlotGlyph piePlotGlyph = null; 
	// Only subType 1 gets the plain glyph; every other value, including unknown ones, gets the
	// composite glyph.
	if (subType == 1) {
		piePlotGlyph = new PiePlotGlyph();
	} else {
		piePlotGlyph = new CompositePiePlotGlyph();
	}
	// The data is reshaped before installation, so series building sees the converted layout
	// rather than the caller's.
	install4PlotGlyph(piePlotGlyph, create65Data4New(chartdata));
	return piePlotGlyph;
 }
  
  protected DataPoint createDataPoint(){
    return new DataPoint4Pie();
  }
  
  /**
   * 兼容6.5
   * @param chartData 受影响的数据
   * @return 转换后的数据
   */
  protected ChartData create65Data4New(ChartData chartData) {
      // The cast throws ClassCastException for any other ChartData type. There are three outcomes:
      // one series over several categories is transposed, several series over several categories
      // keep only the first category, and data with at most one category is returned as given.
      NormalChartData successData = (NormalChartData) chartData;
      ChartData currentData = successData;
      int count = successData.getSeriesCount();
      int count4vs = successData.getCategoryLabelCount();
      //如果data为一行多列,则转换成一列多行. 此数据源问题出现在绑定数据1，5的情况下
      //如果data是一行多列但却是多组时,则只处理前面的第一组
      if (count == 1 && count4vs> 1) {
          // In the transposing case each old category label becomes a series name, and the single
          // old series name becomes the only category. Example: series S with categories A, B, C
          // valued 5, 6, 7 turns into series A, B, C of one value each (5, 6, 7) under category S.
          Object[] tempCurrentName = new Object[count4vs];
          for (int c = 0; c < count4vs; c++) {
                  tempCurrentName[c] = successData.getCategoryPresentLabel(c);
          }
          Object[] tempSeriesName = new Object[count];
          // count is 1 in this branch, so the loop fills the single slot with the label of series
          // 0.
          for (int j = count==1?0:1; j < count; j++) {
              tempSeriesName[j] = successData.getSeriesPresentLabel(j);
          }
          List oneDataList = new ArrayList();
          List dataList = new ArrayList();
          for (int k = 0; k < count4vs; k++) {
              oneDataList = new ArrayList();
              // getValueAt takes the series index first and the category index second; here the
              // series is always 0.
              oneDataList.add(successData.getValueAt(0, k));
              dataList.add(oneDataList.toArray());
          }
          Object[][] intSaveData = (Object[][])dataList.toArray(new Object[1][]);
          currentData = new NormalChartData(tempSeriesName,tempCurrentName,intSaveData);
      }else if(count4vs > 1 ){
          // With several series and several categories, only category 0 survives, and each series
          // keeps its value there, giving a one-category pie with one slice per series.
          Object[] tempCurrentName = new Object[1];
          for (int c = 0; c < 1; c++) {
                  tempCurrentName[c] = successData.getCategoryPresentLabel(c);
          }
          Object[] tempSeriesName = new Object[count];
          for (int j = 0; j < count; j++) {
              tempSeriesName[j] = successData.getSeriesPresentLabel(j);
          }
          List oneDataList = new ArrayList();
          List dataList = new ArrayList();
          for (int k = 0; k < count ; k++) {
              for(int p = 0; p <1; p++){
                  oneDataList = new ArrayList();
                  oneDataList.add(successData.getValueAt(k, p));
                  dataList.add(oneDataList.toArray());
              }
          }
          Object[][] intSaveData = (Object[][])dataList.toArray(new Object[1][]);
          // The arguments are category names, series names, then values per series, the same order
          // used to build PIEDATA.
          currentData = new NormalChartData(tempCurrentName,tempSeriesName,intSaveData);
      }
      return currentData;
  }
  
  /**
   * chartData现在对于饼图只支持NormalChartData比较合适。
   */
  public void install4PlotGlyph(PiePlotGlyph piePlotGlyph, ChartData chartData){
    super.install4PlotGlyph(piePlotGlyph, chartData);
    // Only the composite glyph carries the sub-type and threshold; a plain glyph is installed
    // without them.
    if (piePlotGlyph instanceof CompositePiePlotGlyph) {
      ((CompositePiePlotGlyph) piePlotGlyph).setSubType(subType);
      ((CompositePiePlotGlyph) piePlotGlyph).setSmallPercent(smallPercent);
    }
  }

  protected void addSeriesByIndex(int seriesIndex, int categoryIndex, PlotGlyph plotGlyph, ChartData chartData){
    super.addSeriesByIndex(seriesIndex, categoryIndex, plotGlyph, chartData);
    // Runs after the inherited series are in place, because the pooled series reads the
    // percentages of the points already added.
    addNewSeries(plotGlyph);
  }
  
  private void addNewSeries(PlotGlyph plotGlyph) {
    //如果是复合饼 再加一组
    if (getSubType() == 2 
        || getSubType() == 3) {
      //加一组
      DataSeries newDataPointGroup = new DataSeries(plotGlyph.getSeriesSize());
      // The "0%" pattern prints a fraction as a whole percentage, so 0.05 gives the series name
      // "≤5%".
      Format format = new CoreDecimalFormat(new DecimalFormat(), "0%");
      newDataPointGroup.setSeriesName("≤"
          + format.format(new Double(getSmallPercent())));
      for (int j = 0; j < plotGlyph.getCategoryCount(); j++) {
        DataPoint4Pie dp4p = new DataPoint4Pie() ;
        // The new index equals the current series count, which is the slot the series takes once
        // addSeries appends it.
        dp4p.setSeriesIndex(plotGlyph.getSeriesSize());
        dp4p.setCategoryIndex(j);
        //dp中的value为各系列中百分比小于临界值的值之和
        double sum = 0.0;
        double percent = 0.0;
        for (int i = 0; i < plotGlyph.getSeriesSize(); i++) {
          // The cast expects pie data points, the type createDataPoint supplies for this plot.
          DataPoint4Pie eachDp = (DataPoint4Pie)plotGlyph.getSeries(i).getDataPoint(j);
          // The comparison is strict, so a point exactly at the threshold is not pooled. Example
          // with threshold 0.05: shares 0.02, 0.04 and 0.5 with values 2, 4 and 50 give a pooled
          // value of 6 and a share of 0.06.
          if (eachDp.getPercentValue() < getSmallPercent()) {
            sum += eachDp.getValue();
            percent += eachDp.getPercentValue();
          }
        }
        dp4p.setValue(sum);
        /**
         * 百分比按照值的百分比赋。值是相加的，百分比也相加。
         */
        dp4p.setPercentValue(percent);
        dp4p.setSeriesName(newDataPointGroup.getSeriesName());
        dp4p.setSeriesIndex(newDataPointGroup.getSeriesIndex());
        // The pooled point is labelled under the plot's condition collection, like any other
        // point.
        createDataLabel4DataPointWithCondition(dp4p,this.getConditionCollection());
        newDataPointGroup.addDataPoint(dp4p);
      }
      plotGlyph.addSeries(newDataPointGroup);
    }
  }
  
  /**
   * 兼容xmlTag
   * @param plot 图表
   * @return 是否匹配
   * @see com.fr.chart.chartattr.BarPlot#match4GUI(com.fr.chart.chartattr.Plot)
   */
  public boolean match4GUI(Plot plot) {
    if (plot == null) {
      return false;
    }
    // Null is rejected first; otherwise the argument must be a pie plot and also pass the
    // inherited GUI match.
    return (plot instanceof PiePlot) && super.match4GUI(plot);
  }

  /**
   * 是否是饼图
   * @param ob 图表
   * @return 是则返回true
   */
  public boolean matchPlotType(Plot ob) {
    return ob instanceof PiePlot;
  }
  
  /**
   * 图表类型是否支持系列拖放
   * @return  饼图类型支持系列拖放，返回true
   */
  public boolean isSupportSeriesDrag() {
    return true;
  }
  
  /**
   * 饼图不支持类别过滤
   * @return false
   */
  public boolean isSupportCategoryFilter() {
    return false;
  }

  /**
   * 大致意思为，该图的标签是否支持柱形，条形图标签那种分放于图两边
   * 的样式，即标签是否支持LeadLine
   * 饼图支持
   * @return true
   */
  public boolean isSupportLeadLine(){
    return true;
  }
  
  public boolean isHaveAxis() {
      return false;
  }
  
  public ChartData defaultChartData() {
      return PIEDATA;
  }
  
  public int[] getInteractivePaneArrayThatNotSurpport() {
      return new int[]{2};
  }

  /**
   * xml写属性
   * @param writer xml
   */
  public void writeXML(XMLPrintWriter writer) {
    writer.startTAG("Plot");
    // Inherited attributes go inside the Plot element before the PieAttr child, and each end call
    // closes one of the two opened tags.
    super.writeXML(writer);
    
    writer.startTAG("PieAttr")
           .attr("subType", subType)
           .attr("smallPercent", smallPercent);
    
    writer.end();
    
    writer.end();
  }

  /**
   * 读取class所对应的xml对象
   * @param reader xml
   */
  public void readXML(XMLableReader reader) {
    super.readXML(reader);
    // Inherited tags are handled by super; only a PieAttr child sets the pie fields here.
    if (reader.isChildNode()) {
      String tag = reader.getTagName();
      if ("PieAttr".equals(tag)) {
        this.setSubType(reader.getAttrAsInt("subType", 1));
        // Missing attributes fall back to subType 1 and a threshold of 0.15, not to the field
        // defaults.
        this.setSmallPercent(reader.getAttrAsDouble("smallPercent", 0.15d));
        }
      }
    }
  
  /**
   * 比较图表类型是否相等
   * @return 相等就返回true
   */
  public boolean equals(Object o) {
    // The threshold is compared with exact double equality, so values that differ only by rounding
    // make two plots unequal.
    return (o instanceof PiePlot) 
      && super.equals(o)
      && ((PiePlot) o).getSmallPercent() == smallPercent
      && ((PiePlot) o).getSubType() == subType
      && ((PiePlot) o).getPlotStyle() == this.getPlotStyle();
  }
  
  /**
   * clone一个对象
   * @return Object
   */
  public Object clone() throws CloneNotSupportedException {
    return (PiePlot) super.clone();
  }

  /**
   * 设置复合饼类型
   * @param subType
   */
  public void setSubType(int subType) {
    this.subType = subType;
  }
  
  /**
   * 获得复合饼类型
   */
  public int getSubType() {
    return subType;
  }

  /**
   * 通过百分比的临界值来设置是否需要复合饼
   * @param smallPercent 百分比
   */
  public void setSmallPercent(double smallPercent) {
    this.smallPercent = smallPercent;    
  }

  /**
   * 获得百分比
   * @return 百分比的值
   */
  public double getSmallPercent() {
    return smallPercent;
  }
  
  /**
   * 根据编码返回该类型对应的名字，对于饼图，需要根据type来获得准确的名字
   */
  public String getPlotName(){
	// The sub-type is read through the getter. A value of 3 or 2 gives a composite name, and every
	// other value gives the plain pie name.
	int subType = this.getSubType();
	if(subType == 3){
		return Inter.getLocText("FR-Chart-Pie_ReCombinePie_Bar");
	} else if(subType == 2){
		return Inter.getLocText("FR-Chart-Pie_ReCombinePie");
	} else {
		return Inter.getLocText("FR-Chart-Type_Pie");
	}
  }

  public String getPlotSmallIconPath() {
    return "com/fr/design/images/toolbar/pie/0";
  }
  
  public int getDetailType() {
	 return PIE_CHART;
  }
  
  public ChartTypeValueCollection getPlotType() {
    return ChartTypeValueCollection.PIE;
  }
  
   public boolean accept(Class<? extends Plot> plotClass){
        // Only the exact PiePlot class matches, not subclasses.
        return ComparatorUtils.equals(PiePlot.class, plotClass);
    }
}
