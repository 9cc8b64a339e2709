/*
 * A BE that builds write-side extended cells and lets its result array grow one cell at a time.
 */
package com.fr.write.core.cal;

import com.fr.report.core.cal.BE;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.core.cal.BoxCE_Extend;
import com.fr.report.core.cal.PE;
import com.fr.stable.ArrayUtils;

public class BE_WRITE extends BE {


    public BE_WRITE(PE _leftPE, PE _upPE) {
        super(_leftPE, _upPE);
    }

    protected BoxCE_Extend createBoxCE_Extends(int[] rows, Object value, BE be) {
        return new BCE_Extend_WRITE(rows, value, be);
    }
    

    public void add_ce_array(BoxCE bce){
        BoxCE[] t_result_array = getResultBoxCE();
        // A null array starts a new one-element array. Otherwise ArrayUtils.add returns a copy one
        // element longer, so the result must be set back.
        if(t_result_array == null){
            t_result_array = new BoxCE[]{bce};
        }else{
            t_result_array = (BoxCE[]) (BoxCE[]) ArrayUtils.add(t_result_array, bce);
        }

        setResultBoxCE(t_result_array);

    }
}
