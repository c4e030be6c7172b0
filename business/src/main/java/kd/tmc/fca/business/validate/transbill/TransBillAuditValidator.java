/*
 * Audit checks for transfer bills built from the submit validator's helpers: status first, then
 * account status of the parent and each sub account, then entry rules and available amount.
 */
package kd.tmc.fca.business.validate.transbill;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.common.enums.BillStatusEnum;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 转账单审核校验：已提交状态，母、子账户未销户或冻结，明细规则与可用金额（同提交校验）
 */
public class TransBillAuditValidator extends TransBillSubmitValidator {

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        // Entry rules are evaluated for all bills at once before the loop, including bills later
        // rejected for status.
        Map<ExtendedDataEntity, Pair<Boolean, String>> validateEntryRule = validateEntryRule(dataEntity);
        for (ExtendedDataEntity extendedDataEntity : dataEntity) {
            DynamicObject data = extendedDataEntity.getDataEntity();
            if (!BillStatusEnum.SUBMIT.getValue().equals(data.get("billstatus"))) {
                addErrorMessage(extendedDataEntity, ResManager.loadKDString("只有已提交状态单据才能审核。", "TransBillAuditValidator_0", "tmc-fca-business", new Object[0]));
                // A bill not in submitted status gets only this message; its accounts and amounts
                // are not checked.
                continue;
            }
            // The parent account is checked once, then each entry's sub account, with null passed
            // in the other slot.
            validateAccountStatus(extendedDataEntity, data.getDynamicObject("accountbank"), null);
            for (DynamicObject entry : data.getDynamicObjectCollection("entrys")) {
                validateAccountStatus(extendedDataEntity, null, entry.getDynamicObject("subacct"));
            }
            Pair<Boolean, String> pair = validateEntryRule.get(extendedDataEntity);
            // Amount is checked only when the entry rules passed; otherwise the rule message is
            // added instead.
            if (pair.getLeft()) {
                validAmt(extendedDataEntity, false, null);
            } else {
                addErrorMessage(extendedDataEntity, pair.getRight());
            }
        }
    }
}
