// Stand-in for the host platform (fbp): finds the bank account (bd_accountbanks) whose inneracct is the given inner account.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TmcAccountHelper {

    public static DynamicObject getBankAcctByInnerAcct(DynamicObject innerAcct) {
        DynamicObject[] accts = BusinessDataServiceHelper.load("bd_accountbanks", "id",
                new QFilter[]{new QFilter("inneracct", "=", innerAcct.getPkValue())});
        return accts.length == 0 ? null : BusinessDataServiceHelper.loadSingle(accts[0].getPkValue(), "bd_accountbanks");
    }
}
