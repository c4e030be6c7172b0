/*
 * After a conversion to cas_recbill, each generated receipt bill is linked to the bd_accountbanks
 * entry that refers to the first inner account matching its accountbank and currency. Its payer
 * account is taken from the accountbank of the upstream fca_transdownbill. The bill is then set to
 * billstatus C and numbered by the cas_recbill code rule.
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

public class CasRecBillConvertPlugin extends AbstractConvertPlugIn {

    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        super.afterConvert(e);
        ExtendedDataEntitySet entitySet = e.getTargetExtDataEntitySet();

        ExtendedDataEntity[] entitys = entitySet.FindByEntityKey("cas_recbill");

        for (ExtendedDataEntity entity : entitys) {
            DynamicObject recBill = entity.getDataEntity();
            List<DynamicObject> srcRows = (List<DynamicObject>) entity.getValue("ConvertSource");
            // Only the first source row is used to find the upstream bill, so ConvertSource must
            // hold at least one row. A target merged from several source bills takes its payer
            // account from the first of them.
            Object fkValue = ((DynamicProperty) e.getFldProperties().get("id")).getValue(srcRows.get(0));
            //加载上游区划单据
            DynamicObject sourceBill = BusinessDataServiceHelper.loadSingle(fkValue, "fca_transdownbill");
            DynamicObject[] innerAccounts = TransBillHelper.innerAcct(recBill.get("accountbank.id"), recBill.get("currency.id"));
            // With no matching inner account, or none that a bd_accountbanks entry refers to,
            // inneraccount keeps the value produced by the conversion.
            if (innerAccounts.length > 0) {
                QFilter filter = new QFilter("inneracct", "in", innerAccounts[0].get("id"));
                DynamicObject[] bdAccounts = BusinessDataServiceHelper.load("bd_accountbanks", "id", new QFilter[]{filter});
                if (bdAccounts.length > 0) {
                    recBill.set("inneraccount", bdAccounts[0]);
                }
            }
            // The upstream bill's accountbank id becomes the receipt's payeracctbank, set as an id
            // value rather than a loaded object.
            recBill.set("payeracctbank", sourceBill.get("accountbank.id"));
            recBill.set("billstatus", "C");
            // The number is generated after all other fields are set, so the code rule sees their
            // final values.
            recBill.set("billno", CodeRuleHelper.generateNumber("cas_recbill", recBill, null, null));
        }
    }
}
