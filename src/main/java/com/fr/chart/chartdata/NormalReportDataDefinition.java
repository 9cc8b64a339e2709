/*
 * Turns a report chart definition into NormalData: category labels, series names and a grid of
 * values with one row per series. The definition is a category formula, up to two extra category
 * levels and a list of series definitions. createChartData works from evaluated formula results
 * alone, repeating the category and series lists to line them up with the values and then indexing
 * them into a grid. executeData also uses the positions of the evaluated cells, through a
 * SuperExecutor, to decide the grid's orientation and which series each row belongs to. Both paths
 * fill two parallel lists, series names and value rows, that must grow together, then trim
 * category labels to the first row's width and fall back to one blank cell when nothing is left.
 * The remaining methods read and write the definition as XML, pass its formulas to a
 * MOD_COLUMN_ROW, and implement equality and cloning.
 */
package com.fr.chart.chartdata;

import com.fr.base.BaseUtils;
import com.fr.base.Utils;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.calculate.SuperExecutor;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.chart.base.ChartUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.ListSet;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 报表数据集,由普通报表的定义构成。
 */
public class NormalReportDataDefinition extends ReportDataDefinition {

	private static final long serialVersionUID = 3751980558296506586L;
	/**
	 * Element name that writeXML wraps all of this class's output in; readXML itself never checks
	 * for it.
	 */
	public static final String XML_TAG = "NormalReportDataDefinition";
	/**
	 * Series definitions in order. The data builders cast entries to BaseSeriesDefinition,
	 * writeXML and modDefinitionFormulaString cast them to SeriesDefinition, and the legacy
	 * SeriesList layout adds SeriesEntry objects.
	 */
	private ArrayList seriesList = new ArrayList();
	/**
	 * Definitions of extra category levels; only indexes 0 and 1 are ever evaluated, giving the
	 * second and third category lists.
	 */
	private ArrayList moreCateLabels = new ArrayList();

	public void add(Object seriesEntry) {
		this.seriesList.add(seriesEntry);
	}

	public Object get(int index) {
		return this.seriesList.get(index);
	}

	public int size() {
		return this.seriesList.size();
	}

	public void addAll(Collection c) {
		this.seriesList.addAll(c);
	}

	@Override
	public int getMoreCateSize() {
		return this.moreCateLabels.size();
	}

	public void addMoreCate(Object label) {
		this.moreCateLabels.add(label);
	}

	/**
	 * A missing level yields null, and both data builders hand that null straight to
	 * calculateChartDataDefinition.
	 */
	public Object getMoreCateWithIndex(int index) {
		return index < this.moreCateLabels.size() ? this.moreCateLabels.get(index) : null;
    }

	public void clearMoreCate(){
		this.moreCateLabels.clear();
	}

	/**
	 * Builds the chart data from formula results only: evaluates the category, both extra levels
	 * and every series definition, lays values into rows per distinct series name, then trims the
	 * category labels to the first row's width.
	 */
	@Override
	public ChartData createChartData(Calculator cal) {

		// 二维数组，行表示系列有多少行
		ArrayList valueList = new ArrayList();
		// 系列
		ArrayList serieList = new ArrayList();
		// 目录
		ArrayList categoryList1 = new ArrayList();
		//多重分类
		ArrayList categoryList2 = new ArrayList();
		ArrayList moreCateList1 = new ArrayList();
		ArrayList moreCateList2 = new ArrayList();

		//category
		FArray array = calculateChartDataDefinition(getCategoryName(), cal);
		// Both lists start as copies of the same categories. createValue2DList gives categoryList2
		// to array2D4List as the raw working list, which expendDataToMakeTable may reshape and
		// which is shared by every series definition in turn. categoryList1 is cleared there and
		// refilled with column labels, so afterwards it holds those of the last definition.
		dealFArrayInList(categoryList1, array, cal);
		//copy categoryList1
		dealFArrayInList(categoryList2, array, cal);

		//多重分类
        FArray array0 = calculateChartDataDefinition(getMoreCateWithIndex(0), cal);
        dealFArrayInList(moreCateList1, array0, cal);

        FArray array1 = calculateChartDataDefinition(getMoreCateWithIndex(1), cal);
        dealFArrayInList(moreCateList2, array1, cal);

		// Extra-level values with repeats removed in first-seen order, e.g. [X,Y,X] gives [X,Y].
		ArrayList cates1 = dealNoRepeat(moreCateList1);
		ArrayList cates2 = dealNoRepeat(moreCateList2);
		createValue2DList(valueList, cal, categoryList2, categoryList1, cates1, cates2, serieList);
		// 将valueList转化为Object[][]
		Object[][] valueO = BaseUtils.list2Array2D(valueList);

		// 将serieList转化为Object[]
		Object[] serieO = serieList.toArray(new Object[valueO.length]);

		// 将categoryList转化为Object[]
		Object[] categoryO;
		// Labels beyond the first row's width are dropped, e.g. 3 labels with rows of width 2 keep
		// the first 2; with fewer labels than columns, toArray leaves the tail of the sized array
		// null.
		if(valueO.length > 0){
			while (categoryList1.size() > valueO[0].length) {
				categoryList1.remove(categoryList1.size() - 1);
			}
			categoryO = categoryList1.toArray(new Object[valueO[0].length]);
		}else{
			categoryList1.clear();
			categoryO = new Object[0];
		}


		return createNormalData(categoryO, serieO, valueO, cates1, cates2);
	}

	/**
	 * For each series definition, evaluates its name and value formulas, builds its grid with
	 * array2D4List and copies each new name's row into valueList as strings; serieList and
	 * valueList are appended together, so row k of valueList belongs to entry k of serieList.
	 */
	private void createValue2DList(ArrayList valueList, Calculator cal, ArrayList categoryList2, ArrayList categoryList1, ArrayList cates1, ArrayList cates2, ArrayList serieList) {
	 	// value
        int valueSize = size();
        for (int i = 0; i < valueSize; i++) {
            BaseSeriesDefinition eachSeries = (BaseSeriesDefinition)get(i);
            FArray seriesArray = calculateChartDataDefinition(eachSeries.getSeriesName(), cal);
            ArrayList series = new ArrayList();
            dealFArrayInList(series, seriesArray, cal);

            FArray valueArray = calculateChartDataDefinition(eachSeries.getValue(), cal);
            ArrayList value = new ArrayList();
            dealFArrayInList(value, valueArray, cal);

            // array2D4List expands series in place through expendDataToMakeTable, so the loop
            // below walks the expanded name list.
            Object[][] CV0 = array2D4List(categoryList2, series, value, categoryList1, cates1, cates2, cal);
            int row0 = CV0.length;
            int col0 = 0;
            if(row0 != 0){
                col0 = CV0[0].length;
            }

            for (int j = 0; j < series.size(); j++) {
                // Only names not already in serieList get a row: a name an earlier definition
                // added keeps its earlier row, and this definition's values for it are not copied.
                if (serieList.indexOf(series.get(j)) == -1) {
                    ArrayList alist = new ArrayList();
                    serieList.add(series.get(j));
                    valueList.add(alist);

                    // The row of a name is its place among the distinct names of this
                    // definition's values, the order array2D4List gives CV0's rows in.
                    ListSet rowNames = new ListSet();
                    for (int k = 0; k < Math.min(series.size(), value.size()); k++) {
                        rowNames.add(Utils.objectToString(series.get(k)));
                    }
                    int index = rowNames.indexOf(Utils.objectToString(series.get(j)));
                    // A name with no row in CV0, such as a name beyond the number of values (index
                    // -1), leaves its new row empty instead of indexing out of range.
                    for (int n = 0; index >= 0 && index < row0 && n < col0; n++) {
                        alist.add(Utils.objectToString(CV0[index][n]));
                    }
                }
            }
        }
    }

	/**
	 * Lays one definition's values into a grid whose rows are the distinct series names and whose
	 * columns are the distinct category labels, or those labels repeated when extra levels exist.
	 * Each value's place comes from the category and series at the same index. It also clears
	 * categoryList2 and refills it with the column labels, and may change categoryList1 and series
	 * in place.
	 */
	private Object[][] array2D4List(ArrayList categoryList1, ArrayList series, ArrayList value, ArrayList categoryList2, ArrayList moreCateList1, ArrayList moreCateList2, Calculator cal) {
		categoryList2.clear();
		List cate2 =new ArrayList();
		List formular = new ArrayList();
		ListSet ls = new ListSet();
		ListSet ls4serie = new ListSet();
		int count = value.size();
		// Gives each value a category and series at the same index before the loop reads them by
		// i.
		expendDataToMakeTable(categoryList1, series, value, cal);
		for (int i = 0; i < count; i++) {
			// A value past the last category gets an empty label, which becomes a column of its
			// own.
			String str = i < categoryList1.size() ? Utils.objectToString(categoryList1.get(i)) : "";
			formular.add(str);
			ls.add(str);

			// When there are fewer series names than values, the first name is used, or an empty
			// name when there is none.
			String str2 = series.isEmpty() ? "" : Utils.objectToString(series.get(0));
			if(i < series.size()) {
				str2 = Utils.objectToString(series.get(i));
			}
			cate2.add(str2);
			ls4serie.add(str2);
		}
		List row = new ArrayList(ls4serie);
		if(moreCateList1.isEmpty()){
			categoryList2.addAll(ls);
		}else{
			// With extra levels, the distinct labels are repeated once per combination of level
			// values. Labels [A,B] with 3 second-level and 2 third-level values give 2*3*2 = 12
			// columns A,B,A,B,...; with no third level its factor is skipped. No values means ls
			// is empty, the product is 0 and the modulo loop never runs.
			int moreCateSize = ls.size();
			moreCateSize *= moreCateList1.size();
			if(!moreCateList2.isEmpty()){
				moreCateSize *= moreCateList2.size();
			}
			for(int m = 0; m < moreCateSize; m++){
				categoryList2.add(ls.get(m % ls.size()));
			}
		}
		Object[][] value0 = new Object[row.size()][categoryList2.size()];
		if(moreCateList1.isEmpty()){
			// Each value goes to its series row and category column, and a later value for the
			// same pair overwrites an earlier one. Categories [A,B,A,B], series [S1,S1,S2,S2] and
			// values [1,2,3,4] give S1=[1,2] and S2=[3,4].
			for (int i = 0; i < count; i++) {
				int serieIndex = row.indexOf(cate2.get(i));
				int categoryIndex = categoryList2.indexOf(formular.get(i));
				// 如果出现公式和序列名相同的情况，就跳过,免得数组越界
				if (serieIndex < 0 || categoryIndex < 0) {
					continue;
				}
				value0[serieIndex][categoryIndex] = Utils.objectToString(value.get(i));
			}
		}else{
			for(int i = 0; i < count; i++){
				int rowIndex = row.indexOf(cate2.get(i));
				// With extra levels the column is only the value's position modulo the column
				// count, so values fill the columns in order and wrap: with 12 columns, i=12 lands
				// in column 0. The count is never zero here, because at least one value and one
				// second-level entry exist.
				int columnIndex = i % (categoryList2.size());
				if (rowIndex < 0 || columnIndex < 0) {
					continue;
				}
				value0[rowIndex][columnIndex] = Utils.objectToString(value.get(i));
			}
		}
	
		return value0;
	}

    /**
     * Reshapes the category and series lists in place so that, where the case is recognised, each
     * value has a category and a series at the same index.
     */
    private void expendDataToMakeTable(ArrayList categoryList1, ArrayList series, ArrayList value, Calculator cal) {
        // More categories than values: repeated labels are dropped in first-seen order, e.g.
        // [A,A,B] with 2 values becomes [A,B].
        if (categoryList1.size() > value.size()) {
            ListSet ls = new ListSet();
            Object each = null;
            Iterator it = categoryList1.iterator();
            while (it.hasNext()) {
                each = it.next();
                ls.add(each);
            }
            categoryList1.clear();
            categoryList1.addAll(ls);
        }
        if (categoryList1.size() < value.size() &&
                series.size() < value.size()) {
            expend4MoreValue(categoryList1, series, value, cal);
        } else if (categoryList1.size() == value.size() && series.size() == 1){
            String toReplaceName = Utils.objectToString(series.get(0));
            series.clear();
            for (int i = 0, number = categoryList1.size(); i < number; i++){
                series.add(toReplaceName);
            }
        } else if (series.size() == value.size() && categoryList1.size() == 1) {
            String toReplaceName = Utils.objectToString(categoryList1.get(0));
            categoryList1.clear();
            for (int i = 0, number = series.size(); i < number; i++){
                categoryList1.add(toReplaceName);
            }
        }
    }

    /**
     * Rebuilds both lists from copies by repeating each enough times to cover the values. Integer
     * division leaves a remainder uncovered: 5 values and 2 names give 5/2 = 2 copies each, 4
     * entries, and array2D4List then gives the fifth value the first series name and an empty
     * category.
     */
    private void expend4MoreValue(ArrayList categoryList1, ArrayList series, ArrayList value, Calculator cal) {
        ArrayList copyOfCate = (ArrayList) categoryList1.clone();
        ArrayList copyOfSerie = (ArrayList) series.clone();
        categoryList1.clear();
        series.clear();

        // The direction comes from evaluating the category definition with "Dir" appended. When
        // that gives nothing or no number (nothing defines such a name), the direction is 0.
        FArray cateDirArray = calculateChartDataDefinition(getCategoryName() + "Dir", cal);
        int dir = 0;
         if (cateDirArray.length() > 0 && cateDirArray.elementAt(0) != null) {
           dir = Utils.objectToNumber(cateDirArray.elementAt(0), false).intValue();
         }
        // Direction 0 repeats each series name in a block and cycles the categories: series
        // [S1,S2] and categories [A,B] with 4 values give [S1,S1,S2,S2] and [A,B,A,B]. An empty
        // list gets 0 repeats rather than dividing by zero.
        if(dir == 0){
            int seriesTimes = copyOfSerie.isEmpty() ? 0 : value.size()/copyOfSerie.size();
            for (int i = 0, len = copyOfSerie.size(); i < len; i++) {
                String name = Utils.objectToString(copyOfSerie.get(i));
                for (int j = 0; j < seriesTimes; j++) {
                    series.add(name);
                }
            }

            int cateTimes = copyOfCate.isEmpty() ? 0 : value.size()/copyOfCate.size();
            for (int i = 0; i < cateTimes; i++) {
                for (int j = 0, len = copyOfCate.size(); j < len; j++) {
                    categoryList1.add(copyOfCate.get(j));
                }
            }
        } else {
            // Any other direction swaps the roles: categories become [A,A,B,B] and series
            // [S1,S2,S1,S2], so values [1,2,3,4] end up as S1=[1,3] and S2=[2,4].
            int cateTimes = copyOfCate.isEmpty() ? 0 : value.size()/copyOfCate.size();
            for (int i = 0, len = copyOfCate.size(); i < len; i++) {
                String name = Utils.objectToString(copyOfCate.get(i));
                for (int j = 0; j < cateTimes; j++) {
                    categoryList1.add(name);
                }
            }

            int seriesTimes = copyOfSerie.isEmpty() ? 0 : value.size()/copyOfSerie.size();
            for (int i = 0; i < seriesTimes; i++) {
                for (int j = 0, len = copyOfSerie.size(); j < len; j++) {
                    series.add(copyOfSerie.get(j));
                }
            }
        }
    }

	/**
	 * Drops repeated entries in first-seen order; an empty list is returned itself, not a copy.
	 */
	private ArrayList dealNoRepeat(ArrayList valueList) {
		if(!valueList.isEmpty()){
			ListSet ls = new ListSet();
			for (Object o : valueList) {
				ls.add(o);
			}
			return new ArrayList(ls);
		}
		return valueList;
	}

	/**
	 * Fills a NormalData obtained from StableFactory by its mark; when none is registered the
	 * result is null. Third-level categories are set only when second-level ones exist.
	 */
	private NormalData createNormalData(Object[] categoryO, Object[] serieO, Object[][] valueO, ArrayList cates1, ArrayList cates2) {
		NormalData normalData = (NormalData)StableFactory.getMarkedInstanceObjectFromClass("NormalData", NormalData.class);
		if(normalData != null){
			normalData.initsData(categoryO, serieO, valueO);
			if(!cates1.isEmpty()){
				normalData.setSecondCates(cates1.toArray(new Object[cates1.size()]));
				if(!cates2.isEmpty()){
					normalData.setThirdCates(cates2.toArray(new Object[cates2.size()]));
				}
			}
		}
		// With no value rows, or no category labels after filling, the data is reset to one blank
		// category, series and value, so the result always has one cell.
		if(normalData != null && (valueO.length == 0 || normalData.getCategoryLabelCount() == 0)){
			normalData.initsData(new Object[]{""}, new Object[]{""}, new Object[][]{{""}});
		}

		return normalData;
	}

	/*
	 * 从xml中读取该定义
	 */
	@Override
	public void readXML(XMLableReader reader) {
		// The parent reads its own nodes first; the branches below handle this class's children,
		// and any other tag goes to readLegacyNode.
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			
			// A Series node holds SeriesDefinition children, appended in document order.
			if (tagName.equals("Series")) {
				reader.readXMLObject(new XMLReadable(){

					public void readXML(XMLableReader reader) {
						if(reader.isChildNode() && "SeriesDefinition".equals(reader.getTagName())){
							NormalReportDataDefinition.this.add(reader.readXMLObject(new SeriesDefinition()));
						} 
					}});
			} else if(ComparatorUtils.equals("ReportMoreCate", tagName)){
				// A ReportMoreCate node holds one object per extra level, in level order, as
				// writeXML emits them.
				reader.readXMLObject(new XMLReadable() {
					
					@Override
					public void readXML(XMLableReader xmlableReader) {
						if(xmlableReader.isChildNode() && ComparatorUtils.equals("O", xmlableReader.getTagName())){
							NormalReportDataDefinition.this.addMoreCate(GeneralXMLTools.readObject(xmlableReader));
						}
					}
				});
			} else {
				readLegacyNode(reader, tagName);
			}
			
		}
	}
	
	/**
	 * Reads older layouts: a bare SeriesDefinition whose name and value attributes are turned into
	 * formula strings, or a SeriesList of SeriesEntry elements. Other tags are ignored.
	 */
	private void readLegacyNode(XMLableReader reader, String tagName) {
		if (ComparatorUtils.equals(tagName, "SeriesDefinition")) {
			SeriesDefinition sd = new SeriesDefinition();
			String value = null;
			if ( (value = reader.getAttrAsString("name", null)) != null) { //过时
				sd.setSeriesName(ChartUtils.string2FormulaStr(value));
			}
						
			if ( (value = reader.getAttrAsString("value", null)) != null) { //过时
				sd.setValue(ChartUtils.string2FormulaStr(value));
			}
		
			seriesList.add(sd);
		} else if (ComparatorUtils.equals(tagName, "SeriesList")) {
			reader.readXMLObject(new XMLReadable(){
				public void readXML(XMLableReader reader) {
					if(reader.isChildNode() && "SeriesEntry".equals(reader.getTagName())){
						NormalReportDataDefinition.this.add(reader.readXMLObject(new SeriesEntry()));
					}
				}});	
		}
		
	}

	/**
	 * 写入Xml文件
	 * 
	 */	
	@Override
	public void writeXML(XMLPrintWriter writer) {
		// Writes Series, then ReportMoreCate, then the parent's content, all inside one XML_TAG
		// element; an empty list writes no section at all.
		writer.startTAG(XML_TAG);
        	if(!seriesList.isEmpty()){
        	    writer.startTAG("Series");
        	    
        	    // Each entry is cast to SeriesDefinition, so at write time the list must hold only
        	    // SeriesDefinition instances.
        	    for (int i = 0; i < this.size(); i++) {
        	        ((SeriesDefinition)get(i)).writeXML(writer);
        	    }
        	    writer.end();
        	}

			if(!moreCateLabels.isEmpty()){
				writer.startTAG("ReportMoreCate");
				for(int i = 0, size = this.moreCateLabels.size(); i < size; i++){
					GeneralXMLTools.writeObject(writer, this.moreCateLabels.get(i));
		        }
				writer.end();
			}
							
			super.writeXML(writer);
		writer.end();
	}
	
	@Override
	public void modDefinitionFormulaString(MOD_COLUMN_ROW mod) {
		// Hands every formula this class holds to mod after the parent's: each series name and
		// value, then each extra level. Entries are cast to SeriesDefinition, as in writeXML.
		super.modDefinitionFormulaString(mod);
        if(!seriesList.isEmpty()){
		    int seriesSize = this.seriesList.size();
		    for (int i = 0; i < seriesSize; i++) {
		        SeriesDefinition sd = (SeriesDefinition) this.seriesList.get(i);
		        mod.mod_object(sd.getSeriesName());
		        mod.mod_object(sd.getValue());
		    }
        }

		if(!moreCateLabels.isEmpty()){
			int size = this.moreCateLabels.size();
			for(int i = 0; i < size; i++){
				mod.mod_object(moreCateLabels.get(i));
			}
		}
	}

	@Override
	public boolean equals(Object other) {
		// Equal only when both series lists, both extra-level lists and the parent's state match.
		return other instanceof NormalReportDataDefinition
		&& ComparatorUtils.equals(((NormalReportDataDefinition) other).seriesList, seriesList) && ComparatorUtils.equals(((NormalReportDataDefinition) other).moreCateLabels, moreCateLabels)
		&& super.equals(other);
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		NormalReportDataDefinition reportDataDefinition = (NormalReportDataDefinition) super.clone();
		// The lists are copied so that adding to or removing from the clone leaves this object's
		// lists alone; ArrayList.clone is shallow, so the definitions themselves stay shared.
		reportDataDefinition.seriesList = (ArrayList) this.seriesList.clone();
		reportDataDefinition.moreCateLabels = (ArrayList)this.moreCateLabels.clone();

		return reportDataDefinition;
	}

    /**
     * Builds the chart data with cell positions: the category and series-name results are also
     * collected as sorted cell boxes, which decide how each value grid is oriented and which
     * series each row belongs to. dealEachDataDefinition appends rows for each series definition,
     * keeping serieList and valueList the same length.
     */
    public ChartData executeData(SuperExecutor executor, BoxCEProvider boxCE, Calculator cal, Object tableObj) {
        NormalReportDataDefinition reportDataDefinition = this;
        ArrayList valueList = new ArrayList();
        ArrayList serieList = new ArrayList();
        ArrayList categoryList = new ArrayList();
        ArrayList moreCateList1 = new ArrayList();
        ArrayList moreCateList2 = new ArrayList();

        // category
        FArray array = calculateChartDataDefinition(reportDataDefinition.getCategoryName(), cal);
        dealFArrayInList(categoryList, array, cal);
        // The sorted category cells are passed down to every series definition.
        BoxCEProvider[] categoryBoxCE = executor.collectAndSortAsBoxArray(array, false);

        // 多重分类不需要做排序等处理
        FArray array0 = calculateChartDataDefinition(reportDataDefinition.getMoreCateWithIndex(0), cal);
        dealFArrayInList(moreCateList1, array0, cal);
        FArray array1 = calculateChartDataDefinition(reportDataDefinition.getMoreCateWithIndex(1), cal);
        dealFArrayInList(moreCateList2, array1, cal);
        // Repeated extra-level values are dropped in first-seen order, and nothing else is done to
        // them.
        ArrayList cates1 = calculateSecondCateList(moreCateList1);
        ArrayList cates2 = calculateThirdCateList(moreCateList2);

        // value
        int serieSize = reportDataDefinition.size();
        for (int i = 0; i < serieSize; i++) {
            BaseSeriesDefinition eachSeries = (BaseSeriesDefinition) reportDataDefinition.get(i);
            dealEachDataDefinition(eachSeries, serieList, valueList, executor, array1, categoryBoxCE, categoryList, cates1, cates2, cal, boxCE, tableObj);
        }
		// Category labels lose their repeats only when there is no second level; with extra levels
		// they are kept as they are.
		if(cates1.isEmpty()){
			ListSet ls = new ListSet();
			for (int i = 0; i < categoryList.size(); i++) {
				ls.add(categoryList.get(i));
			}
			categoryList = new ArrayList(ls);
		}
        Object[][] value2D = BaseUtils.list2Array2D(valueList);
        NormalData normalData = calculateNormalData(value2D, cates2, serieList, categoryList, cates1);

        // Same blank reset as createNormalData: no value rows or no category labels leave one
        // blank cell.
        if(normalData != null && (value2D.length == 0 || normalData.getCategoryLabelCount() == 0)){
            normalData.initsData(new Object[]{""}, new Object[]{""}, new Object[][]{{""}});
        }
        
        return normalData;
    }
    
    /**
     * Converts the collected lists into NormalData as createNormalData does, but without the blank
     * reset, which executeData applies itself.
     */
    private NormalData calculateNormalData(Object[][] value2D, ArrayList cates2, ArrayList serieList, ArrayList categoryList, ArrayList cates1) {
        // 判断一个序列应该填充成多少歌目录
        int toCategoryLen = value2D.length;
        // serieList grows alongside valueList, so the array has one name per value row; null
        // entries mark rows without a name.
        Object[] serieO = serieList.toArray(new Object[toCategoryLen]);
        // 将categoryList转化为Object[]
        Object[] categoryO;
        // Labels beyond the first row's width are dropped, e.g. 4 labels with rows of width 3 keep
        // 3; with fewer labels, the rest of the sized array stays null.
        if (value2D.length > 0) {
            while (categoryList.size() > value2D[0].length) {
                categoryList.remove(categoryList.size() - 1);
            }
            // 将categoryList转化为Object[]
            categoryO = categoryList.toArray(new Object[value2D[0].length]);
        } else {
            categoryList.clear();
            categoryO = new Object[0];
        }
        NormalData normalData = (NormalData)StableFactory.getMarkedInstanceObjectFromClass("NormalData", NormalData.class);
        if(normalData != null){
           normalData.initsData(categoryO, serieO, value2D);
            if(!cates1.isEmpty()){
                normalData.setSecondCates(cates1.toArray(new Object[cates1.size()]));
                if(!cates2.isEmpty()){
                    normalData.setThirdCates(cates2.toArray(new Object[cates2.size()]));
                }
            }
        }
        return normalData;
    }

    private void dealEachDataDefinition(BaseSeriesDefinition eachSeries, ArrayList serieList,
                                        ArrayList valueList, SuperExecutor executor,
                                        FArray array, BoxCEProvider[] categoryBoxCE, ArrayList categoryList,
                                        ArrayList cates1, ArrayList cates2,
                                        Calculator cal, BoxCEProvider boxCE, Object tableObj) {
        // The attribute stored under tableObj is a stack of boxes. boxCE is pushed only while the
        // series-name formula is evaluated and popped right after, so the value formula below is
        // evaluated without it.
        LinkedList boxCEStack = (LinkedList) cal.getAttribute(tableObj);
        boxCEStack.add(boxCE);

        FArray seriesArray = calculateChartDataDefinition(eachSeries.getSeriesName(), cal);
        boxCEStack.removeLast();
        // ls collects the distinct series names as strings in first-seen order, skipping Primitive
        // results.
        ListSet ls = new ListSet();
        BoxCEProvider[] seriesBoxCE = executor.collectAndSortAsBoxArray(seriesArray, true);
        boolean seriesAllBoxCE = executor.checkAllBoxCE(seriesArray);
        // When every element is a cell box, names come from the sorted boxes; otherwise each
        // element is read in place, expanding box arrays.
        if (seriesAllBoxCE) {
            for (int i = 0, arrayLen = seriesBoxCE.length; i < arrayLen; i++) {
                if (!(seriesBoxCE[i].getValue() instanceof Primitive)) {
                    ls.add(Utils.objectToString(executor.dealChartValueFormula(seriesBoxCE[i].getValue())));
                }
            }
        } else {
            FArray value0 = seriesArray;
            for (int i = 0, arrayLen = value0.length(); i < arrayLen; i++) {
                //合并单元格以后的boxCEProvider
                if (value0.elementAt(i) instanceof BoxCEProvider[]) {
                    BoxCEProvider[] boxCE0 = ((BoxCEProvider[]) value0.elementAt(i));
                    for(BoxCEProvider eachBox : boxCE0){
                        ls.add(Utils.objectToString(executor.dealChartValueFormula(eachBox.getValue())));
                    }
                } else {
                    if ( !(value0.elementAt(i) instanceof Primitive)) {
                        ls.add(Utils.objectToString(executor.dealChartValueFormula(value0.elementAt(i))));
                    }
                }
            }
        }

        FArray valueArray = calculateChartDataDefinition(eachSeries.getValue(), cal);

       dealSeriesValue(ls, seriesAllBoxCE, executor, valueArray, seriesBoxCE, categoryBoxCE, categoryList, cates1, cates2, serieList, valueList);

    }

    /**
     * Values that are all cell boxes go to dealAllBoxCE. Otherwise every value of this definition
     * goes into one row under the first series name, and nothing is added when there is no name.
     */
    private void dealSeriesValue(ListSet ls, boolean seriesAllBoxCE, SuperExecutor executor,
                                 FArray valueArray, BoxCEProvider[] seriesBoxCE, BoxCEProvider[] categoryBoxCE,
                                 ArrayList categoryList, ArrayList cates1, ArrayList cates2, ArrayList serieList, ArrayList valueList) {
        boolean valueAllBoxCE = executor.checkAllBoxCE(valueArray);
        if (valueAllBoxCE) {
            //seriesBoxCE 处理后的 system 的系列名
            //serieList 类集合形式的 系列
            //valueList 存储value 的2D集合
            dealAllBoxCE(seriesAllBoxCE, ls, serieList, valueList, executor, valueArray, seriesBoxCE, categoryBoxCE, categoryList, cates1, cates2);
        } else {
            FArray value0 = valueArray;
            if (ls.size() > 0) {
                List valueSubList = null;
                // Reuses the row of a name already in serieList, so a repeated name's values are
                // appended after the earlier ones.
                int index = serieList.indexOf(ls.get(0));
                if (index != -1) {
                    valueSubList = (ArrayList) valueList.get(index);
                } else {
                    valueSubList = new ArrayList();  //valueSubList 同 serie 一一对应
                    serieList.add(ls.get(0));
                    valueList.add(valueSubList);
                }
                for (int i = 0, arrayLen = value0.length(); i < arrayLen; i++) {
                    if (value0.elementAt(i) instanceof BoxCEProvider[]) {
                        BoxCEProvider[] boxCE0 = ((BoxCEProvider[]) value0.elementAt(i));
                        for (BoxCEProvider cce : boxCE0) {
                            valueSubList.add(executor.dealChartValueFormula(cce.getValue()));
                        }
                    } else {
                        if (!(value0.elementAt(i) instanceof Primitive)) {
                            valueSubList.add(executor.dealChartValueFormula(value0.elementAt(i)));
                        }
                    }
                }
            }
        }
    }

    /**
     * dealSeriesValue passes the series-name cells before the category cells, so here
     * categoryBoxCE holds the series-name cells and seriesBoxCE the category cells, and both are
     * passed on that way. Rows are matched to names from ls or from those cells and appended to
     * serieList and valueList.
     */
    private void dealAllBoxCE(boolean ifAllBoxCE, ListSet ls, ArrayList serieList, ArrayList valueList, SuperExecutor executor, FArray value, BoxCEProvider[] categoryBoxCE, BoxCEProvider[] seriesBoxCE, ArrayList categoryList, ArrayList cates1, ArrayList cates2) {

        Object[][] value2D = executor.boxCE2Array2D(value);
        // When the series names also came from cells, their positions relative to the categories
        // and values reshape the grid.
        if (ifAllBoxCE) {
            value2D = dealSeriesNameBox(executor, value, categoryBoxCE, value2D, seriesBoxCE, categoryList, cates1, cates2);
        } else {
            int valuerow = value2D.length;

            // With at most one name and values in a single column, the column becomes a single
            // row: a 3x1 grid turns into one row of 3, so the one series holds them all.
            if (ls.size() <= 1 && valuerow >= 1 && value2D[0].length == 1) {
                //规则采取行上永远为1
                Object[][] temp = new Object[1][valuerow];
                for (int i = 0; i < valuerow; i++) {
                    temp[0][i] = value2D[i][0];
                }
                value2D = temp;
            }
        }
        // At most one category and names from cells: row names are taken from the series-name
        // cells in dealWithSingleCategory.
        if (categoryList.size() <= 1 && ifAllBoxCE) {
            dealWithSingleCategory(serieList, categoryBoxCE, value2D, executor, valueList);
        } else {
            ArrayList arraylist;
            int valuerow = value2D.length;
            int valuecolumn = valuerow == 0 ? 0 : value2D[0].length;
            // Row i takes the i-th name; a name already present gets the row appended to its
            // existing values, and rows beyond the names get a null name and a row of their own.
            for (int i = 0; i < valuerow; i++) {
                if (i < ls.size()) {
                    int index = serieList.indexOf(ls.get(i));
                    if (index != -1) {
                        arraylist = (ArrayList) valueList.get(index);
                    } else {
                        arraylist = new ArrayList();
                        serieList.add(ls.get(i));
                        valueList.add(arraylist);
                    }
                } else {
                    arraylist = new ArrayList();
                    serieList.add(null);
                    valueList.add(arraylist);
                }

                for (int n = 0; n < valuecolumn; n++) {
                    // 公式形式的单元格需要计算值
                    arraylist.add(executor.dealChartValueFormula(value2D[i][n]));
                }
            }
        }
    }

    /*
     * 按传入单元格的值依次确定每行数据所属的系列，空值或不够时系列名为null
     */
    private void dealWithSingleCategory(ArrayList serieList, BoxCEProvider[] categoryBoxCE, Object[][] value2D, SuperExecutor executor, ArrayList valueList) {
        // categoryBoxCE here holds the series-name cells dealAllBoxCE was given; aList keeps their
        // non-Primitive values as strings.
        ArrayList aList = new ArrayList();
        int categoryRow = categoryBoxCE.length;
        for (int i = 0; i < categoryRow; i++) {
            if (!(categoryBoxCE[i].getValue() instanceof Primitive)) {
                     aList.add(Utils.objectToString(executor.dealChartValueFormula(categoryBoxCE[i].getValue())));
            }
        }
        ArrayList arraylist;
        int valuerow = value2D.length;
        int valuecolumn = valuerow == 0 ? 0 : value2D[0].length;
        // step skips names used by rows added earlier: with 2 rows already in serieList and names
        // [X,Y,Z,W], value rows 0 and 1 take Z and W.
        int step = serieList.size();
        for (int i = 0; i < valuerow; i++) {
            if(i + step < aList.size()){
                String serie = (String)aList.get(i + step);
                // Blank names are never merged; each gets a null-named row, like rows beyond the
                // end of aList.
                if (StringUtils.isBlank(serie)) {
                    arraylist = new ArrayList();
                    serieList.add(null);
                    valueList.add(arraylist);
                } else {
                    int index = serieList.indexOf(serie);
                    if (index != -1) {
                        arraylist = (ArrayList) valueList.get(index);
                    } else {
                        arraylist = new ArrayList();
                        serieList.add(serie);
                        valueList.add(arraylist);
                    }
                }
            } else{
                arraylist = new ArrayList();
                serieList.add(null);
                valueList.add(arraylist);
            }
           
            for (int n = 0; n < valuecolumn; n++) {
                // 公式形式的单元格需要计算值
                arraylist.add(executor.dealChartValueFormula(value2D[i][n]));
            }
        }
    }

    /*
     * 根据系列名、目录、值单元格是否在同一行或同一列，决定值二维数组的取法
     */
    private Object[][] dealSeriesNameBox(SuperExecutor executor, FArray value, BoxCEProvider[] categoryBoxCE, Object[][] value2D, BoxCEProvider[] seriesBoxCE, ArrayList categoryList, ArrayList cates1, ArrayList cates2) {
        // Reached only from dealAllBoxCE, so categoryBoxCE holds the series-name cells and
        // seriesBoxCE the category cells.
        BoxCEProvider[] valueBoxCE = executor.collectAndSortAsBoxArray(value, true);
        BoxCEProvider[] categoryBoxCEBoxes = categoryBoxCE;
        // The one-row test requires a single value row, and that the first cells of both groups
        // start in the same column as the first value cell.
        boolean ifSerieAndCategoryBelongToOneRow = (value2D.length == 1 && seriesBoxCE.length > 0);
        if (ifSerieAndCategoryBelongToOneRow && categoryBoxCEBoxes.length > 0) {
            ifSerieAndCategoryBelongToOneRow = ifSerieAndCategoryBelongToOneRow
                    && (seriesBoxCE[0].getColumn() == categoryBoxCEBoxes[0].getColumn());
            ifSerieAndCategoryBelongToOneRow = ifSerieAndCategoryBelongToOneRow
                    && (categoryBoxCEBoxes[0].getColumn() == valueBoxCE[0].getColumn());
        }

        // The last cells of both groups must end at the same place, column plus column span: a
        // last cell at column 2 spanning 3 ends at 5.
        boolean ifSerieAndLastOfCategoryBelongToOneRow = (seriesBoxCE.length > 0) ?
                (seriesBoxCE[seriesBoxCE.length - 1].getColumn() + seriesBoxCE[seriesBoxCE.length - 1].getColumnSpan()
                        == categoryBoxCEBoxes[categoryBoxCEBoxes.length - 1].getColumn()
                        + categoryBoxCEBoxes[categoryBoxCEBoxes.length - 1].getColumnSpan())
                : false;
        ifSerieAndLastOfCategoryBelongToOneRow = ifSerieAndCategoryBelongToOneRow && ifSerieAndLastOfCategoryBelongToOneRow;

        boolean ifCategoryAndLastOfValueBelongToOneRow =
                (categoryBoxCEBoxes[categoryBoxCEBoxes.length - 1].getColumn()
                        + categoryBoxCEBoxes[categoryBoxCEBoxes.length - 1].getColumnSpan()
                        == valueBoxCE[valueBoxCE.length - 1].getColumn()
                        + valueBoxCE[valueBoxCE.length - 1].getColumnSpan());
        boolean ifSerieAndLastOfValueBelongToOneRow = ifSerieAndLastOfCategoryBelongToOneRow && ifCategoryAndLastOfValueBelongToOneRow;

        // The one-column test repeats the checks with rows and row spans, for a grid of one
        // column.
        boolean ifSerieAndCategoryBelongToOneCol = (value2D.length > 0 && value2D[0].length == 1 && seriesBoxCE.length > 0);
        if (ifSerieAndCategoryBelongToOneCol && categoryBoxCEBoxes.length > 0) {
            ifSerieAndCategoryBelongToOneCol = ifSerieAndCategoryBelongToOneCol
                    && (seriesBoxCE[0].getRow() == categoryBoxCEBoxes[0].getRow());
            ifSerieAndCategoryBelongToOneCol = ifSerieAndCategoryBelongToOneCol
                    && (categoryBoxCEBoxes[0].getRow() == valueBoxCE[0].getRow());
        }

        boolean ifSerieAndLastOfCategoryBelongToOneCol = seriesBoxCE.length == 0 ? false :
                (seriesBoxCE[seriesBoxCE.length - 1].getRow() + seriesBoxCE[seriesBoxCE.length - 1].getRowSpan()
                        == categoryBoxCEBoxes[categoryBoxCEBoxes.length - 1].getRow()
                        + categoryBoxCEBoxes[categoryBoxCEBoxes.length - 1].getRowSpan());

        ifSerieAndLastOfCategoryBelongToOneCol = ifSerieAndCategoryBelongToOneCol && ifSerieAndLastOfCategoryBelongToOneCol;

        boolean ifCategoryAndLastOfValueBelongToOneCol =
                (categoryBoxCEBoxes[categoryBoxCEBoxes.length - 1].getRow() + categoryBoxCEBoxes[categoryBoxCEBoxes.length - 1].getRowSpan()
                        == valueBoxCE[valueBoxCE.length - 1].getRow() + valueBoxCE[valueBoxCE.length - 1].getRowSpan());
        boolean ifSerieAndLastOfValueBelongToOneCol = ifSerieAndLastOfCategoryBelongToOneCol && ifCategoryAndLastOfValueBelongToOneCol;

        //和值在同一行
        if (value2D.length == 1 || (value2D.length > 0 && value2D[0].length == 1)) {
            // 系列名 目录 值 在同一行
            if (ifSerieAndCategoryBelongToOneRow && ifSerieAndLastOfValueBelongToOneRow) {
                // Groups lined up over the same columns, or the same rows, go through
                // boxCE2Array2D4List, which also receives the category and extra-level lists.
                value2D = executor.boxCE2Array2D4List(seriesBoxCE, categoryBoxCEBoxes, valueBoxCE, categoryList, cates1, cates2);
            } else if (ifSerieAndCategoryBelongToOneCol && ifSerieAndLastOfValueBelongToOneCol) {
                value2D = executor.boxCE2Array2D4List(seriesBoxCE, categoryBoxCEBoxes, valueBoxCE, categoryList, cates1, cates2);
            } else {
                // Any other single-row or single-column grid is rebuilt from the three box arrays
                // alone.
                value2D = executor.boxCE2Array2D(seriesBoxCE, categoryBoxCEBoxes, valueBoxCE);
            }
        }
        //系列和类别名不在同一行或者列
        else {
            // A grid with several rows and columns goes to calculateValue2D only when seriesBoxCE
            // has cells; otherwise it keeps the shape boxCE2Array2D gave it.
            if (seriesBoxCE != null && seriesBoxCE.length > 0) {
                value2D = calculateValue2D(seriesBoxCE, valueBoxCE, categoryBoxCEBoxes, value2D);
            }
        }

        return value2D;
    }

    /*
     * 计算value的值
     */
    private Object[][] calculateValue2D(BoxCEProvider[] seriesBoxCE, BoxCEProvider[] valueBoxCE, BoxCEProvider[] categoryBoxCE, Object[][] value2D) {
        //找到第一个直接左边的boxce，此为计算值的第一个值
        boolean tranFlag = false;
        // Called with dealSeriesNameBox's seriesBoxCE first, so here seriesBoxCE holds the
        // category cells and categoryBoxCE the series-name cells. The grid is transposed when any
        // of the tests below holds.
        boolean tranAccord = false;
        // First test: seriesBoxCE's first cell is the first value cell's left neighbour, or
        // categoryBoxCE's first cell its upper neighbour; it counts only when all three groups are
        // non-empty.
        boolean ifTemplateOneRow = ComparatorUtils.equals(seriesBoxCE[0], valueBoxCE[0].getLeftPE())
                || ComparatorUtils.equals(categoryBoxCE[0], valueBoxCE[0].getUpPE());
        ifTemplateOneRow = tranAccord = seriesBoxCE.length > 0 && categoryBoxCE.length > 0
                && valueBoxCE.length > 0
                && ifTemplateOneRow;

        boolean ifTemplateMultiRow = seriesBoxCE.length > 0 && valueBoxCE.length > 0;

        // 模板左右
        boolean ifTemplateLeftRight = seriesBoxCE[0].getColumn() == (valueBoxCE[0].getColumn() - 1)
                && seriesBoxCE[0].getRow() == valueBoxCE[0].getRow();
        // 模板上下
        boolean ifTemplateUpDown = categoryBoxCE.length > 0
                && valueBoxCE.length > 0;
        // Next two tests: seriesBoxCE's first cell sits directly left in the same row, or
        // categoryBoxCE's first cell directly above in the same column.
        boolean ifTemplateUpDown_OneColumn = categoryBoxCE[0].getRow() == (valueBoxCE[0].getRow() - 1)
                && categoryBoxCE[0].getColumn() == valueBoxCE[0].getColumn();

        ifTemplateMultiRow = ifTemplateMultiRow && ifTemplateLeftRight;

        ifTemplateUpDown = ifTemplateUpDown && ifTemplateUpDown_OneColumn;

        tranFlag = tranAccord || ifTemplateMultiRow || ifTemplateUpDown;
        // 模板多系列名
        boolean ifTem1 = value2D.length > 0 && seriesBoxCE.length != categoryBoxCE.length;
        //模板 系列名和目录对调(例如多系列系列名在一行，目录在一列)
        boolean ifTem2 = seriesBoxCE.length == value2D.length
                && categoryBoxCE.length == value2D[0].length;
        //系列名目录是对调的
        boolean tranAccord2 = ifTem1 && ifTem2;

        // Last test: the group sizes differ and match the grid, seriesBoxCE's count as rows and
        // categoryBoxCE's as columns, e.g. 3 and 2 cells with a 3x2 grid.
        tranFlag = tranFlag || tranAccord2;

        if (tranFlag) {
            // 二维数组转置
            int row = value2D.length;
            int col = row == 0 ? 0 : value2D[0].length;
            // Transpose: newvalue[l][m] = value2D[m][l], so [[1,2,3],[4,5,6]] becomes
            // [[1,4],[2,5],[3,6]].
            Object[][] newvalue = new Object[col][row];
            for (int m = 0; m < row; m++) {
                for (int l = 0; l < col; l++) {
                    newvalue[l][m] = value2D[m][l];
                }
            }
            value2D = newvalue;
        }
        return value2D;
    }

    /**
     * Same as dealNoRepeat: drops repeats in first-seen order and returns an empty list itself.
     */
    private ArrayList calculateSecondCateList(ArrayList valueList){
        if (!valueList.isEmpty()) {
            ListSet ls = new ListSet();
            for (Object o : valueList) {
                ls.add(o);
            }
            return new ArrayList(ls);
        }
        return valueList;
    }

    /**
     * Identical to calculateSecondCateList, used for the third level.
     */
    private ArrayList calculateThirdCateList(ArrayList valueList){
        if (!valueList.isEmpty()) {
            ListSet ls = new ListSet();
            for (Object o : valueList) {
                ls.add(o);
            }
            return new ArrayList(ls);
        }
        return valueList;
    }
}
