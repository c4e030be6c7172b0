/*
 * Checks, before a pay-channel change is submitted, that the source bill is audited and not
 * already being changed.
 */
package kd.tmc.fca.business.validate.transbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * 变更支付渠道提交 validator
 */
public class TransBillChgpaySubmitValidator extends AbstractTmcBizOppValidator {

    /**
     * Adds the source bill id and type, which validate needs to load the source bill.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("sourcebilltype");
        selector.add("sourcebillid");
        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity extendedDataEntity : dataEntity) {
            // 判断源单状态是否是已审核
            DynamicObject data = extendedDataEntity.getDataEntity();
            // Loads the current stored source bill, so the status reflects the database rather
            // than the change bill's copy.
            DynamicObject dbTransBill = TmcDataServiceHelper.loadSingle(data.getLong("sourcebillid"),
                    data.getString("sourcebilltype"));
            Object billStatus = dbTransBill.get("billstatus");
            if(!BillStatusEnum.AUDIT.getValue().equals(billStatus)){
                addErrorMessage(extendedDataEntity, ResManager.loadKDString("单据状态不是已审核，无法变更支付渠道。", "TransBillChgpaySubmitValidator_0", "tmc-fca-business"));
                // An unaudited bill gets only this message; the in-progress check is skipped for
                // it.
                continue;
            }
            String ischangepaych = dbTransBill.getString("ischangepaych");
            // The flag is compared as its string form, so only a stored true value blocks the
            // submit.
            if("true".equals(ischangepaych)){
                addErrorMessage(extendedDataEntity, ResManager.loadKDString("单据正在变更支付渠道，无法变更支付渠道。", "TransBillChgpaySubmitValidator_1", "tmc-fca-business"));
            }
        }

    }
}
