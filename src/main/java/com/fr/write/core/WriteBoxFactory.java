/*
 * Plugs write-side types into BoxFactory's creation hooks, so a calculation using this factory
 * builds BE_WRITE, BCE_WRITE and BCE_Extend_WRITE objects instead of the base ones.
 */
package com.fr.write.core;

import com.fr.report.core.cal.BE;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.core.cal.BoxCE_Extend;
import com.fr.report.core.cal.BoxFactory;
import com.fr.report.core.cal.PE;
import com.fr.write.core.cal.BCE_Extend_WRITE;
import com.fr.write.core.cal.BCE_WRITE;
import com.fr.write.core.cal.BE_WRITE;

public class WriteBoxFactory extends BoxFactory {

    protected BE newBE(PE _leftPE, PE upPE) {
        return new BE_WRITE(_leftPE, upPE);
    }

    protected BoxCE newBoxCE(Object value, BE be) {
        return new BCE_WRITE(value, be);
    }

    protected BoxCE_Extend newBoxCEExtend(int[] rows, Object value, BE be) {
        return new BCE_Extend_WRITE(rows, value, be);
    }

}
