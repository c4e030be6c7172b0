/*
 * Blocks unaudit of an apply bill that has downstream bills, asking the bill tracker about one
 * bill at a time.
 */
package kd.tmc.fca.business.validate.applytransbill;

import java.util.HashSet;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fca.common.resource.FcaBizResource;

/**
 * 转账申请单反审核：存在下游单据时不允许反审核
 */
public class AppTransBillUnAuditValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        FcaBizResource fcaBizResource = new FcaBizResource();
        for (ExtendedDataEntity extendedDataEntity : dataEntity) {
            DynamicObject applyTransBill = extendedDataEntity.getDataEntity();
            String entityName = applyTransBill.getDataEntityType().getName();
            // Target bills come back as id sets keyed by name; an empty map, or one holding only
            // empty sets, lets the bill pass.
            Map<String, HashSet<Long>> targetBills = BFTrackerServiceHelper.findTargetBills(entityName, new Long[]{applyTransBill.getLong("id")});
            if (targetBills.values().stream().anyMatch(ids -> !ids.isEmpty())) {
                // The up apply bill gets the up-bill message; any other entity gets the down-bill
                // message.
                addErrorMessage(extendedDataEntity, "fca_applytransupbill".equals(entityName)
                        ? fcaBizResource.getErrorUpbillRalbill() : fcaBizResource.getErrorDownbillRalbill());
            }
        }
    }
}
