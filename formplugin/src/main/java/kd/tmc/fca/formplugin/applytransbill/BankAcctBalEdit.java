/*
 * When a new bill is created, it copies bankacct, currency, curbalance and valbalance from the
 * custom parameters passed by the opener; a missing parameter sets that field to null.
 */
package kd.tmc.fca.formplugin.applytransbill;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.entity.datamodel.IDataModel;

/**
 * 新增修改实有实际余额
 */
public class BankAcctBalEdit extends AbstractBillPlugIn {

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		IDataModel model = this.getModel();
		Map<String, Object> parParams = getView().getFormShowParameter().getCustomParams();
		Object currency = parParams.get("currency");
		Object bankAcct = parParams.get("bankAcct");
		Object curBalance = parParams.get("curbalance");
		Object valBalance = parParams.get("valbalance");
		// The parameter key is bankAcct in camel case, while the model field is bankacct.
		model.setValue("bankacct", bankAcct);
		model.setValue("currency", currency);
		model.setValue("curbalance", curBalance);
		model.setValue("valbalance", valBalance);
	}
}
