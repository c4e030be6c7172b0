/*
 * Transfer-log list that replaces the default hyperlink behaviour of the autotrans column. It
 * finds the rule by the number stored on the clicked log and opens it in a new main tab, or shows
 * a tip when the rule no longer exists.
 */
package kd.tmc.fca.formplugin.autotrans;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;

/**
 * 
 * 划拨日志 list
 */
public class AutoTransLogList extends AbstractTmcBillBaseList {

	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs event) {
		super.billListHyperLinkClick(event);
		String fieldName = event.getHyperLinkClickEvent().getFieldName();
		// Cancelling stops the default handling, so only the rule form opens. Other columns are
		// left to the base class.
		if(fieldName.equals("autotrans")) {
			event.setCancel(true);
			// Relies on the clicked row being the selected one; with no selection nothing happens.
			Long selectedId = getSelectedId();
			if(EmptyUtil.isEmpty(selectedId)) {
				return ;
			}
			// The log is reloaded because the list row does not carry the rule number used for the
			// lookup.
			String number = TmcDataServiceHelper.loadSingle(selectedId, getDataEntityName()).getString("autotrans");
			DynamicObject autotrans = TmcDataServiceHelper.loadSingle("fca_autotrans", "id,number", new QFilter[] { new QFilter("number", "=", number) });
			if(EmptyUtil.isEmpty(autotrans)) {
				this.getView().showTipNotification(ResManager.loadKDString("单据已删除", "AutoTransLogList_0", "tmc-fca-formplugin", new Object[0]), Integer.valueOf(2000));
				return;
			}
			BillShowParameter parameter = new BillShowParameter();
			parameter.setFormId("fca_autotrans");
			parameter.setPkId(autotrans.getPkValue());
			parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			this.getView().showForm(parameter);
		} 
	}
}
