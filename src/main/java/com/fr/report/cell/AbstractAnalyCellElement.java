package com.fr.report.cell;

import com.fr.base.present.Present;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the cells of an analysis result: besides the common cell it keeps its present and the
 * value it gave, and the cells expanded under it (its sons), which the page folds and unfolds.
 */
public abstract class AbstractAnalyCellElement extends AbstractCellElement
        implements AnalyCellElement, DynamicAttrElem, PresentValueElem {

    private static final long serialVersionUID = 1L;

    private Present present;
    private Object presentValue;
    /**
     * Null until the first son is added.
     */
    private List<AbstractAnalyCellElement> sonBoxCEs;

    protected AbstractAnalyCellElement() {
    }

    public Present getPresent() {
        return present;
    }

    public void setPresent(Present present) {
        this.present = present;
    }

    /**
     * @return the value the present gave, or null
     */
    public Object getPresentValue() {
        return presentValue;
    }

    public void setPresentValue(Object presentValue) {
        this.presentValue = presentValue;
    }

    /**
     * Records a cell expanded under this one.
     */
    public void addSonBoxCE(AbstractAnalyCellElement son) {
        // A null son is ignored.
        if (son == null) {
            return;
        }
        if (sonBoxCEs == null) {
            sonBoxCEs = new ArrayList<AbstractAnalyCellElement>();
        }
        sonBoxCEs.add(son);
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractAnalyCellElement c = (AbstractAnalyCellElement) super.clone();
        if (sonBoxCEs != null) {
            // The copy gets a new list holding the same son cells: adding to one list does not
            // change the other, but the sons themselves are shared.
            c.sonBoxCEs = new ArrayList<AbstractAnalyCellElement>(sonBoxCEs);
        }
        return c;
    }
}
