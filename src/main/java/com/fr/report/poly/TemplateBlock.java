package com.fr.report.poly;

import com.fr.report.block.Block;
import com.fr.report.core.block.BlockSequenceExecutor;
import com.fr.report.core.sheet.SheetExecutor;

import java.util.Map;

/**
 * A block of a poly sheet template, which makes the executor that calculates it.
 */
public interface TemplateBlock extends Block {

    /**
     * @param report        the poly sheet the block belongs to
     * @param parameterMap  the parameters of the calculation
     * @param bse           the sequence that runs the sheet's blocks
     * @return the executor of the block
     */
    SheetExecutor createExecutor(PolyWorkSheet report, Map parameterMap, BlockSequenceExecutor bse);
}
