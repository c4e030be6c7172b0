/*
 * After a bill form operation succeeds, opens an account balance form for the selected row of the
 * "entrys" grid. The "showamt" key uses the row's sub-account reference directly. The
 * "showinneramt" key first looks up the row's inner account by number. Both pass the header
 * currency id to AcctBalShowHelper.create, and both show a two-second tip whenever no usable
 * account is found.
 */
package kd.tmc.fca.formplugin.common;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.helper.AcctBalShowHelper;
import kd.tmc.fca.common.resource.FcaBizResource;

public class CashPoolEdit extends AbstractBillPlugIn {

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs evt) {
		super.afterDoOperation(evt);
		IDataModel dataModel = this.getModel();
		String operateKey = evt.getOperateKey();
		OperationResult opResult = evt.getOperationResult();
		// A missing or failed result ends the handler here, so no balance form opens for an
		// operation that did not complete.
		if(EmptyUtil.isEmpty(opResult) || !opResult.isSuccess()) {
			return;
		}
		// The two key checks are separate ifs, but the keys differ, so a single operation runs at
		// most one branch.
		if(operateKey.equals("showamt")){
			// The balance uses the header currency, not a per-row one.
			// Without a current row there is no account either.
			if(dataModel.getEntryCurrentRowIndex("entrys") < 0) {
				this.getView().showTipNotification(new FcaBizResource().getTipAcctNotexist(),2000);
				return;
			}
			DynamicObject rowData = dataModel.getEntryEntity("entrys").get(dataModel.getEntryCurrentRowIndex("entrys"));
			Object obj = rowData.get("subacct");
			// A field that is set but prints as an empty string is treated the same as an unset
			// one.
			if(obj==null || EmptyUtil.isEmpty(obj.toString())) {
				this.getView().showTipNotification(new FcaBizResource().getTipAcctNotexist(),2000);
				return;
			}
			DynamicObject acct = rowData.getDynamicObject("subacct");
			if(EmptyUtil.isEmpty(acct)) {
				this.getView().showTipNotification(new FcaBizResource().getTipAcctNotexist(),2000);
			}else {
				FormShowParameter showParameter =  AcctBalShowHelper.create(acct, dataModel.getDataEntity().getLong("currency.id"));
				this.getView().showForm(showParameter);
			}
		}
		if(operateKey.equals("showinneramt")){
			if(dataModel.getEntryCurrentRowIndex("entrys") < 0) {
				this.getView().showTipNotification(new FcaBizResource().getTipAcctNotexist(),2000);
				return;
			}
			DynamicObject rowData = dataModel.getEntryEntity("entrys").get(dataModel.getEntryCurrentRowIndex("entrys"));
			Object obj = rowData.get("inneracct");
			if(obj==null || EmptyUtil.isEmpty(obj.toString())) {
				this.getView().showTipNotification(new FcaBizResource().getTipAcctNotexist(),2000);
				return;
			}
			// the inner account may be held as a reference or as its number
			String numbstr = "";
			if(obj instanceof DynamicObject){
				numbstr = ((DynamicObject)obj).getString("number");
			}else{
				numbstr = (String)obj;
			}
			// Loads only the id of the inner account with the matching number; if none matches,
			// acct is empty and the tip below is shown.
			DynamicObject acct = BusinessDataServiceHelper.loadSingle("ifm_inneracct",
					"id", new QFilter[] { new QFilter("number", "=", numbstr)});
			if(EmptyUtil.isEmpty(acct)) {
				this.getView().showTipNotification(new FcaBizResource().getTipAcctNotexist(),2000);
			}else {
				FormShowParameter showParameter =  AcctBalShowHelper.create(acct, dataModel.getDataEntity().getLong("currency.id"));
				this.getView().showForm(showParameter);
			}
		}
	}
}
