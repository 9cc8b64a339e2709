/*
 * Turns a column-row range written in a formula into a comma-separated list of the positions of
 * the boxes it resolves to. ex handles the current sheet and exSIL handles another sheet found by
 * name. Both collect distinct BoxCE objects through exBoxes or exBoxs4OtherSheet and format them
 * with createString; for another sheet, each position is prefixed with the quoted sheet name. When
 * createRelation is set, checkRelation records that the formula's current cell depends on those
 * boxes, and records on each target position that the current cell links to it. For a single empty
 * cell inside the genealogy grid, ex first creates a blank cell so the reference has something to
 * resolve to.
 */
package com.fr.report.core.cal;

import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.ExTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExToolExecutor implements ExTool {
	
	/**
	 * Off by default. When true, ex and exSIL also record dependence and link relations through
	 * checkRelation.
	 */
	private boolean createRelation = false;

    private SE se;

    public ExToolExecutor(SE se) {
        this.se = se;
    }

	/**
	 * 扩展
	 * @param provider 变量空间
	 * @param crRange 单元格区域
	 * @return 扩展结果
	 */
	public String ex(CalculatorProvider provider, ColumnRowRange crRange) {
		ColumnRow needNailCR = null;
		// Only a single pure reference with no 'to' end can get a placeholder cell. Ranges go
		// straight to exBoxes.
		if (crRange != null && crRange.getTo() == null && crRange.getFrom() != null && crRange.getFrom().isPureColumnRow()) {
			ColumnRow cr = ColumnRow.valueOf(crRange.getFrom().toString());
			// The bounds check uses the genealogy's row count and the width of its first row. An
			// empty cell outside that grid gets no placeholder and is resolved as it stands.
			if (se.getElementCase().getCellElement(cr.column, cr.row) == null && se.getGenealogy().length > cr.row && se.getGenealogy()[0].length > cr.column) {
				needNailCR = cr;
				//新建一个空的cellElement放到cellCase中
				TemplateCellElement newCellElement = new DefaultTemplateCellElement(cr.column, cr.row);
				newCellElement.setCellExpandAttr(new CellExpandAttr());
				se.getElementCase().addCellElement(newCellElement, false);
				// The placeholder is registered at the same row and column in the genealogy grid
				// and, with one freshly created BE, in the BEB grid, before exBoxes resolves the
				// range.
				se.getGenealogy()[cr.row][cr.column] = new FamilyMember(newCellElement, null, null);
				BE be = se.getBoxFactory().createBE(null, null);
				se.getBe_beb_2D()[cr.row][cr.column] = new BEB(new BE[]{be}, newCellElement);
			}
		}
		List ceList = exBoxes(crRange);
		// Nailing happens only when resolution gave exactly one box. That box is moved to the
		// placeholder's position with a 1x1 span. With zero or several boxes, the placeholder is
		// left without a nailed box.
		if (needNailCR != null && ceList.size() == 1) {
			BoxCE needNailed = (BoxCE)ceList.get(0);
			needNailed.setColumn(needNailCR.column);
			needNailed.setRow(needNailCR.row);
			needNailed.setColumnSpan(1);
			needNailed.setRowSpan(1);
			//把这个box钉到新建的单元格位置上
			se.getBoxCase().__nail(needNailed, needNailCR.row, needNailCR.column);
		}
		// Relations are recorded before the empty check, so an empty result still creates a
		// FormulaRelation for the current cell.
		if(createRelation){
			checkRelation(provider ,ceList ,-1);
		}
		// With no boxes, the range's own text is returned instead of an empty string.
		if(ceList.isEmpty()){
			return crRange.toString();
		}
		String result = createString(null , ceList);
		return result;
	}


	public void setCreateRelation(boolean createRelation) {
		this.createRelation = createRelation;
	}

	/**
	 * Null entries and repeats from se's resolution are dropped, and first-seen order is kept.
	 */
	public List exBoxes(ColumnRowRange crRange){
		BoxCE[] boxes = se.resolveColumnRowRange(crRange);
		List availableCellElements = new ArrayList();
		for (int i = 0, len = boxes.length; i < len; i++) {
			if (boxes[i] != null && !availableCellElements.contains(boxes[i])) {
				availableCellElements.add(boxes[i]);
			}
		}
		return availableCellElements;
	}


	/**
	 * 匹配其他sheet的
	 * @param provider 变量空间
	 * @param sheetName 其他sheet名称
	 * @param crRange 单元格区域
	 * @return 扩展结果
	 */
	public String exSIL(CalculatorProvider provider, String sheetName, ColumnRowRange crRange) {
        // Returns null for a blank sheet name, when there is no sheet sequence executor, or when
        // the name maps to an index below 0.
        if (StringUtils.isNotBlank(sheetName) && se.getSheetSequenceExecutor() != null) {
			int idx = se.getSheetSequenceExecutor().getTargetIndexByTargetName(sheetName);
            if (idx > -1) {
                List list = exBoxs4OtherSheet(idx, crRange);
                if (createRelation) {
                    checkRelation(provider, list, idx);
                }
        		// The quoted name is written before every position, not once. For example, two
        		// boxes give 'Data'!X,'Data'!Y, where X and Y are their ColumnRow strings.
        		return createString(new StringBuilder("'").append(sheetName).append("'!").toString() , list);
            }
        }
        return null;
    }
	
	/**
	 * list entries must be BoxCE objects. An empty list yields an empty string, and a null border
	 * writes bare positions.
	 */
	private String createString(String border , List list){
		StringBuffer sb = new StringBuffer();
		int elelen = list.size();
		for (int i = 0; i < elelen; i++) {
			BoxCE boxCe = (BoxCE)list.get(i);
			if(border != null){
				sb.append(border);
			}
			sb.append(ColumnRow.valueOf(boxCe.getColumn(), boxCe.getRow()));  
			if (i != elelen - 1) {
				sb.append(',');
			}
		}
		return sb.toString();
	}

    private List exBoxs4OtherSheet(int idx, ColumnRowRange crRange) {
        List ceList = null;
        // Prefers the other sheet's own ExTool so that its resolution applies. Only when that
        // sheet has none is its BEB grid scanned directly.
        ExTool ex = ((SE)se.getSheetSequenceExecutor().getExecutor(idx)).getEx_tool();
        if (ex != null) {
        	ceList = ex.exBoxes(crRange);
        } else {
        	ceList = new ArrayList();
        	BEB[][] childBeb_2d = ((SE)se.getSheetSequenceExecutor().getExecutor(idx)).getBe_beb_2D();
        	if (childBeb_2d == null) {
        		return ceList;
        	}
        	int[] cr = ExecutedReportNameSpaceUtils.dealWithColumnRowRange(crRange);
            // Integer.MAX_VALUE in slot 0 marks a range with no start cell, which yields an empty
            // list.
            if (cr[0] != Integer.MAX_VALUE) {
                // cr holds left column, top row, width and height, so the ends are exclusive. For
                // example, start column 1, start row 1, width 2 and height 3 give endCol 3 and
                // endRow 4, which visits columns 1–2 and rows 1–3. The loops also stop at the
                // grid's own size.
                int startRow = cr[1], endRow = startRow + cr[3];
                int startCol = cr[0], endCol = startCol + cr[2];
                for (int i = startRow, len = childBeb_2d.length; i < len && i < endRow; i++) {
                    for (int j = startCol, len2 = childBeb_2d[i].length; j < len2 && j < endCol; j++) {
                        BEB beb = childBeb_2d[i][j];
                        if (beb != null) {
                            BE[] bes = beb.get_be_array();
                            if (bes != null) {
                                // Every non-null box of every BE in each cell is added. Unlike
                                // exBoxes, repeats are not removed.
                                for (BE be : bes) {
                                    BoxCE[] boxCes = be.ce_array;
                                    if (boxCes != null) {
                                        for (int k = 0, tlen = boxCes.length; k < tlen; k++) {
                                            if (boxCes[k] != null) {
                                                ceList.add(boxCes[k]);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
       
        return ceList;
    }
    
    /**
     * The current cell is read from the provider's ColumnRow attribute; without it, nothing is
     * recorded. The current cell's relation gets a depend entry for each box, tagged with the
     * target sheet index. Each box's position in the target sheet's map gets a link entry pointing
     * back to the current cell's box, tagged with the current sheet index.
     */
    private void checkRelation(CalculatorProvider provider, List list, int targetSheet) {
        ColumnRow currentCR = (ColumnRow) provider.getAttribute(ColumnRow.class);
        if(currentCR != null){
        FormulaRelation fr = (FormulaRelation) se.getWrite_relation_map().get(currentCR);
            if (fr == null) {
                fr = new FormulaRelation();
                se.getWrite_relation_map().put(currentCR, fr);
            }
            // Without a sheet sequence executor, the current sheet counts as index 0.
            int currentIndex = se.getSheetSequenceExecutor() == null ? 0 : se.getSheetSequenceExecutor().getCurrentExecutorIndex(se);
            Map relation_map;
            // -1 means the boxes lie on this sheet, so this sheet's own map is used and the
            // current index replaces -1.
            if (targetSheet == -1) {
            	relation_map =  se.getWrite_relation_map();
                targetSheet = currentIndex;
            } else {
            	relation_map = ((SE)(se.getSheetSequenceExecutor().getExecutor(targetSheet))).getWrite_relation_map();
            }
            fr.addDependRelation(list, targetSheet);
            // If no box is found here, addLinkRelation ignores the null. The map entries below are
            // then still created but stay empty.
            BoxCE currentBE = se.getBoxCase().getBox(currentCR.getRow(), currentCR.getColumn());
            for (int i = 0, len = list.size(); i < len; i++) {
                CellElement currentCE = (CellElement) list.get(i);
                ColumnRow cr = ColumnRow.valueOf(currentCE.getColumn(), currentCE.getRow());
                fr = (FormulaRelation) relation_map.get(cr);
                if (fr == null) {
                    fr = new FormulaRelation();
                    relation_map.put(cr, fr);
                }
                fr.addLinkRelation(currentBE, currentIndex);
            }
        }
    }

}
