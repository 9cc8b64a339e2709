/*
 * Lays out, draws and serialises a map chart in which each data point whose series name equals the
 * current map name becomes a filled region or marker. An area's shape comes either from an SVG map
 * attribute or from a bitmap map attribute, where marked points become small circles or the colour
 * region of the image around them. Every shape goes through one transform that scales the map
 * image uniformly into the plot bounds and centres it. For SVG maps, calculateGlyphFromAreaValue
 * builds a small bubble, pie or column chart per area, and layoutDataSeriesGlyph then centres
 * those charts on their regions, so the calculation must run before layout. toJSONObject adds map
 * settings, and for bitmap maps on non-mobile devices it adds region paths and encoded images.
 */
package com.fr.chart.chartglyph;

import com.fr.base.Base64;
import com.fr.base.BaseUtils;
import com.fr.base.MapXMLHelper;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.chart.Glyph;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.ChartEnumDefinitions.MapType;
import com.fr.chart.base.ColorSelect4Shape;
import com.fr.chart.base.MapSvgAttr;
import com.fr.chart.base.MapSvgXMLHelper;
import com.fr.chart.chartdata.MapAreaValue;
import com.fr.chart.chartdata.MapChartData;
import com.fr.chart.chartdata.MapTitleValue;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Device;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JPanel;

/**
 * Holds the map-wide state that layout, drawing and export read: which map is shown, whether it is
 * SVG or bitmap, heat-map mode, the combined chart type, and caches of column maxima.
 */
public class MapPlotGlyph extends PlotGlyph{
    //平台版本需要修改UID
	private static final long serialVersionUID = 1111932837975659038L;
	// 数据点半径
	private static final double RADIUSSIZE = 5.0;
	/**
	 * Sent unchanged as mapFilePath by changedAttrToJSONObject.
	 */
	private static final String DEFAULT_PATH = "./map";
	private String mapName = ""; //地图名称
	private MapChartData mapData; //所有地图的数据
	private boolean isSvgMap = true;
	/**
	 * In heat mode the heatIndex column is left out of combined charts and column maxima, and SVG
	 * regions get shapes only in this mode.
	 */
	private boolean isHeatMap = true; // 地图类型
	private int heatIndex = 0; // indicate which column use to draw color block
	private MapType mapType = MapType.Map_Normal;

	/**
	 * These three templates supply combined size and styles to the per-area charts; the one
	 * matching mapType must be set before calculateGlyphFromAreaValue, because its combined size
	 * is read without a null check.
	 */
	private BubblePlotGlyph bubblePlotGlyph;
	private PiePlotGlyph piePlotGlyph;
	private Bar2DPlotGlyph bar2DPlotGlyph;
	/**
	 * -1 means not yet computed; once a positive maximum is found it is reused, and no setter here
	 * resets it, even if data or heatIndex change.
	 */
	private double bubbleMax = -1;
	private double columnMax = -1;

	/**
	 * Maps an area key to its path in image coordinates; bitMapToJson clears and refills it on
	 * each export.
	 */
	private HashMap pathMap = new HashMap();
	/**
	 * Gives a fill colour by value to any shape that has no background condition of its own.
	 */
	private MapHotAreaColor areaColors = new MapHotAreaColor();
	
	public MapPlotGlyph() {
	}

	/**
	 * Maps have no axes, so there is nothing to lay out here.
	 */
	public void layoutAxisGlyph(int axisGlyphHeight) {
	}
	// 布局 , 数据点 , 存在问题 : 1. 空数据 2. shape为Arc2D 的情况下，终点和起点是不是闭合的。
	public void layoutDataSeriesGlyph(int plotTextHeight) {
		// Without a map attribute and its image there is no frame for the transform, so no point
		// gets a shape.
		if (!shouldDrawMap()) {
			return;
		}
		// Computed once per layout from the current bounds and image size, so every shape in this
		// pass uses the same scale and offset.
		AffineTransform transform = this.getTransform();
		for (int i = 0, seriesSize = this.getSeriesSize(); i < seriesSize; i++) {
			DataSeries series = this.getSeries(i);
			for (int j = 0, categorySize = series.getDataPointCount(); j < categorySize; j++) {
				DataPoint dp = series.getDataPoint(j);
				// Series can hold points for several maps; only those belonging to the map now
				// shown are laid out.
				if(!(ComparatorUtils.equals(dp.getSeriesName(),this.mapName))){
					continue;
				}
				// A null value clears any shape and label left from an earlier layout, so the area
				// is not drawn.
				if(dp.isValueIsNull()){
					dp.setDrawImpl(null);
					dp.setDataLabel(null);
					continue;
				}
                // 根据选中的地图有不同的数据
                if(isSvgMap){
                	// SVG regions get a filled shape only in heat mode; otherwise points keep
                	// whatever draw implementation they already had.
                	if (isHeatMap){
                		MapSvgAttr mapSvgAttr = (MapSvgAttr)MapSvgXMLHelper.getInstance().getMapAttr(mapName);
                    	// Categories with no matching region in the SVG map are skipped instead of
                    	// failing on a null shape.
                    	if (mapSvgAttr.getShapeValue(dp.getCategoryOriginalName()) == null) continue; // an area the map lacks
                    	// The constructor copies the stored shape, so the transform on the next
                    	// line leaves the shared map attribute untouched.
                    	GeneralPath genaralPath = new GeneralPath(mapSvgAttr.getShapeValue(dp.getCategoryOriginalName()));
                    	genaralPath.transform(transform);
                    	// 对每个数据都要进行层次化的数据配置
                    	dp.setDrawImpl(createDrawGlyph(dp, genaralPath));
                    	recalculateTextGlyphBounds(dp, genaralPath, plotTextHeight);
                	}
                }else{
                	// Bitmap maps build each area from marked points, either as circles or as
                	// colour regions picked from the image.
                	MapAttr mapAttr = (MapAttr)MapXMLHelper.getInstance().getMapAttr(mapName);
    				MapShapeValue shapeValue = mapAttr.getShapeValue(dp.getCategoryOriginalName());
    				// 不显示chartworks图没有的数据
                    if (shapeValue != null) {
    					Shape dataPointShape = createDataPointShape(shapeValue, mapAttr, transform);
                    	dp.setDrawImpl(createDrawGlyph(dp, dataPointShape));
                    	recalculateTextGlyphBounds(dp, dataPointShape, plotTextHeight);
                    }
                }
			}
		}
		// Runs after every region has its shape, because combined charts are placed on the
		// transformed region bounds.
		if(isSvgMap){
			layoutShapeForEachDataPoint();
		}
	}

	/**
	 * Places each point's combined chart as a square of the chart's combined size centred on the
	 * region bounds; column charts instead sit on the region's bottom edge. Example: bounds centre
	 * (100, 80), maxY 120, size 50 gives origin (75, 55), or (75, 70) for columns. Points with no
	 * combined glyph, meaning calculateGlyphFromAreaValue has not run or returned null, are
	 * skipped.
	 */
	private void layoutShapeForEachDataPoint(){
		AffineTransform transform = this.getTransform();
		MapSvgAttr mapSvgAttr = (MapSvgAttr)MapSvgXMLHelper.getInstance().getMapAttr(mapName);
		for (int i = 0, seriesSize = this.getSeriesSize(); i < seriesSize; i++) {
			DataSeries series = this.getSeries(i);
			for (int j = 0, categorySize = series.getDataPointCount(); j < categorySize; j++) {
				DataPoint4Map dp = (DataPoint4Map)series.getDataPoint(j);
				if(!(ComparatorUtils.equals(dp.getSeriesName(),this.mapName))){
					continue;
				}
				if (dp.getCombineGlyph() == null){
					continue;

				}
				if (mapSvgAttr.getShapeValue(dp.getCategoryOriginalName()) == null) continue; // an area the map lacks
				GeneralPath gp = new GeneralPath(mapSvgAttr.getShapeValue(dp.getCategoryOriginalName()));
				gp.transform(transform);
				Rectangle2D bounds = gp.getBounds2D();
				double size = dp.getCombineGlyph().getPlotGlyph().getCombinedSize();
				double startX = bounds.getCenterX() - size / 2;
				double startY = bounds.getCenterY() - size / 2;
				if (mapType == MapType.Map_Column){
					startY = bounds.getMaxY() - size;
				}
				Rectangle2D combineBounds = new Rectangle2D.Double(startX, startY, size, size);
				dp.getCombineGlyph().setBounds(combineBounds);
			}

		}
	}


	/**
	 * Two passes: first sum each title column over every point with area values, regardless of map
	 * name, then store each value as its share of its column sum. Example: values 30 and 10 in
	 * column 0 give a sum of 40 and percents 0.75 and 0.25. A zero column sum gives NaN or
	 * infinity, because this is double division.
	 */
	public void calculateMapTitlePercentValue(){
		// 计算一些比例
		double [] sumValueList = null;
		for (int i = 0, seriesSize = this.getSeriesSize(); i < seriesSize; i++) {
			DataSeries series = this.getSeries(i);
			for (int j = 0, categorySize = series.getDataPointCount(); j < categorySize; j++) {
				DataPoint4Map dp = (DataPoint4Map)series.getDataPoint(j);
				if (dp.getAreaValue() == null){
					continue;
				}
				MapAreaValue value = dp.getAreaValue();
				int valueSize = value.titleValueSize();
				for (int k  = 0; k < valueSize; k++){
					// The sums array is sized from the first area that has values and stays null
					// if no point has area values.
					if (sumValueList == null){
						sumValueList = new double[value.titleValueSize()];
					}
					double val = value.getTitleValueByIndex(k);
					sumValueList[k] += val;
				}
			}
		}

		for (int i = 0, seriesSize = this.getSeriesSize(); i < seriesSize; i++) {
			DataSeries series = this.getSeries(i);
			for (int j = 0, categorySize = series.getDataPointCount(); j < categorySize; j++) {
				DataPoint4Map dp = (DataPoint4Map)series.getDataPoint(j);
				if (dp.getAreaValue() == null){
					continue;

				}
				MapAreaValue value = dp.getAreaValue();
				int valueSize = value.titleValueSize();
				for (int k  = 0; k < valueSize; k++){
					MapTitleValue mtv = value.getTitleValue(k);
					mtv.setPercentValue(mtv.getValue() / sumValueList[k]);
				}

			}
		}
	}

	/**
	 * Only SVG maps get combined charts. Each point with area values gets one built from its
	 * values, or null for Map_Normal or when too few columns remain.
	 */
	public void calculateGlyphFromAreaValue(){
		if (!isSvgMap){
			return;
		}
		for (int i = 0, seriesSize = this.getSeriesSize(); i < seriesSize; i++) {
			DataSeries series = this.getSeries(i);
			for (int j = 0, categorySize = series.getDataPointCount(); j < categorySize; j++) {
				DataPoint4Map dp = (DataPoint4Map)series.getDataPoint(j);
				if (dp.getAreaValue() == null){
					continue;
				}
				dp.setCombineGlyph(getChartGlyph4DataPoint(dp));
			}
		}
		// Percents computed inside each one-point bubble chart are all 1, so they are recomputed
		// across all areas here.
		if (mapType == MapType.Map_Bubble){
			calculateBubblePercentValue(); //图成后, 各个数据点的比例已经不是原来的比例了, 刻意把它们的比例计算出来.
		}
	}

	/**
	 * Gathers the single data point of every combined bubble chart and sets its percent to its
	 * share of the total over all areas. Example: bubbles 20, 30 and 50 get 0.2, 0.3 and 0.5.
	 */
	private void calculateBubblePercentValue(){
		ArrayList dataPointList = new ArrayList();
		for (int i = 0, seriesSize = this.getSeriesSize(); i < seriesSize; i++) {
			DataSeries series = this.getSeries(i);
			for (int j = 0, categorySize = series.getDataPointCount(); j < categorySize; j++) {
				DataPoint4Map dp = (DataPoint4Map)series.getDataPoint(j);
				ChartGlyph chartGlyph = dp.getCombineGlyph();
				if (chartGlyph == null || chartGlyph.getPlotGlyph() == null){
					continue;
				}
				dataPointList.add(chartGlyph.getPlotGlyph().getFirstDataPoint());
			}
		}

		double sum = 0;
		for (int i = 0, size = dataPointList.size(); i < size; i++){
			sum += ((DataPoint)dataPointList.get(i)).getValue();
		}

		for (int i = 0, size = dataPointList.size(); i < size; i++){
			((DataPoint)dataPointList.get(i)).setPercentValue(((DataPoint)dataPointList.get(i)).getValue() / sum);
		}
	}

	/**
	 * Picks the builder by mapType, copies the template's combined size into the new plot,
	 * computes its percents, shares this plot's hot tooltip and hyperlink, and wraps it in a
	 * ChartGlyph. Map_Normal matches no case, so it returns null.
	 */
	private ChartGlyph getChartGlyph4DataPoint(DataPoint4Map dp){
		PlotGlyph pg = null;
		double size = 50.0;
		switch (mapType){
			case Map_Bubble:
				pg = getPlotGlyph4Bubble(dp);
				size = bubblePlotGlyph.getCombinedSize();
				break;
			case Map_Pie:
				pg = getPlotGlyph4Pie(dp);
				size = piePlotGlyph.getCombinedSize();
				break;
			case Map_Column:
				pg = getPlotGlyph4Column(dp);
				size = bar2DPlotGlyph.getCombinedSize();
				break;
		}

		if (pg != null){
			pg.setCombinedSize(size);
			pg.calculateDataPointPercentValue();
			pg.setHotTooltipStyle(getHotTooltipStyle());
			pg.setHotHyperLink(getHotHyperLink());
			ChartGlyph cg = new ChartGlyph();
			cg.setPlotGlyph(pg);
			return cg;
		}
		return null;
	}

	/**
	 * Builds a one-bubble chart from the first column that is not the heat column. Example: with
	 * heat mode on and heatIndex 0, titleIndex becomes 1.
	 */
	private PlotGlyph getPlotGlyph4Bubble(DataPoint4Map dp){
		MapAreaValue mapValue = dp.getAreaValue();
		if (notEnoughTitleVale(mapValue.titleValueSize())){
			return null;
		}
		int titleIndex = 0;
		if (isHeatMap) {
			// The loop steps past the heat column; since titleIndex starts at 0 it runs at most
			// once.
			while (titleIndex == heatIndex){
				titleIndex++;
			}
		}

		// Uses a maximum shared by all areas so that bubble sizes are comparable between regions.
		double maxSizeValue = getMaxValueForIndex(titleIndex);
		BubblePlotGlyph bubble = new BubblePlotGlyph();
		bubble.setCustomizedMaxValue(maxSizeValue);
		double value = mapValue.getTitleValueByIndex(titleIndex);
		ValueAxisGlyph top = new ValueAxisGlyph();
		setEmptyAxisAttrs(top, 3, "xAxis");
		// An axis range of 0 to twice the value puts the bubble at the middle of both axes.
		top.setMinMaxValue(0, value * 2);

		ValueAxisGlyph left = new ValueAxisGlyph();
		setEmptyAxisAttrs(left, 2, "yAxis");
		left.setMinMaxValue(0, value * 2);
		bubble.setxAxisGlyph(top);
		bubble.setyAxisGlyph(left);

		double sizeValue = mapValue.getTitleValueByIndex(titleIndex);
		DataPoint4Bubble d = new DataPoint4Bubble();
		d.setX(mapValue.getTitleValueByIndex(titleIndex));
		d.setValue(value);
		d.setSizeValue(sizeValue);

		// addSingleSeries sets the value again from the same column, so value and size value
		// match.
		addSingleSeries(mapValue, 0, titleIndex, bubble, dp, d);
		bubble.setPlotFillStyle(this.bubblePlotGlyph.getPlotFillStyle());
		bubble.setShowNegativeBubble(bubblePlotGlyph.isShowNegativeBubble());
		bubble.setSeriesEqualsBubbleType(bubblePlotGlyph.getSeriesEqualsBubbleInWidthOrArea());
		bubble.setMaxBubblePixel(bubblePlotGlyph.getMaxBubblePixel());
		return bubble;
	}

	/**
	 * Builds a pie with one series per title column, skipping the heat column and numbering series
	 * without gaps. Example: three columns with heatIndex 1 give series 0 from column 0 and series
	 * 1 from column 2.
	 */
	private PlotGlyph getPlotGlyph4Pie(DataPoint4Map dp){
		MapAreaValue mapValue = dp.getAreaValue();
		if (notEnoughTitleVale(mapValue.titleValueSize())){
			return null;
		}
		int index = 0;
		PiePlotGlyph pie = new PiePlotGlyph();
		for (int i = 0, size = mapValue.titleValueSize(); i < size; i++){
			if (isHeatMap && i == heatIndex){
				//there must be a series to show.
				continue;
			}
			addSingleSeries(mapValue, index++, i, pie, dp, new DataPoint4Pie());
		}

		pie.setPlotFillStyle(piePlotGlyph.getPlotFillStyle());
        pie.setPlotStyle(piePlotGlyph.getPlotStyle());
		// Adds 80% opacity to the default series conditions when the pie has a condition
		// collection.
		if (pie.getConditionCollection() != null) {
			pie.getConditionCollection().getDefaultAttr().addDataSeriesCondition(new AttrAlpha(0.8f));
		}
		return pie;
	}

	/**
	 * Builds a one-category column chart with one series per non-heat column. Its value axis comes
	 * from getSimplePlotGlyph, so every area's columns share the same top value.
	 */
	private PlotGlyph getPlotGlyph4Column(DataPoint4Map dp){
		MapAreaValue mapValue = dp.getAreaValue();
		if (notEnoughTitleVale(mapValue.titleValueSize())){
			return null;
		}
		int index = 0;
		Bar2DPlotGlyph bar = getSimplePlotGlyph();
		for (int i = 0, size = mapValue.titleValueSize(); i < size; i++){
			if (isHeatMap && i == heatIndex){
				//there must be a series to show.
				continue;
			}
			addSingleSeries(mapValue, index++, i, bar, dp, new DataPoint());
		}
		ArrayList categoryList = new ArrayList();
		categoryList.add(dp.getCategoryOriginalName());
		((CategoryAxisGlyph)bar.getxAxisGlyph()).setCategoryLabelList(categoryList);
		// One category, named after the area, so the category axis spans 0 to 1.
		bar.getxAxisGlyph().setMinMaxValue(0, categoryList.size());
		bar.setPlotFillStyle(this.bar2DPlotGlyph.getPlotFillStyle());
        bar.setPlotStyle(bar2DPlotGlyph.getPlotStyle());
		if (bar.getConditionCollection() != null) {
			bar.getConditionCollection().getDefaultAttr().addDataSeriesCondition(new AttrAlpha(0.8f));
		}
		return bar;
	}

	/**
	 * True when there are no values, or when heat mode leaves only one column, which is the heat
	 * column itself. Example: heat mode with 1 column gives true, with 2 gives false.
	 */
	private boolean notEnoughTitleVale(int number){
		return number <= 0 || (isHeatMap && number <= 1);
	}


	/**
	 * Wraps one data point in its own series at position index, taking its title and value from
	 * column targetIndex. Category index 0 and the area's name make every series share the one
	 * category.
	 */
	private void addSingleSeries(MapAreaValue mapValue, int index, int targetIndex, PlotGlyph pg, DataPoint4Map dp, DataPoint d){
		MapTitleValue mtv = mapValue.getTitleValue(targetIndex);

		DataSeries ds = new DataSeries(index);
		d.setSeriesIndex(index);
		d.setCategoryIndex(0);
		d.setCategoryName(dp.getCategoryOriginalName());
		d.setCategoryOriginalName(dp.getCategoryOriginalName());
		d.setSeriesName(mtv.getTitle());
		d.setValue(mtv.getValue());
		ds.addDataPoint(d);
		pg.addSeries(ds);
	}

	/**
	 * Returns the largest value of the given column over the current map's points. The result is
	 * cached in bubbleMax once it is positive, so later calls ignore index.
	 */
	private double getMaxValueForIndex(int index){
		if (bubbleMax > 0){
			return bubbleMax;
		}
		for (int i = 0, seriesSize = this.getSeriesSize(); i < seriesSize; i++) {
			DataSeries series = this.getSeries(i);
			for (int j = 0, categorySize = series.getDataPointCount(); j < categorySize; j++) {
				DataPoint4Map dp = (DataPoint4Map)series.getDataPoint(j);
				if ((ComparatorUtils.equals(dp.getSeriesName(),this.mapName)) && dp.getAreaValue() != null){
					double val = dp.getAreaValue().getTitleValueByIndex(index);
					bubbleMax = Math.max(bubbleMax, val);
				}
			}
		}
		return bubbleMax;

	}

	/**
	 * Returns the largest value of any non-heat column over the current map's points, cached in
	 * columnMax once positive. Example: areas with values 5 and 9, where 9 sits in the heat
	 * column, give 5 in heat mode and 9 otherwise.
	 */
	private double getMaxValueOfAll(){
		if (columnMax > 0){
			return columnMax;
		}

		// -1 never equals a loop index, so outside heat mode no column is skipped.
		int heatIn = -1;
		if (isHeatMap) {
			heatIn = heatIndex;
		}
		for (int i = 0, seriesSize = this.getSeriesSize(); i < seriesSize; i++) {
			DataSeries series = this.getSeries(i);
			for (int j = 0, categorySize = series.getDataPointCount(); j < categorySize; j++) {
				DataPoint4Map dp = (DataPoint4Map)series.getDataPoint(j);
				if (!(ComparatorUtils.equals(dp.getSeriesName(),this.mapName))){
					continue;
				}
				if (dp.getAreaValue() == null){
					continue;
				}
				MapAreaValue mapAreaValue = dp.getAreaValue();
				int size = mapAreaValue.titleValueSize();
				for (int k = 0; k < size; k++){
					if (k == heatIn){
						continue;
					}
					columnMax = Math.max(columnMax, mapAreaValue.getTitleValueByIndex(k));
				}
			}
		}
		return columnMax;
	}

	/**
	 * Creates a bar plot whose hidden value axis runs from 0 to the global column maximum, paired
	 * with a hidden category axis.
	 */
	private Bar2DPlotGlyph getSimplePlotGlyph(){
		double max = getMaxValueOfAll();
		ValueAxisGlyph top = new ValueAxisGlyph();
		setEmptyAxisAttrs(top, 2, "yAxis");
		top.setMinMaxValue(0, max);

		CategoryAxisGlyph left = new CategoryAxisGlyph();
		setEmptyAxisAttrs(left, 3, "xAxis");

		Bar2DPlotGlyph bar = new Bar2DPlotGlyph();
		bar.setxAxisGlyph(left);
		bar.setyAxisGlyph(top);
		return bar;
	}

	/**
	 * Hides labels, lines and ticks, and marks min, max and both units as custom, so the range set
	 * afterwards with setMinMaxValue defines the axis.
	 */
	private void setEmptyAxisAttrs(AxisGlyph a, int position, String type){
		a.setAxisType(type);
		a.setPosition(position);
		a.setShowAxisLabel(false);
		a.setLineStyle(0);
		a.setTickMarkType(0);
		a.setSecTickMarkType(0);
		a.setCustomMinValue(true);
		a.setCustomMaxValue(true);
		a.setCustomMainUnit(true);
		a.setCustomSecUnit(true);
		a.setMainUnit(new BigDecimal("1"));
		a.setSecUnit(0.2);
	}

    /**
     * Both map kinds need a loaded attribute with an image; SVG maps are looked up through
     * MapSvgXMLHelper, bitmap maps through MapXMLHelper.
     */
    private boolean shouldDrawMap(){
        if(isSvgMap){
            MapSvgAttr mapSvgAttr = (MapSvgAttr)MapSvgXMLHelper.getInstance().getMapAttr(mapName);
            if(mapSvgAttr == null || mapSvgAttr.getMapImage() == null) {
                return false;
            }
        }else{
            MapAttr mapAttr = (MapAttr)MapXMLHelper.getInstance().getMapAttr(mapName);
            if(mapAttr == null || mapAttr.getMapImage() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * 根据 markType 生成不同的 shape
     * @param shapeValue 点坐标及 markType
     * @param mapAttr 地图属性
     * @param transform 仿射变换
     * @return 合并生成的 shape
     */
    private Shape createDataPointShape(MapShapeValue shapeValue, MapAttr mapAttr, AffineTransform transform){
        // Builds one path from all marked points in image coordinates, then transforms it.
        // markType 0 gives a circle of radius 5 per point; any other value gives the image colour
        // region that contains each point.
        Image image = mapAttr.getMapImage();
        Point[] allPoint = shapeValue.getShape();
        int markType = shapeValue.getMarkType();
        GeneralPath big = new GeneralPath();
        ColorSelect4Shape colorSelect = new ColorSelect4Shape();
        colorSelect.makesureImage(image);
        for(int j = 0 ; j < allPoint.length ; j++){
            Point point = allPoint[j];
            // 如果为0，则在当前位置（即点）建立小圆圈，半径为5.0
            if(markType == 0){
                // moveTo starts a new subpath at the point, and append with connect false keeps
                // each circle separate from the previous one.
                big.moveTo((float)point.getX(), (float)point.getY());
                // 数据点转换为一个圆形，RADIUSSIZE为圆半径。
                double x = point.getX() - RADIUSSIZE;
                double y = point.getY() - RADIUSSIZE;
                Arc2D point2D = new Arc2D.Double(x , y , RADIUSSIZE * 2, RADIUSSIZE * 2, 0, 360, Arc2D.OPEN);
                big.append(point2D,false);
            }
            else{
                // 否则取点击位置所在的色块区域
                colorSelect.makesureClickPoint(point.getX(), point.getY());
                GeneralPath path = colorSelect.getSelectedPath();
                big.append(path,false);
            }
        }
        // Returns a new transformed shape and leaves the untransformed path unchanged.
        return big.createTransformedShape(transform);
    }

    /**
     * Returns null when the attribute for mapName is missing, which callers treat as having
     * nothing to draw.
     */
    private Image getMapImage(){
        if(isSvgMap){
            MapSvgAttr mapSvgAttr = (MapSvgAttr)MapSvgXMLHelper.getInstance().getMapAttr(mapName);
            return mapSvgAttr != null ? mapSvgAttr.getMapImage() : null;
        }else{
            MapAttr mapAttr = (MapAttr)MapXMLHelper.getInstance().getMapAttr(mapName);
            return mapAttr != null ? mapAttr.getMapImage() : null;
        }
    }

    /**
	 * 得到坐标变换矩阵.
	 *
	 * @return <code>AffineTransform</code>
	 */
	private AffineTransform getTransform() {
		// 变换前image,transform的矩形框
		Rectangle2D beforeTransform = new Rectangle2D.Double();
        // Scales the image uniformly by the smaller of the width and height ratios, then centres
        // it along the axis that has space left over. Example: a 400x200 image in 800x600 bounds
        // gives ratios 2 and 3, so the scale is 2; the scaled height of 400 leaves 200, giving
        // translateY 100 and translateX 0.
        Image image = getMapImage();
        // Without an image the identity transform is returned, so shapes keep image coordinates.
        if(image == null){
            return new AffineTransform();
        }
        // getWidth and getHeight return -1 while an image's size is still unknown, so the image is
        // expected to be loaded already.
        beforeTransform.setFrame(0, 0, image.getWidth(new JPanel()), image.getHeight(new JPanel()));
		// 变换后image,transform的坐标框.
		Rectangle2D afterTransform = new Rectangle2D.Double(0, 0, this
				.getBounds().getWidth(), this.getBounds().getHeight());
		// 计算缩放比例.
		double scaleX = afterTransform.getWidth() / beforeTransform.getWidth();
		double scaleY = afterTransform.getHeight() / beforeTransform.getHeight();
		// 初始化应为最小比例,其存在的意义在于,可以适应划过的Shape.
		scaleX = scaleY = Math.min(scaleX, scaleY);
		// 计算平移的距离.
		double translateX = afterTransform.getX() - scaleX *beforeTransform.getX();
		double translateY = afterTransform.getY() - scaleY * beforeTransform.getY();
		// 如果X方向上可以放下图片.
		if (scaleX * beforeTransform.getWidth() < afterTransform.getWidth()) {
			// 增加X方向的平移.
			translateX = translateX
					+ (afterTransform.getWidth() - scaleX * beforeTransform.getWidth()) / 2;

		}
		// 如果Y方向可以放下图片.
		if (scaleY * beforeTransform.getHeight() < afterTransform.getHeight()) {
			// 增加Y方向的平移.
			translateY = translateY
					+ (afterTransform.getHeight() - scaleY * beforeTransform.getHeight()) / 2;
		}
		// 生成仿射变换.
		return new AffineTransform(scaleX, 0, 0, scaleY, translateX, translateY);
	}

	/**
	 * 设置地图的背景色块
	 */
	public void setAreaColors(MapHotAreaColor areaColors) {
	    // When no background condition matches a point, createDrawGlyph uses this to colour the
	    // shape by value; toJSONObject and changedAttrToJSONObject also read it.
	    this.areaColors = areaColors;
	}

	public MapHotAreaColor getAreaColors() {
	    return areaColors;
	}

	/**
	 * Wraps a region shape in a ShapeGlyph. A shape with zero width or height, such as a single
	 * point at (50, 60), is replaced by a 4-pixel circle spanning 48 to 52 and 58 to 62. A
	 * matching background condition has priority over the value-based colour scale.
	 */
	private Glyph createDrawGlyph(DataPoint dp,Shape shape){
		ShapeGlyph sg = new ShapeGlyph();
		Rectangle2D r2 = shape.getBounds2D();
		if (r2.getWidth() == 0 || r2.getHeight() == 0){
			shape = new Arc2D.Double(r2.getX() - 2, r2.getY() - 2, 4, 4, 0, 360, Arc2D.OPEN);
		}
		sg.setShape(shape);
		AttrBackground bg = (AttrBackground)getConditionCollection().getAttrByResult(dp).getExisted(AttrBackground.class);
		if (bg != null){
			sg.dealCondition(this.getConditionCollection(), dp, this.createColors4Series());
		} else if (areaColors != null){
			Color color = areaColors.getColorWithValue(dp.getValue());
			// Null values get no colour fill.
			if (!dp.isValueIsNull()){
				sg.setBackground(ColorBackground.getInstance(color));
			}
		}
		return sg;
	}

	/**
	 * Centres the data label on the shape bounds, then shifts it 2 pixels right and down and
	 * shrinks it. Example: centre (100, 50) and a 40x12 label give bounds (82, 46, 38, 9). Points
	 * without a label are left alone.
	 */
	private void recalculateTextGlyphBounds(DataPoint dp, Shape shape, int plotTextHeight){
		TextGlyph tg = dp.getDataLabel();
		if (tg == null){
			return;
		}
		Dimension2D d = tg.preferredDimension(plotTextHeight);
		Rectangle2D r2 = shape.getBounds2D();
		double w = d.getWidth();
		double h = d.getHeight();
		double x = r2.getCenterX() - w / 2 ;
		double y = r2.getCenterY() - h / 2 ;
		//这里的2像素是靠猜的，实际上应该从文字里获取大小
		tg.setBounds(new Rectangle2D.Double(x + 2,y + 2,w - 2, h - 3));
	}
	/**
	 * A fixed type name for this plot.
	 */
	public String getPlotGlyphType() {
		return "MapPlotGlyph";
	}

	public void setMapName(String mapName){
		this.mapName = mapName;
	}


	public void setSvgMap(boolean isSvg){
		this.isSvgMap = isSvg;
	}

	public String getMapName(){
		return mapName;
	}

	public void setMapData(MapChartData mapData){
		this.mapData = mapData;
	}

	/**
	 * Replaces the stored map; a later bitmap export clears this same map object and refills it.
	 */
	public void setPathMap(HashMap map){
		this.pathMap = map;
	}

	public void setHeatMap(boolean isHeatMap) {
		this.isHeatMap = isHeatMap;
	}

	public boolean isHeatMap() {
		return this.isHeatMap;
	}

	public boolean isSvgMap() {
		return this.isSvgMap;
	}

	public void setHeatIndex(int heatIndex) {
		this.heatIndex = heatIndex;
	}

	public void setMapType(MapType mapType){
		this.mapType = mapType;
	}

	public MapType getMapType(){
		return mapType;
	}

	public void setBubblePlotGlyph(BubblePlotGlyph bg){
        bubblePlotGlyph = bg;
    }

	public void setPiePlotGlyph(PiePlotGlyph pg){
        piePlotGlyph = pg;
    }

	public void setBar2DPlotGlyph(Bar2DPlotGlyph bg){
        bar2DPlotGlyph = bg;
    }

    /**
     * Drawing order sets the layering: background image, then region shapes, then combined charts,
     * then labels on top. The graphics are translated to the plot origin for the duration and
     * shifted back at the end.
     */
    public void draw(Graphics g, int plotTextHeight){
		Graphics2D g2d = (Graphics2D) g;

		drawInfo(g);
		// 在当前Graphics上加上translate, 因为BasePlotGlyph的坐标位于Plot里面。而Plot的坐标到
		// 真实绘图之间，需要一个坐标系转换。
		g2d.translate(getBounds().getX(), getBounds().getY());
		drawBackgroundWithShapes(g2d);

		for (int i = 0, size = this.getSeriesSize(); i < size; i++) {
			DataSeries ds = this.getSeries(i);
			ds.draw(g, plotTextHeight);
		}

		// Combined charts of column maps are not drawn here.
		if (mapType != MapType.Map_Column){
			for (int i = 0, size = this.getSeriesSize(); i < size; i++) {
				DataSeries series = this.getSeries(i);
				for (int j = 0, categorySize = series.getDataPointCount(); j < categorySize; j++) {
					DataPoint4Map dp = (DataPoint4Map)series.getDataPoint(j);
					dp.drawCombine(g, plotTextHeight);
				}
			}
		}

		for (int i = 0, size = this.getSeriesSize(); i < size; i++) {
			DataSeries ds = this.getSeries(i);
			ds.drawLabel(g, plotTextHeight);
		}

		g2d.translate(-getBounds().getX(), -getBounds().getY());
	}

	/**
	 * Draws the map image as large as it fits inside the bounds, keeping its aspect ratio and
	 * centring it, which matches getTransform. Each loop runs once, because its step equals its
	 * full extent. Example: 800x600 bounds and a 400x200 image give ratios 2 and 3, so the image
	 * is drawn 800x400 at (0, 100).
	 */
	private void drawBackgroundWithShapes(Graphics2D g2d){
		Image image = getMapImage();

		if(image != null) {
			//map all share this drawing canvas, so it must redraw everything in the bounds, background and shapes
			Rectangle2D b = this.getBounds();
			int width = (int) b.getWidth();
			int height = (int) b.getHeight();
			int iw = image.getWidth(null);
			int ih = image.getHeight(null);
			for (int x = 0; x < width; x += width) {
				for (int y = 0; y < height; y += height) {
					// Make the image as maximum as can.
					double widtio = (double) width / (double) iw;
					double heitio = (double) height / (double) ih;
					int canvasW = width, canvasH = height;
					if (widtio > heitio) {
						canvasW = (int) (width * heitio / widtio);
						x = (width - canvasW) / 2;
					} else {
						canvasH = (int) (height * widtio / heitio);
						y = y + (height - canvasH) / 2;
					}
					g2d.drawImage(image, x, y, canvasW, canvasH, null);
				}
			}
		}
	}

	/**
	 * Adds map settings to the base plot JSON; mapType is written as its ordinal, so the order of
	 * the enum constants is part of this format.
	 */
	public JSONObject toJSONObject(Repository repository) throws JSONException{
		JSONObject jo = super.toJSONObject(repository);
		jo.put("isSvgMap" , isSvgMap);
		jo.put("mapAreaColor", getAreaColors().toJSONObject());
        jo.put("mapName", mapName);

        // Only bitmap maps carry region paths and images here.
        if(!isSvgMap){
			bitMapToJson(jo, repository);
		}
		jo.put("isHeatMap" , isHeatMap);
		jo.put("heatIndex" , heatIndex);
		jo.put("mapType", mapType.ordinal());
		return jo;
	}

	/**
	 * Writes the bitmap map's version id when the attribute exists. For non-mobile devices it also
	 * writes the return button, rebuilds pathMap from every shape key of the map, and writes the
	 * image size and encoded image.
	 */
	private void bitMapToJson(JSONObject jo, Repository repository) throws JSONException {
		MapAttr map = (MapAttr)MapXMLHelper.getInstance().getMapAttr(mapName);
		if(map != null){
			jo.put("versionid", map.getVersionID());
		}
		if(!repository.getDevice().isMobile()){
			putMapReturnButtonToJS(jo, repository);
			// Clearing first keeps keys from an earlier export or a different map out of the
			// output.
			this.pathMap.clear();
			HashMap mapSizeMap = new HashMap();
			HashMap imageMap = new HashMap();
			ColorSelect4Shape colorSelect = new ColorSelect4Shape();
			if(map != null){
				Image mapImg = map.getMapImage();
				int width = mapImg.getWidth(new JPanel());
				int height = mapImg.getHeight(new JPanel());
				if(!colorSelect.hasLoadedImage(mapImg)){
					colorSelect.makesureImage(mapImg);
				}
				imageMap.put(mapName , mapImg);
				mapSizeMap.put(mapName, new Dimension(width, height));
				Iterator haveShapeKey = map.shapeValuesIterator();
				while(haveShapeKey.hasNext()){
					String key = (String)haveShapeKey.next();
					GeneralPath shape = createPathWithPoints(map.getShapeValue(key), colorSelect);
					this.pathMap.put(key , shape);
				}
			}
			// pathMap is written only when some region was built, but imageBounds is always
			// written, as an empty array when the map is missing.
			if(!pathMap.isEmpty()){
				jo.put("pathMap", pathMap2JSONArray(map , pathMap));
			}
			putImageBounds4JS(mapSizeMap, imageMap , jo, repository);
		}
	}

	/**
	 * For each map name, writes its pixel size and the image encoded for the client: raw base64
	 * for mobile, an embedded resource for IE, and a PNG data URI otherwise.
	 */
	private void putImageBounds4JS(HashMap mapSize,HashMap map, JSONObject jo, Repository repository)
			throws JSONException {
		JSONArray ja = new JSONArray();
		for(Object key : mapSize.keySet()){
			Dimension size = (Dimension)mapSize.get(key);
			JSONObject jsize = new JSONObject();
			jsize.put("mapName", key);
			jsize.put("mapWidth", size.getWidth());
			jsize.put("mapHeight", size.getHeight());
			Image image = (Image)map.get(key);
			if(repository.getDevice().isMobile()){
				jsize.put("img", Base64.encode(image, "png"));
			} else {
				if (repository.getBrowser().isIE()) {
					jsize.put("onie", ChartBaseUtils.addImageAsEmb(image));
				} else {
					jsize.put("onsrc", "data:image/png;base64," + Base64.encode(image, "png"));
				}
			}
			ja.put(jsize);
		}
		jo.put("imageBounds", ja);
	}

	/**
	 * The return-button image is sent only when the plot has more than one series, using the same
	 * three encodings under their own keys.
	 */
	private void putMapReturnButtonToJS(JSONObject jo, Repository repository) throws JSONException {
		if(this.getSeriesSize() > 1){
			BufferedImage map = BaseUtils.readImage("com/fr/chart/base/mapNormal.png");
			if(repository.getDevice().isMobile()){
				jo.put("bimg", Base64.encode(map, "png"));
			} else {
				if (repository.getBrowser().isIE()) {
					jo.put("normalIEsrc", ChartBaseUtils.addImageAsEmb(map));
				} else {
					jo.put("normalsrc", "data:image/png;base64," + Base64.encode(map, "png"));
				}
			}
		}
	}

	/**
	 * Builds the same shapes as createDataPointShape, but in untransformed image coordinates and
	 * with markType checked once for all points. colorSelect must already hold the map image for
	 * region lookups.
	 */
	private GeneralPath createPathWithPoints(MapShapeValue shape , ColorSelect4Shape colorSelect){
		Point[] points = shape.getShape();
		GeneralPath big = new GeneralPath();
        if(shape.getMarkType() == 0){
            for(int j = 0 ; j < points.length ; j ++){
                                			big.moveTo((float)points[j].getX(), (float)points[j].getY());
                                			double x = points[j].getX() - RADIUSSIZE;
                                			double y = points[j].getY() - RADIUSSIZE;
                                			Arc2D point2D = new Arc2D.Double(x , y , RADIUSSIZE * 2, RADIUSSIZE * 2, 0, 360, Arc2D.OPEN);
                                			big.append(point2D,false);
                            			}
        } else{
            for(int j = 0 ; j < points.length ; j++){

                colorSelect.makesureClickPoint(points[j].getX(), points[j].getY());
                GeneralPath path = colorSelect.getSelectedPath();
                big.append(path,false);
            }
        }
		return big;
	}

	/**
	 * Equal only to another MapPlotGlyph that the parent's equality accepts; this class's own
	 * fields do not take part.
	 */
	public boolean equals(Object obj){
		return obj instanceof MapPlotGlyph && super.equals(obj);
	}

	/**
	 * Writes the region paths of a bitmap map as a JSON array under pathMap.
	 */
	public static void putPathMap2Json(Device device, MapAttr mapAttr, HashMap pathMap, JSONObject jo) throws JSONException{
		if(device.isAndroid()){
			jo.put("pathMap", pathMap2JSONArray(mapAttr, pathMap));
		}else{
			jo.put("pathMap", pathMap2JSONArray(mapAttr, pathMap));
		}
	}

	/**
	 * SVG variant; each entry is written with markType 1.
	 */
	public static void putPathMap2Json(Device device, MapSvgAttr mapSvgAttr, HashMap pathMap, JSONObject jo) throws JSONException{
		jo.put("pathMap", pathMap2JSONArray(mapSvgAttr, pathMap));
	}

    /**
     * Joins the entries into one string, each as key, path and markType separated by "_ms_" and
     * ended by "_op_". Example: key A with markType 0 gives A_ms_<path>_ms_0_op_. Every key must
     * have a shape in map.
     */
    private static String pathMap2String4Android(MapAttr map , HashMap pathMap) throws JSONException {
        String result = "";
        for(Object keyObj : pathMap.keySet()){
            String key = Utils.objectToString(keyObj);
            MapShapeValue shape = map.getShapeValue(key);
            GeneralPath shapeValue = (GeneralPath)pathMap.get(key);
            result += key + "_ms_";
            result += ChartBaseUtils.generalPath2Android(shapeValue) + "_ms_";
            result += shape.getMarkType() + "_op_";
        }
        return result;
    }

	/**
	 * Each entry holds the key, the path in a form the client can use, and the markType of the
	 * area's shape value. Every key in pathMap must have a shape value in map, because its
	 * markType is read without a null check.
	 */
	private static JSONArray pathMap2JSONArray(MapAttr map , HashMap pathMap) throws JSONException{
		JSONArray result = new JSONArray();
		for(Object keyObj : pathMap.keySet()){
			String key = Utils.objectToString(keyObj);
			MapShapeValue shape = map.getShapeValue(key);
			GeneralPath shapeValue = (GeneralPath)pathMap.get(key);
			JSONObject js = new JSONObject();
			js.put("key", key);
			js.put("path", ChartBaseUtils.generalPath2JS(shapeValue));
			js.put("markType", shape.getMarkType());
			result.put(js);
		}
		return result;
	}

	/**
	 * SVG regions have no markType of their own, so each entry is written with 1, the region kind.
	 */
	private static JSONArray pathMap2JSONArray(MapSvgAttr svgMap , HashMap pathMap) throws JSONException{
		JSONArray result = new JSONArray();
		for(Object keyObj : pathMap.keySet()){
			String key = Utils.objectToString(keyObj);
			GeneralPath shapeValue = (GeneralPath)pathMap.get(key);
			JSONObject js = new JSONObject();
			js.put("key", key);
			js.put("path", ChartBaseUtils.generalPath2JS(shapeValue));
			// svg地图的markType固定为1
			js.put("markType", 1);
			result.put(js);
		}
		return result;
	}

	/**
	 * Sends the settings that may change between renders, including the fixed map folder path.
	 */
	public JSONObject changedAttrToJSONObject() throws JSONException {
		JSONObject jo = super.changedAttrToJSONObject();
		jo.put("mapAreaColor", getAreaColors().toJSONObject());
        jo.put("mapName", mapName);
        jo.put("mapFilePath", DEFAULT_PATH);
        jo.put("heatIndex" , heatIndex);
		return jo;
	}

	/**
	 * Always true: map data is treated as array-type data.
	 */
	public boolean isArrayTypeData(){
		return true;
	}
    //返回被选中的那个地图数据点
	public DataPoint4Map getCurrentMapDataPoint(){
		// Returns the first point of the current map with a non-null value, searching series by
		// series and then category by category, or null if there is none.
		for(int i = 0, seriesSize = this.getSeriesSize(); i < seriesSize; i++){
			DataSeries dataSeries = this.getSeries(i);
			for(int j = 0, categorySize = dataSeries.getDataPointCount(); j < categorySize; j++){
				DataPoint dp = dataSeries.getDataPoint(j);
				if(ComparatorUtils.equals(dp.getSeriesName(), this.mapName) && !dp.isValueIsNull()){
                    return (DataPoint4Map)dp;
				}
			}
		}
		return null;
	}

	/**
	 * Exports one object per title column, each holding [area, value] pairs for every area.
	 * Example: areas A and B with titles X and Y give two series objects with two pairs each.
	 * Series titles come from the first area only, and setMapData must have been called first.
	 */
	public JSONArray exportDataConfigArray() throws JSONException {
		JSONArray result = new JSONArray();
		// 1. 得到所有的area, name
		Iterator areaIt = this.mapData.iterator();
		ArrayList areaList = new ArrayList();
		ArrayList valuesList = new ArrayList();
		ArrayList seriesNameList = new ArrayList();
		while(areaIt.hasNext()){
			String name = Utils.objectToString(areaIt.next());
			areaList.add(name);
			valuesList.add((MapAreaValue)this.mapData.getMapData(name));
		}
		// 2. 计算series name
		MapAreaValue temp = null;
		if(!valuesList.isEmpty()){
			temp = (MapAreaValue)valuesList.get(0);
			for(int seriesIndex = 0, seriesSize = temp.titleValueSize(); seriesIndex < seriesSize; seriesIndex++){
				MapTitleValue tv = temp.getTitleValue(seriesIndex);
				seriesNameList.add(tv.getTitle());
			}

		}
		// 3. 组装数据
		for(int i = 0; i < seriesNameList.size(); i++){
			JSONObject seriesObj = new JSONObject();
			JSONArray valuesArray = new JSONArray();
			result.put(seriesObj);
			seriesObj.put("seriesName", seriesNameList.get(i));
			seriesObj.put("value", valuesArray);

			for(int areaIndex = 0, size = areaList.size(); areaIndex < size; areaIndex++ ){
				JSONArray array = new JSONArray();
				valuesArray.put(array);
				array.put(areaList.get(areaIndex));
				MapAreaValue mapAreaValue = (MapAreaValue)valuesList.get(areaIndex);
				array.put(mapAreaValue.getTitleValueByIndex(i));
			}
		}
		return result;

	}

	/**
	 * Requests one extra canvas for combined charts when the type is not normal, and one more for
	 * SVG heat maps, giving 0 to 2.
	 */
	@Override
	public int getAdditionalCanvasCount() {
		int result = 0;
		if (mapType != MapType.Map_Normal){
			result++;
		}
		if (isSvgMap && isHeatMap){
			result++;
		}
		return result;
	}
	/**
	 * A fixed chart type name.
	 */
	@Override
	public String getChartType() {
		return "Map";
	}

}
