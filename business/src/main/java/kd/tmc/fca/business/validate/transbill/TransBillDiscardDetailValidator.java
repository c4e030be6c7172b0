/*
 * Checks, before entries of a transfer bill are discarded, that the stored bill and each requested
 * entry allow it, adding error messages rather than throwing. getSelector extends the parent field
 * list with the entry fields read here. validate reads comma-separated entry positions from the
 * option variable "discardIndex" and checks only the first data entity. That bill must be audited
 * and not changing its payment channel; each selected stored entry is then checked for state and
 * pay status.
 */
package kd.tmc.fca.business.validate.transbill;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;

/**
 * description: 内转单作废明细校验器
 *
 */
public class TransBillDiscardDetailValidator extends AbsTransBillValidator {
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("entrys");
        selector.add("paychanel");
        selector.add("paystatus");
        selector.add("state");
        selector.add("ischangepaych");

        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        // A value such as "0,2" yields positions 0 and 2; a piece that is not an integer makes
        // Integer.valueOf throw NumberFormatException.
        String[] discardIndexs = this.getOption().getVariableValue("discardIndex").split(",");
        // Only the keys are used, so the map acts as a set of positions, and repeated positions
        // collapse to one.
        Map<Integer, Void> discardIndexMap = new HashMap<>(discardIndexs.length);
        for (String discardIndex : discardIndexs) {
            discardIndexMap.put(Integer.valueOf(discardIndex), null);
        }
        ExtendedDataEntity extendedDataEntity = dataEntity[0];
        DynamicObject curData = extendedDataEntity.getDataEntity();
        // The status checks read this copy, fetched by primary key and entity name, rather than
        // the in-memory curData.
        DynamicObject dbTransBill = TmcDataServiceHelper.loadSingle(curData.getPkValue(), curData.getDataEntityType().getName());
        Object billStatus = dbTransBill.get("billstatus");
        if (!BillStatusEnum.AUDIT.getValue().equals(billStatus)) {
            this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("单据状态不是已审核，无法作废明细。", "TransBillDiscardDetailValidator_0", "tmc-fca-business", new Object[0]));
            return;
        }
        String ischangepaych = dbTransBill.getString("ischangepaych");
        if ("true".equals(ischangepaych)) {
            this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("单据正在变更支付渠道，无法作废明细。", "TransBillDiscardDetailValidator_1", "tmc-fca-business", new Object[0]));
            return;
        }
        DynamicObjectCollection dbEntries = dbTransBill.getDynamicObjectCollection("entrys");
        int curIndx = 0;
        for (DynamicObject entry : dbEntries) {
            // The post-increment compares the position before advancing, so the first entry is
            // position 0; entries not listed are skipped.
            if (!discardIndexMap.containsKey(curIndx++)) {
                continue;
            }
            Object payStatus = entry.get("paystatus");
            Object state = entry.get("state");
            // An entry not yet discarded or deleted passes only with pay status INIT or PAYFAIL;
            // one error is added per failing entry, so a bill can collect several.
            if (!FcaTransDetailStatusEnum.DISCARD.getValue().equals(state) && !FcaTransDetailStatusEnum.DELETE.getValue().equals(state)) {
                if (FcaTransPayStatusEnum.INIT.getValue().equals(payStatus) || FcaTransPayStatusEnum.PAYFAIL.getValue().equals(payStatus)) {
                    continue;
                }
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("操作失败，只有付款状态为交易失败或空才能作废明细。", "TransBillDiscardDetailValidator_3", "tmc-fca-business", new Object[0]));
                continue;
            }
            this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("操作失败，状态为交易作废或删除的明细不能作废明细。", "TransBillDiscardDetailValidator_2", "tmc-fca-business", new Object[0]));
        }
    }
}
