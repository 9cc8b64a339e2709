/*
 * Runs every element case of a form and gathers their results into one workbook. The constructor
 * registers each case under its widget name and fills the per-case bookkeeping lists: mark 0,
 * executor null, an int[count] info array and start time null. execute creates a
 * FormElementCaseExecuter as the collector. _execute then builds one SE per case and drives the
 * inherited next()/getExecutor() loop, whose callbacks store each result in the collector by
 * index. Finally the collector's workbook is returned.
 */
package com.fr.report.core.cal.elementcase;

import com.fr.cache.list.IntList;
import com.fr.data.TableDataSource;
import com.fr.form.FormProvider;
import com.fr.form.ui.ElementCaseEditorProvider;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.parser.BlockIntervalLiteral;
import com.fr.report.core.cal.SE;
import com.fr.report.core.sheet.SequenceExecutor;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.worksheet.FormElementCase;
import com.fr.stable.ActorFactory;
import com.fr.stable.ListMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 表单单元格序列执行器
 *
 *
 */
public class FormECSequenceExecutor extends SequenceExecutor {
	private FormProvider form;
	private FormElementCaseExecuter current_ee;

	public FormECSequenceExecutor(FormProvider tei, Map<String, Object> para_map) {
		// With a null form the lists are never created, and execute returns null before using
		// them.
		if (tei != null) {
			ElementCaseEditorProvider[] eeps = tei.getElementCases();
			int ee_count = eeps.length;
			this.nameListMap = new ListMap(ee_count);
			this.executed_mark = new IntList(ee_count);
			this.executor_list = new ArrayList(ee_count);
			this.exe_info_list = new ArrayList(ee_count);
			this.exe_start_time_list = new ArrayList(ee_count);

			for (int i = 0; i < ee_count; i++) {
				nameListMap.put(eeps[i].getWidgetName(), eeps[i]
						.getElementCase());
				executed_mark.add(0);
				executor_list.add(null);

				exe_info_list.add(new int[ee_count]);
				exe_start_time_list.add(null);
			}
		}
		this.form = tei;
		this.parameterMap = para_map;
	}

	public ResultWorkBook execute() {
		if (form == null) {
			return null;
		}

		// The collector gets one slot per registered case, which matches the index that addResult
		// uses.
		current_ee = new FormElementCaseExecuter(form, parameterMap, executor_list
				.size());

		_execute();

		// The finally block drops the collector after result(), even if result() throws, so
		// getResultByIndex works only while execute is running.
		try {
			return current_ee.result();
		} finally {
			current_ee = null;
		}
	}

	/**
	 * 执行所有报表块.
	 */
	protected void _execute() {
		int src_size = nameListMap.size();
		for (int i = 0; i < src_size; i++) {
			FormElementCase ec = (FormElementCase) nameListMap.getByIndex(i);
			
			current_index = i;
			// the case calculates against its form's data sets (SE reads them from the case)
			ec.setTableDataSource((TableDataSource) form);
			// The form itself is used as the data source, so the FormProvider must also be a
			// TableDataSource, or the cast throws ClassCastException.
			SE executor = new SE(ec, parameterMap, this, (TableDataSource) form);
			executor_list.set(current_index, executor);
		}
		// Every SE is created before the first one runs, so the scheduling loop can pick any case
		// in any order.
		while (next()) {
			execute(getExecutor());
		}
	}

	protected long execute4Expand(SheetExecutor task) {
		return task.execute4Expand(ActorFactory.getActor("elementcase"));
	}

	protected void addExecutor4Result(SheetExecutor task, long exec_time) {
		// Stores the result at current_index, so this overload must run while current_index refers
		// to the task's case.
		this.current_ee.addResult(this.current_index, task.execute4FormElementCase(ActorFactory
				.getActor("elementcase"), exec_time));
	}

	protected void addExecutor4Result(int gen) {
		SheetExecutor task = (SheetExecutor)executor_list.get(gen);

		// Unboxes the recorded start time for gen, which must already be set. A null entry from
		// the constructor would throw NullPointerException.
		this.current_ee.addResult(gen, task.execute4FormElementCase(ActorFactory
				.getActor("elementcase"), ((Long) exe_start_time_list.get(gen))
				.longValue()));
	}

	// ==========================Util Methods////////////////////

	public TemplateElementCase getTemplateByIndex(int i) {
		return (TemplateElementCase) nameListMap.getByIndex(i);
	}

	public ResultElementCase getResultByIndex(int i) {
		// Reads the collector, which is non-null only during execute.
		return (ResultElementCase) current_ee.reslist.get(i);
	}

	protected String getLiteralName(List list, int i) {
		return ((BlockIntervalLiteral) list.get(i)).getBlockName();
	}
}
