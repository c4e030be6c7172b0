/*
 * Fills a new change-of-payment-channel bill from the source bill named by the custom parameters
 * sourceId and sourceType; if either is missing, the new bill stays empty. It loads the source
 * bill, copies its id, type and company to the header, and adds one row for each eligible source
 * row, holding that row's id as a string.
 */
package kd.tmc.fca.formplugin.transbill;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;

/**
 * 变更支付渠道单：由上划/下拨单（sourceId、sourceType）新增时，带出源单、公司、原支付渠道和可变更的明细；新支付渠道由用户录入
 */
public class TransBillChgpayEdit extends AbstractBillPlugIn {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Object sourceId = this.getView().getFormShowParameter().getCustomParam("sourceId");
        String sourceType = (String) this.getView().getFormShowParameter().getCustomParam("sourceType");
        if (sourceId == null || sourceType == null) {
            return;
        }
        DynamicObject sourceBill = BusinessDataServiceHelper.loadSingle(sourceId, sourceType);
        this.getModel().setValue("sourcebillid", sourceId);
        this.getModel().setValue("sourcebilltype", sourceType);
        this.getModel().setValue("company", sourceBill.getDynamicObject("company"));
        // 与源单变更支付渠道按钮相同：未作废、未删除，且支付失败或正常待支付的明细
        for (DynamicObject entry : sourceBill.getDynamicObjectCollection("entrys")) {
            String payStatus = entry.getString("paystatus");
            String state = entry.getString("state");
            // && binds tighter than ||, so INIT counts only together with NORMAL, while PAYFAIL
            // passes in any state except discarded or deleted.
            if (!FcaTransDetailStatusEnum.DISCARD.getValue().equals(state) && !FcaTransDetailStatusEnum.DELETE.getValue().equals(state)
                    && (FcaTransPayStatusEnum.PAYFAIL.getValue().equals(payStatus)
                    || FcaTransDetailStatusEnum.NORMAL.getValue().equals(state) && FcaTransPayStatusEnum.INIT.getValue().equals(payStatus))) {
                // prevpaychan is a header field, so when several rows match it ends up holding the
                // channel of the last one.
                this.getModel().setValue("prevpaychan", entry.getString("paychanel"));
                this.getModel().setValue("sourceentryid", String.valueOf(entry.getPkValue()), this.getModel().createNewEntryRow("entrys"));
            }
        }
    }
}
