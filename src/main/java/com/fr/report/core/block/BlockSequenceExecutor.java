package com.fr.report.core.block;

import com.fr.cache.list.IntList;
import com.fr.parser.BlockIntervalLiteral;
import com.fr.report.block.Block;
import com.fr.report.core.sheet.SequenceExecutor;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.poly.TemplateBlock;
import com.fr.report.report.ResultReport;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.ListMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs the blocks of a poly sheet, each with the executor its template block makes, in an order
 * that honours their references to each other (a formula naming another block's cells); the
 * poly sheet executor gathers the calculated blocks and builds the result report.
 */
public class BlockSequenceExecutor extends SequenceExecutor {

    private final PolyWorkSheetExecutor polyExecutor;
    private Actor actor;

    /**
     * @param sheet         the poly sheet template
     * @param polyExecutor  the executor that gathers the calculated blocks
     * @param parameterMap  the parameters of the calculation
     */
    public BlockSequenceExecutor(PolyWorkSheet sheet, PolyWorkSheetExecutor polyExecutor, Map parameterMap) {
        this.polyExecutor = polyExecutor;
        this.parameterMap = parameterMap;
        int count = sheet.getBlockCount();
        // Every per-block list holds one entry per block, at the block's index.
        nameListMap = new ListMap(count);
        executed_mark = new IntList(count);
        executor_list = new ArrayList(count);
        exe_info_list = new ArrayList(count);
        exe_start_time_list = new ArrayList(count);
        for (int i = 0; i < count; i++) {
            Block block = sheet.getBlock(i);
            // An unnamed block is named "Block" followed by its index.
            nameListMap.put(block.getBlockName() == null ? "Block" + i : block.getBlockName(), block);
            executed_mark.add(WAITING);
            executor_list.add(null);
            // One slot per block.
            exe_info_list.add(new int[count]);
            exe_start_time_list.add(null);
        }
        for (int i = 0; i < count; i++) {
            // current_index names the block being set up while its executor is created with this
            // sequence executor.
            current_index = i;
            // Blocks that are not TemplateBlocks keep a null executor; execute4Expand gives 0 for
            // it.
            if (sheet.getBlock(i) instanceof TemplateBlock) {
                executor_list.set(i, polyExecutor.createExecutor((TemplateBlock) sheet.getBlock(i), this));
            }
        }
    }

    /**
     * Calculates every block and gives the result report.
     */
    public ResultReport execute(Actor actor) {
        // The actor is kept for the expand and poly callbacks that run during the loop.
        this.actor = actor;
        while (next()) {
            execute(getExecutor());
        }
        return polyExecutor.result();
    }

    protected long execute4Expand(SheetExecutor executor) {
        return executor == null ? 0 : executor.execute4Expand(actor);
    }

    protected void addExecutor4Result(SheetExecutor executor, long time) {
        polyExecutor.addResult(current_index, executor.execute4Poly(actor, time));
    }

    protected void addExecutor4Result(int index) {
        Long time = (Long) exe_start_time_list.get(index);
        // A block with no recorded start time is given 0.
        polyExecutor.addResult(index, getExecutor(index).execute4Poly(actor, time == null ? 0 : time.longValue()));
    }

    protected String getLiteralName(List literalList, int index) {
        return ((BlockIntervalLiteral) literalList.get(index)).getBlockName();
    }

    public TemplateElementCase getTemplateByIndex(int index) {
        Object block = nameListMap.getByIndex(index);
        // Gives null when the block at that index is not an element case.
        return block instanceof TemplateElementCase ? (TemplateElementCase) block : null;
    }

    public ResultElementCase getResultByIndex(int index) {
        // Results are held by block index, as in nameListMap.
        Object result = polyExecutor.reslist.get(index);
        return result instanceof ResultElementCase ? (ResultElementCase) result : null;
    }
}
