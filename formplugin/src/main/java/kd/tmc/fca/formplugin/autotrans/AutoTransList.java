/*
 * Transfer-rule list that, on the "showlog" operation, opens the transfer log list in a new main
 * tab. The log list is filtered to the logs of the selected rules, or of every rule when nothing
 * is selected. Logs are matched by rule number, not by id.
 */
package kd.tmc.fca.formplugin.autotrans;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;

/**
 * 
 * 划拨规则 list
 */
public class AutoTransList extends AbstractTmcBillBaseList {

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String operateKey = args.getOperateKey();
		// Other operations only get the base class handling.
		if("showlog".equals(operateKey)) {
			List<Long> selectedIdList = getSelectedIdList();
			// 如果列表一个都没选，就查出全部
			DynamicObject[] autotrans = null;
			// An empty selection loads all rules with no filter, so the log list then shows the
			// logs of every rule.
			if(EmptyUtil.isEmpty(selectedIdList)){
				autotrans = TmcDataServiceHelper.load("fca_autotrans", "id,number", null);
			}else{
				autotrans = TmcDataServiceHelper.load("fca_autotrans", "id,number", new QFilter[] { new QFilter("id","in",selectedIdList) });
			}
			// Numbers are collected because the log's autotrans field holds the rule number; the
			// log form looks the rule up by number as well.
			List<String> numbers  = Stream.of(autotrans).map(v -> v.getString("number")).collect(Collectors.toList());

			ListShowParameter lsp = new ListShowParameter();
			lsp.setFormId("bos_list");
			lsp.setBillFormId("fca_autotranslog");
			lsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			lsp.getOpenStyle().setTargetKey("_submaintab_");
			// 设置过滤值，被选选中的划拨方案
			lsp.getListFilterParameter().setFilter(new QFilter("autotrans", "in", numbers));
			this.getView().showForm(lsp);
		}
	}

	/**
	 * Reads the rows selected in the billlistap control and casts each primary key to Long, in the
	 * order of the selection collection. It returns an empty list when nothing is selected.
	 */
	@Override
	protected List<Long> getSelectedIdList() {
		BillList billList = getControl("billlistap");
		ListSelectedRowCollection selectedRows = billList.getSelectedRows();
		List<Long> idList = new ArrayList<>(selectedRows.size());
		selectedRows.stream().forEach( v -> idList.add((Long) v.getPrimaryKeyValue()));
		return idList;
	}

}
