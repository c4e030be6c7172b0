/*
 * After a conversion to cas_paybill, each generated pay bill is linked to the bd_accountbanks
 * entry that refers to the first inner account matching its payer bank account and currency. Each
 * pay bill is also marked with billstatus C and bankpaystatus TS. Finally it is numbered by the
 * cas_paybill code rule, using the bill with these values already set.
 */
package kd.tmc.fca.formplugin.transbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fca.common.helper.CodeRuleHelper;
import kd.tmc.fca.common.helper.TransBillHelper;

public class CasPayBillConvertPlugin extends AbstractConvertPlugIn {

    @Override
    public void afterConvert(AfterConvertEventArgs e) {


        super.afterConvert(e);
        ExtendedDataEntitySet entitySet = e.getTargetExtDataEntitySet();

        ExtendedDataEntity[] entitys = entitySet.FindByEntityKey("cas_paybill");

        for (ExtendedDataEntity entity : entitys){
            DynamicObject payBill = entity.getDataEntity();
            List<DynamicObject> srcRows = (List<DynamicObject>)entity.getValue("ConvertSource");
            Object fkValue = ((DynamicProperty) e.getFldProperties().get("id")).getValue(srcRows.get(0));
            //加载上游区划单据
            BusinessDataServiceHelper.loadSingle(fkValue, "fca_transupbill");
            // The lookup uses the payer side of the pay bill, payeracctbank, together with its
            // currency; both are passed as ids.
            DynamicObject[] innerAccounts = TransBillHelper.innerAcct(payBill.get("payeracctbank.id"), payBill.get("currency.id"));
            // A missing inner account, or one no bd_accountbanks entry refers to, is not an error
            // here. inneraccount keeps the value produced by the conversion.
            if(innerAccounts.length > 0){
                QFilter filter = new QFilter("inneracct", "in", innerAccounts[0].get("id"));
                // Only id is loaded, because just the reference is stored in inneraccount.
                DynamicObject[] bdAccounts = BusinessDataServiceHelper.load("bd_accountbanks", "id", new QFilter[]{filter});
                if(bdAccounts.length > 0){
                    payBill.set("inneraccount", bdAccounts[0]);
                }
            }
            // Status fields are set even when no inner account or bd_accountbanks entry was found.
            payBill.set("billstatus", "C");
            payBill.set("bankpaystatus", "TS");
            // The number is generated last, so the code rule is given the bill with its final
            // status and inner account values.
            payBill.set("billno", CodeRuleHelper.generateNumber("cas_paybill", payBill, null, null));
        }

    }
}
