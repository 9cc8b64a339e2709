/*
 * Maps formula name objects to resolved cell data through se. getVariable tests the name's type in
 * a fixed order: range, dataset function call, address, single position, dataset column when
 * SOURCE_RELATION is supported, sheet interval, then block interval. It returns the first non-null
 * result. Otherwise, string names of the form $ plus letters and digits are passed to
 * resolveCRValue. getRelateCellElements resolves one position by default location and unwraps a
 * single box.
 */
package com.fr.report.core.cal;

import com.fr.data.SimpleDSColumn;
import com.fr.general.VT4FR;
import com.fr.parser.BlockIntervalLiteral;
import com.fr.parser.DatasetFunctionCall;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.report.core.sheet.SequenceExecutor;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CRAddress;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;

public class LNS extends AbstractNameSpace {

	private SE se;

	public LNS(SE se) {
		this.se = se;
	}

	public Object getRelateCellElements(final ColumnRow currCR, CalculatorProvider data) {
		Object ret = null;
		final BoxCE[] boxCEOfCR = se.resolveColumnRowByDefaultLocation(currCR);
		if (ArrayUtils.isEmpty(boxCEOfCR)) {
			return null;
		} else {
			// Callers get null when nothing resolves, a lone BoxCE for one result, and the array
			// otherwise, so they must handle both shapes.
			if (boxCEOfCR.length == 1) {
				return boxCEOfCR[0];
			}
			return boxCEOfCR;
		}
	}

	public Object getVariable(Object name, CalculatorProvider data) {
		Object ret = null;
		if (name instanceof ColumnRowRange) {
			ret = se.resolveColumnRowRange((ColumnRowRange) name);
		} else if (name instanceof DatasetFunctionCall) {
			ret = se.new SEDataSetFunction().resolveDatasetFunction((DatasetFunctionCall) name);
		} else if (name instanceof CRAddress) {
			ret = se.resolveCRAddress((CRAddress) name);
		} else if (name instanceof ColumnRow) {
			ret = se.resolveColumnRowByDefaultLocation((ColumnRow) name);
		} else if (VT4FR.SOURCE_RELATION.support() && name instanceof SimpleDSColumn) {
			ret = se.resolveAnDSColumn(((SimpleDSColumn) name).getDsName(), ((SimpleDSColumn) name).getColumn());
		} else if (name instanceof SheetIntervalLiteral) {
			Atom atom = ((SheetIntervalLiteral)name).getSheetAtom();
			String intName = ((SheetIntervalLiteral)name).getSheetName();

			ret = se.resolveIntervalLiteral(se.getSheetSequenceExecutor(), atom, intName);
		} else if (name instanceof BlockIntervalLiteral) {
			Atom atom = ((BlockIntervalLiteral)name).getBlockAtom();
			String intName = ((BlockIntervalLiteral)name).getBlockName();
			// Block intervals use the block sequence executor when present and fall back to the
			// form EC sequence executor.
			SequenceExecutor se2 = se.getBlockSequenceExecutor() != null ? se.getBlockSequenceExecutor() : se.getFormECSequenceExecutor();

			ret = se.resolveIntervalLiteral(se2, atom, intName);
		}

		// A null result from a matched branch still falls through to resolveName, which only helps
		// for string names.
		if (ret != null) {
			return ret;
		}
		return resolveName(name instanceof String ? (String) name : null, data);
	}

	private Object resolveName(String name, CalculatorProvider data) {
		if (name == null) {
			return null;
		}
		// 过滤，防止$1 $2 $3这种的语义不明的形式出现
		if (name.matches("\\$[\\w&&\\D]+\\d+")) {
			// For example, $B3 is resolved as B3 with the provider's data. A null value from
			// resolveCRValue makes the method return null.
			ColumnRow currCR = ColumnRow.valueOf(name.substring(1));
			Object ret = se.resolveCRValue(currCR, data);
			if (ret != null) {
				return ret;
			}
		}

		return null;
	}

}
