package com.fr.report.core.cal;

import com.fr.cache.list.IntList;
import com.fr.stable.ColumnRow;

public class T2BAPP extends AbstractAPP {
    private SE se;

    public T2BAPP(boolean beforePoint, int count, SE se) {
        super(beforePoint, count);
        this.se = se;
    }

    public ColumnRow[] boxColumnRow(Rect maxArea, Rect blockBox, Rect currentBox, Rect boxBox) {

        ColumnRow[] cr = new ColumnRow[count];

        // Copies start at currentBox.top before the point and on the row below currentBox.bottom
        // after it, and each skips whole boxBox heights. For example, with currentBox rows 4..5,
        // boxBox rows 2..3 and blockBox top 3, i=0 gives row 6+0+1=7 after the point and
        // 4+0+1=5 before it.
        for (int i = 0; i < count; i++) {
            cr[i] = ColumnRow.valueOf(
                    maxArea.left,
                    //要插入的块在模板的第一个方向格子的格子序号
                    (beforePoint ? currentBox.top : currentBox.bottom + 1)
                            //插入的块数在当前方向格子的格子序号
                            + i * (boxBox.bottom - boxBox.top + 1)
                            //当前格子在模板块中的位置
                            + (blockBox.top - boxBox.top)
            );
        }
        return cr;
    }

    public int insertBlank(Rect currentBox, Rect blockBox) {
        // Inserts count copies of blockBox rows top..bottom, either at currentBox.top when
        // beforePoint or on the row below currentBox.bottom otherwise.
        return se.getBoxCase()
                .insertRows(beforePoint ? currentBox.top : currentBox.bottom + 1,
                        IntList.range(blockBox.top, blockBox.bottom + 1),
                        count
                );
    }
}
