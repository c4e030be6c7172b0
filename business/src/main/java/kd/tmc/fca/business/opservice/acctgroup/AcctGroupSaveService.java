/*
 * Runs one helper call per saved account group, passing its whole entry collection so each entry's
 * inner account is set from its bank account.
 */
package kd.tmc.fca.business.opservice.acctgroup;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fca.common.helper.AcctGroupRelInnerAcctHelper;

/**
 * 母子账户组保存：按子账户银行账号回填关联的内部账户（与编辑界面加载时的回填相同）
 */
public class AcctGroupSaveService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        // The entry collection and both account fields are loaded so the helper can read bank
        // accounts and write inner accounts.
        selector.add("entrys");
        selector.add("bankacct");
        selector.add("inneracct");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject acctGroup : dataEntities) {
            AcctGroupRelInnerAcctHelper.fillInnerAccounts(acctGroup.getDynamicObjectCollection("entrys"));
        }
    }
}
