/*
 * Blocks unaudit of a transfer bill when its payment channel is being changed, or when an entry
 * either failed payment while still in normal state or was paid successfully. Each bill gets at
 * most one message, because the first problem found ends the checks for that bill.
 */
package kd.tmc.fca.business.validate.transbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;

public class TransBillUnAuditValidator extends AbstractTmcBizOppValidator {
    @Override
    public List<String> getSelector() {
        // These fields are added to the inherited selector so that the loaded bills and entries
        // carry the values that validate reads.
        List<String> selector = super.getSelector();
        selector.add("entrys");
        selector.add("paychanel");
        selector.add("ischangepaych");
        selector.add("paystatus");
        selector.add("state");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {


        bills:
        for (ExtendedDataEntity extendedDataEntity : dataEntity) {
            DynamicObject data = extendedDataEntity.getDataEntity();
            String ischangepaych =  data.getString("ischangepaych");
            // The flag is read as a string, so only the exact text "true" blocks the unaudit.
            if("true".equals(ischangepaych)){
                addErrorMessage(extendedDataEntity, ResManager.loadKDString("单据正在变更支付渠道，无法反审核。", "TransBillUnAuditValidator_0", "tmc-fca-business", new Object[0]));
                continue;
            }

            //存在支付失败且未打回或付款成功的明细时，单据不能反审核
            DynamicObject transBill = extendedDataEntity.getDataEntity();
            DynamicObjectCollection  entries = transBill.getDynamicObjectCollection("entrys");
            for (int i=0;i<entries.size();i++){
                DynamicObject entry = entries.get(i);
                String payStatus = entry.getString("paystatus");
                String state = entry.getString("state");
                // A failed payment blocks only while the entry's state is still normal, meaning it
                // has not been sent back. A successful payment blocks whatever the state is.
                if(FcaTransPayStatusEnum.PAYFAIL.getValue().equals(payStatus) &&
                        FcaTransDetailStatusEnum.NORMAL.getValue().equals(state)){
                    addErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString("单据号%s的单据中存在支付失败且未打回的明细，无法反审核。", "TransBillUnAuditValidator_1", "tmc-fca-business", new Object[0]),transBill.getString("billno")));
                    // The first offending entry reports its message and skips the remaining
                    // entries, so each bill gets at most one message.
                    continue bills;
                }
                if(FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(payStatus)){
                    addErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString("单据号%s的单据中存在付款成功的明细，无法反审核。", "TransBillUnAuditValidator_2", "tmc-fca-business", new Object[0]),transBill.getString("billno")));
                    continue bills;
                }
            }
        }
    }
}
