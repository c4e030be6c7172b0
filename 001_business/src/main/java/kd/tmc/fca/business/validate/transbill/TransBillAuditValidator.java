package kd.tmc.fca.business.validate.transbill;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 转账单审核校验：已提交状态，母、子账户未销户或冻结，明细规则与可用金额（同提交校验）
 */
public class TransBillAuditValidator extends AbsTransBillValidator {

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        Map<ExtendedDataEntity, Pair<Boolean, String>> validateEntryRule = validateEntryRule(dataEntity);
        for (ExtendedDataEntity extendedDataEntity : dataEntity) {
            DynamicObject data = extendedDataEntity.getDataEntity();
            if (!BillStatusEnum.SUBMIT.getValue().equals(data.get("billstatus"))) {
                addErrorMessage(extendedDataEntity, ResManager.loadKDString("只有已提交状态单据才能审核。", "TransBillAuditValidator_0", "tmc-fca-business", new Object[0]));
                continue;
            }
            validateAccountStatus(extendedDataEntity, data.getDynamicObject("accountbank"), true);
            for (DynamicObject entry : data.getDynamicObjectCollection("entrys")) {
                validateAccountStatus(extendedDataEntity, entry.getDynamicObject("subacct"), false);
            }
            Pair<Boolean, String> pair = validateEntryRule.get(extendedDataEntity);
            if (pair.getLeft()) {
                validAmt(extendedDataEntity, false, null);
            } else {
                addErrorMessage(extendedDataEntity, pair.getRight());
            }
        }
    }

    /**
     * 销户不可操作；母账户冻结不可下拨，子账户冻结不可上划
     */
    private void validateAccountStatus(ExtendedDataEntity data, DynamicObject account, boolean isParent) {
        if (account == null) {
            return;
        }
        String status = account.getString("acctstatus");
        String number = account.getString("bankaccountnumber");
        String entityName = data.getDataEntity().getDataEntityType().getName();
        if (BankAcctStatusEnum.CLOSED.getValue().equals(status)) {
            addErrorMessage(data, String.format(isParent
                    ? ResManager.loadKDString("母账户（%1s）账户状态为已销户，无法操作！", "AbsTransBillValidator_23", "tmc-fca-business", new Object[0])
                    : ResManager.loadKDString("子账户（%1s）账户状态为已销户，无法操作！", "AbsTransBillValidator_25", "tmc-fca-business", new Object[0]), number));
        } else if (BankAcctStatusEnum.FREEZE.getValue().equals(status)
                && (isParent ? "fca_transdownbill" : "fca_transupbill").equals(entityName)) {
            addErrorMessage(data, String.format(isParent
                    ? ResManager.loadKDString("母账户（%1s）账户状态为冻结，无法操作！", "AbsTransBillValidator_24", "tmc-fca-business", new Object[0])
                    : ResManager.loadKDString("子账户（%1s）账户状态为冻结，无法操作！", "AbsTransBillValidator_26", "tmc-fca-business", new Object[0]), number));
        }
    }
}
