/*
 * Resolves formula names written as a dollar sign, letters and digits to the value of the cells se
 * resolves at that position, using the default location map given at construction. Other names
 * give null.
 */
package com.fr.report.core.cal;

import com.fr.report.cell.CellElementValueConverter;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.Map;

public class HiConNameSpace extends AbstractNameSpace {
	private Map default_columnrow_location_map;
    private SE se;

	public HiConNameSpace(Map default_columnrow_location_map, SE se) {
		this.default_columnrow_location_map = default_columnrow_location_map;
        this.se = se;
	}

	public Object getVariable(Object name, CalculatorProvider data) {
		// At least one non-digit word character must precede the digits, so $A1 and $AB12 match
		// but $12 does not.
		if (name instanceof String && ((String) name).matches("\\$[\\w&&\\D]+\\d+")) {
			ColumnRow cr = ColumnRow.valueOf(((String) name).substring(1));
			return CellElementValueConverter.cv_of_ce_array(se.resolveColumnRow(cr, default_columnrow_location_map), false);
		}
		return null;
	}
}
