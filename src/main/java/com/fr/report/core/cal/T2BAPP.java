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

        // Each copy lands below currentBox and skips whole boxBox heights. For example, with
        // bottom 5, boxBox rows 2..3, blockBox top 3 and after the point, i=0 gives rn=1 and row
        // 5+0+1+1=7; before the point, i=0 gives 5-2+1+1=5.
        for (int i = 0; i < count; i++) {
            //行
            int rn = beforePoint ? i : (i + 1);
            cr[i] = ColumnRow.valueOf(
                    maxArea.left,
                    //要插入的块在模板的第一个方向格子的格子序号
                    currentBox.bottom
                            //插入的块数在当前方向格子的格子序号
                            + (rn - 1) * (boxBox.bottom - boxBox.top + 1)
                            //当前格子在模板块中的位置 + 1
                            + (blockBox.top - boxBox.top) + 1
            );
        }
        return cr;
    }

    public int insertBlank(Rect currentBox, Rect blockBox) {
        // Inserts count copies of blockBox rows top..bottom, either at currentBox.bottom when
        // beforePoint or on the row below it otherwise.
        return se.getBoxCase()
                .insertRows(currentBox.bottom + (
                                beforePoint ? 0 : 1
                        ),
                        IntList.range(blockBox.top, blockBox.bottom + 1),
                        count
                );
    }
}
