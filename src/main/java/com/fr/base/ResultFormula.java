package com.fr.base;

/**
 * A formula of a result sheet. Besides the template's text it holds the transfer content: the
 * text rewritten to the result cells its ranges expanded into (Calculator.exStatement), which a
 * fill-in sheet evaluates again when a cell changes.
 */
public class ResultFormula extends Formula {

    private String transferContent;
    /**
     * Set to true only by setExecuted, and never reset here.
     */
    private boolean executed;

    /**
     * A result formula of the template formula's text, result and flags.
     */
    public ResultFormula(Formula formula) {
        // Copies the template formula's content, result and flags. The transfer content starts as
        // null and executed as false.
        super(formula.getContent());
        setResult(formula.getResult());
        setReserveInResult(formula.isReserveInResult());
        setReserveOnWriteOrAnaly(formula.isReserveOnWriteOrAnaly());
    }

    public String getTransferContent() {
        return transferContent;
    }

    public void setTransferContent(String transferContent) {
        this.transferContent = transferContent;
    }

    /**
     * Marks the result as given from outside (imported values), not by calculating.
     */
    public void setExecuted() {
        this.executed = true;
    }
}
