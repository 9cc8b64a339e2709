/*
 * Abstract analysis node for a report cell, linked to its left and up lead boxes, its left and up
 * parent expanding boxes, and its son box elements. getAnalysisType derives from these links a
 * cached code: 0 for no expansion, 1 when only the left rules apply, 2 when only the up rules
 * apply, and 3 when both do. getSortType and getGroupType map that cached code to a sort type, so
 * getAnalysisType has to run first. writeXML writes the son box elements and the positions of the
 * linked boxes. The two shared EMPTY_BEB instances act as marker values compared by identity.
 */
package com.fr.report.core.box;

import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.core.cal.AE;
import com.fr.stable.ArrayUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public abstract class BoxElementBox implements XMLable, AE {
    // 缓存的分析类型，-1表示尚未计算
    private int analysisInfo = -1;

    /**
     * Public lead links are compared by identity with this box and with BEB_ERROR in
     * getAnalysisType and getSortType.
     */
    public BoxElementBox upLeadBEB = null;//List4ADHOC使用。记录这个格子的跟位置在哪里。格子没有扩展的话。就是它自己
    public BoxElementBox leftLeadBEB = null;//List4ADHOC使用。记录这个格子的左位置在哪里。格子没有扩展的话。就是它自己

    protected BoxElementBox leftParBEB = null;//ADHOC使用。记录这个格子左边那个扩展单元格子的BEB
    protected BoxElementBox upParBEB = null;//ADHOC使用。记录这个格子上边那个扩展单元格子的BEB

    protected BoxElementBox sonBEBs[] = null;//ADHOC使用。记录这个格子包含的子格子BEB


    /**
     * 一般等于自己的BEB标志
     *
     * @return 上个扩展的标示
     */
    public BoxElementBox getUpLeadBEB() {
        return upLeadBEB;
    }

    public void setUpLeadBEB(BoxElementBox upLeadBEB) {
        this.upLeadBEB = upLeadBEB;
    }

    /**
     * 一般等于自己的BEB标志
     *
     * @return 左边扩展的标示
     */
    public BoxElementBox getLeftLeadBEB() {
        return leftLeadBEB;
    }

    public void setLeftLeadBEB(BoxElementBox leftLeadBEB) {
        this.leftLeadBEB = leftLeadBEB;
    }

    public BoxElementBox getLeftParBEB() {
        return leftParBEB;
    }

    public void setLeftParBEB(BoxElementBox leftParBEB) {
        this.leftParBEB = leftParBEB;
    }

    public BoxElementBox getUpParBEB() {
        return upParBEB;
    }

    public void setUpParBEB(BoxElementBox upParBEB) {
        this.upParBEB = upParBEB;
    }

    public BoxElementBox[] getSonBEBs() {
        return sonBEBs;
    }

    public void setSonBEBs(BoxElementBox[] sonBEBs) {
        this.sonBEBs = sonBEBs;
    }


    /**
     * 获得其单元格列号
     *
     * @return 单元格列号
     */
    public abstract int getColumnIndex();

    /**
     * 获得其单元格行号
     *
     * @return 单元格行号
     */
    public abstract int getRowIndex();

    /**
     * 获得子CE，0个或者多个
     *
     * @return BoxElement们
     */
    public abstract BoxElement[] getSonBoxElement();

    /**
     * 返回扩展的方向
     *
     * @return 如果扩展它的是上个扩展单元格，返回0，如果扩展它是左边单元格，返回2
     */
    protected abstract int getExpandDirection();

    /**
     * 获得单元格的value，存在无数子类!
     *
     * @return value
     */
    public Object getCellValue() {
        return null;
    }

    /**
     * FOR ADHOC！！！！！！！！！
     * 如果BoxElementBox是CE，获得列名，如果是ADHOCCellBoxElementBox，
     *
     * @return 列名
     */
    public String getColName4ADHOC() {
        return null;
    }

    /**
     * FOR ADHOC！！！！！！！！！
     * 如果是ADHOCCellBoxElementBox返回列名的index，如果是CE返回null
     *
     * @return 列名的index
     */
    public String getColIndex4ADHOC() {
        return null;
    }

    /**
     * FOR ADHOC！！！！！！！！！
     * 如果是ADHOCCellBoxElementBox，返回分组求值中的列名
     *
     * @return 列名
     */
    public String getColName4ADHOCGroup() {
        return null;
    }

    /**
     * FOR ADHOC！！！！！！！！！
     * 如果是ADHOCCellBoxElementBox，返回分组汇总中的列名
     *
     * @return 列名
     */
    public String getColName4ADHOCGroupResult() {
        return null;
    }


    /**
     * 获得这个扩展的属性，一般情况下不用。
     * 只有对于有线样式的公式扩展cellexpandattr才有用
     * 因为要获得数据
     *
     * @return 扩展属性
     */
    public CellExpandAttr getCellExpandAttr() {
        return null;
    }


    /**
     * 判断当前格子是否是扩展单元格
     *
     * @return 如果是扩展单元格, 返回true, 如果是简单单元格, 返回false
     */
    private boolean isExpandCell() {
        // A cell counts as expanding if it has more than one son box element, or its one son has
        // more than one result box, or it has a group result column name. For example, one son
        // with one result box and no group result name means a simple cell; a null or empty son
        // array always does.
        if (ArrayUtils.isEmpty(this.getSonBoxElement())) {
            return false;
        }

        if (this.getSonBoxElement().length > 1) {
            return true;
        }
        if (this.getSonBoxElement()[0].getResultBoxSize() > 1) {
            return true;
        }

        // list4ADHOC分组汇总
        return this.getColName4ADHOCGroupResult() != null;

    }

    /**
     * 如果是扩展格子,看它扩展后列号朝哪个方向递增
     *
     * @return 分析类型，不是扩展单元格返回0
     */
    public int getAnalysisType() {
        // Returns the cached code on later calls.
        if (analysisInfo >= 0) {
            return analysisInfo;
        }
        // The cache is set to 0 before any parent is asked, so a recursive call that comes back to
        // this box during the computation sees 0 instead of recursing again.
        analysisInfo = 0;

        if (!isExpandCell()) {
            // 将analysisInfo置为0(DontExpand，正常处理下)
            return analysisInfo;
        }
        // 如果是扩展单元格,看它扩展后列号朝哪个方向递增
        if (!(leftLeadBEB == BEB_ERROR || upLeadBEB == BEB_ERROR)) {
            int ed = getExpandDirection();
            //如果是左边扩展单元格扩展出的格子，或者扩展的父类是左边扩展出的格子
            if (this.leftLeadBEB != this) {
                analysisInfo++;
            } else if (this.getLeftParBEB() != null && this.getLeftParBEB().getAnalysisType() > 0) {
                analysisInfo++;
                if (ed == 1) {
                    analysisInfo = 3;
                }
            }

            // Once the code is 3, the up rules are skipped, so it never goes past 3.
            if (analysisInfo < 3) {
                //如果是上边单元格扩展出的格子，或者扩展的父类是上边扩展出的格子
                if (this.upLeadBEB != this) {
                    // Up rules add 2 in the same way; for example, left and up leads both
                    // differing from this box give 1 + 2 = 3.
                    analysisInfo += 2;
                } else if (this.getUpParBEB() != null && this.getUpParBEB().getAnalysisType() > 0) {
                    analysisInfo += 2;
                    if (ed == 0) {
                        analysisInfo = 3;
                    }
                }
            }

            //前面都没确定方向时，按扩展方向决定
            if (analysisInfo == 0) {
                if (getExpandDirection() == 0) {
                    analysisInfo++;
                } else {
                    analysisInfo += 2;
                }
            }

            //判断是否左上都扩展
            if (analysisInfo >= 3) {//判断是否左上都扩展
                // A code of 3 is reset to 0 when both leads are this box, i.e. when it came only
                // from the parent rules.
                if (leftLeadBEB == this && upLeadBEB == this) {
                    analysisInfo = 0;//不扩展，回到默认的expand方式
                }
            }
        }
        return analysisInfo;
    }

    /**
     * 获得排序界面类型
     *
     * @return 返回类型，默认3
     */
    public int getSortType() {
        // Reads the cache directly: -1 (not yet analysed) and 0 both give 3.
        if (analysisInfo <= 0) {
            return 3;
        }
        // For code 3, only the left lead differing gives 0 and only the up lead differing gives 1;
        // all other cases return code - 1, so 1 gives 0, 2 gives 1, and 3 with both leads
        // differing gives 2.
        if (analysisInfo == 3) {
            if (upLeadBEB == this && leftLeadBEB != this) {
                return 0;
            }
            if (leftLeadBEB == this && upLeadBEB != this) {
                return 1;
            }
        }
        return analysisInfo - 1;
    }

    /**
     * 获得分组类型，与排序类型相同
     *
     * @return 分组类型
     */
    public int getGroupType() {
        return this.getSortType();
    }


    //================================================================
    //                  XMLable 读写 xml
    //================================================================

    public void readXML(XMLableReader reader) {
    }

    /**
     * Writes a BEA tag with the son count, wrapping each son's own XML in a BE tag; then writes
     * LSB, USB, LPB and UPB with the column and row of each non-null linked box.
     */
    public void writeXML(XMLPrintWriter writer) {
        BoxElement bcs[] = this.getSonBoxElement();
        if (!ArrayUtils.isEmpty(bcs)) {
            writer.startTAG("BEA").attr("len", bcs.length);
            for (int i = 0, len = bcs.length; i < len; i++) {
                writer.startTAG("BE");
                bcs[i].writeXML(writer);
                writer.end();
            }
            writer.end();
        }

        if (leftLeadBEB != null) {
            writer.startTAG("LSB")
                    .attr("col", leftLeadBEB.getColumnIndex())
                    .attr("row", leftLeadBEB.getRowIndex())
                    .end();
        }
        if (upLeadBEB != null) {
            writer.startTAG("USB")
                    .attr("col", upLeadBEB.getColumnIndex())
                    .attr("row", upLeadBEB.getRowIndex())
                    .end();
        }
        if (leftParBEB != null) {
            writer.startTAG("LPB")
                    .attr("col", leftParBEB.getColumnIndex())
                    .attr("row", leftParBEB.getRowIndex())
                    .end();
        }
        if (upParBEB != null) {
            writer.startTAG("UPB")
                    .attr("col", upParBEB.getColumnIndex())
                    .attr("row", upParBEB.getRowIndex())
                    .end();
        }
        // A direction of 2 writes no ED tag.
        if (getExpandDirection() != 2) {
            writer.startTAG("ED");
            writer.textNode(getExpandDirection() + "");
            writer.end();
        }
    }


    /**
     * Marker instances: BEB_ERROR stops direction analysis in getAnalysisType.
     */
    public static final BoxElementBox BEB_ERROR = new EMPTY_BEB();
    public static final BoxElementBox BEB_SELF_MARK_EXPAND_FORMULA = new EMPTY_BEB();//该格子就是带扩展属性的expand单元格,没别的意义

    /**
     * Has null son box elements, so isExpandCell is false and its analysis type is always 0;
     * positions and direction are 0 and it writes no XML.
     */
    private static final class EMPTY_BEB extends BoxElementBox {
        public BoxElementBox[] getSonBEB() {
            return null;
        }

        @Override
        public int getColumnIndex() {
            return 0;
        }

        @Override
        public int getExpandDirection() {
            return 0;
        }

        @Override
        public int getRowIndex() {
            return 0;
        }

        @Override
        public BoxElement[] getSonBoxElement() {
            return null;
        }

        @Override
        public void writeXML(XMLPrintWriter writer) {
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy: links, son arrays and the cached analysis code are shared with or copied
        // from the original, not recomputed.
        BoxElementBox boxEB = (BoxElementBox) super.clone();

        return boxEB;
    }
}
