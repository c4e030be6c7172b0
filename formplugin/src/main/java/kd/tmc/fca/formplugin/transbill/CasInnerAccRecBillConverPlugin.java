/*
 * After a conversion to cas_recbill, each generated receipt bill is checked through
 * TransBillHelper.innerAcct against the inner accounts for its accountbank and currency. If a bill
 * has no such inner account, the whole conversion fails with a business exception. Otherwise the
 * bill's account and payee bank are taken from the bd_accountbanks entry that refers to the first
 * inner account, and the bill gets billstatus C.
 */
package kd.tmc.fca.formplugin.transbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fca.common.helper.TransBillHelper;

public class CasInnerAccRecBillConverPlugin extends AbstractConvertPlugIn {
    @Override
    public void afterConvert(AfterConvertEventArgs e) {

        super.afterConvert(e);
        ExtendedDataEntitySet entitySet = e.getTargetExtDataEntitySet();

        ExtendedDataEntity[] entitys = entitySet.FindByEntityKey("cas_recbill");

        for (ExtendedDataEntity entity : entitys){
            DynamicObject recBill = entity.getDataEntity();
            // Both arguments are read as id values through the accountbank.id and currency.id
            // paths of the converted bill.
            DynamicObject[] innerAccounts = TransBillHelper.innerAcct(recBill.get("accountbank.id"), recBill.get("currency.id"));
            if(innerAccounts.length <= 0){
                // The exception is thrown inside the loop, so bills handled earlier have already
                // been changed in memory when the conversion aborts.
                throw new KDBizException(ResManager.loadKDString("划拨明显子账户没有关联内部账户不能下推", "CasInnerAccRecBillConverPlugin_0", "tmc-fca-formplugin", new Object[0]));
            }
            // Only the first matching inner account, and its first bd_accountbanks entry, are
            // used; without such an entry the converted account and bank stay.
            QFilter filter = new QFilter("inneracct", "in", innerAccounts[0].get("id"));
            DynamicObject[] bdAccounts = BusinessDataServiceHelper.load("bd_accountbanks", "id, bank", new QFilter[]{filter});
            if (bdAccounts.length > 0) {
                // The payee bank comes from the same bd_accountbanks entry as the account, which
                // keeps the two consistent.
                recBill.set("accountbank", bdAccounts[0]);
                recBill.set("payeebank", bdAccounts[0].getDynamicObject("bank"));
            }
            // billstatus C is set whether or not a bd_accountbanks entry was found.
            recBill.set("billstatus", "C");
        }

    }

}
