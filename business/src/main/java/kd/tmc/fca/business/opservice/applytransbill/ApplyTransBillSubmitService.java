/*
 * At submit, drops from each bill's entrys collection every entry whose applied amount is zero or
 * negative, so only positive applications remain.
 */
package kd.tmc.fca.business.opservice.applytransbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.constant.Constants;

public class ApplyTransBillSubmitService extends AbstractTmcBizOppService {
    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for(DynamicObject applyTransBill : dataEntities){
            // removeIf edits the bill's own entry collection in place, so later steps of the
            // operation see the trimmed list.
            DynamicObjectCollection details = applyTransBill.getDynamicObjectCollection("entrys");
            // 去掉申请金额不大于零的分录
            details.removeIf(v -> v.getBigDecimal("applyamt").compareTo(Constants.ZERO) <= 0);
        }
    }
}
