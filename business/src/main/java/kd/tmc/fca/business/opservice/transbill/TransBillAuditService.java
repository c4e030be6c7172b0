/*
 * Walks every entry of every audited bill and writes defaults only into blank status fields, so an
 * entry that already has a value keeps it.
 */
package kd.tmc.fca.business.opservice.transbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;

/**
 * 描述：转账单审核，未设置付款状态、明细状态的分录取初始、正常（同编辑界面的默认值），审核后即可付款
 */
public class TransBillAuditService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        // Entries and both status fields are loaded so blank values can be seen and filled.
        selector.add("entrys");
        selector.add("paystatus");
        selector.add("state");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject data : dataEntities) {
            for (DynamicObject entry : data.getDynamicObjectCollection("entrys")) {
                // A null or empty pay status becomes INIT; an entry with state set but no pay
                // status gets only its pay status filled.
                if (EmptyUtil.isEmpty(entry.getString("paystatus"))) {
                    entry.set("paystatus", FcaTransPayStatusEnum.INIT.getValue());
                }
                if (EmptyUtil.isEmpty(entry.getString("state"))) {
                    entry.set("state", FcaTransDetailStatusEnum.NORMAL.getValue());
                }
            }
        }
    }
}
