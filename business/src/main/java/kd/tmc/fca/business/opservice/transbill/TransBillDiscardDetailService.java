/*
 * Recomputes each transfer bill's billstatus from its entries after an entry is discarded. It then
 * saves the whole batch through the "save" operation with the option discardFlag set to "1".
 */
package kd.tmc.fca.business.opservice.transbill;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;

/**
 * @description 上划下拨单-撤销: 总单状态继承 明细状态
 */
public class TransBillDiscardDetailService extends AbstractTmcBizOppService {

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject data : dataEntities) {
            // Starts from the bill's current status; any entry in state "back" changes this local
            // value to AUDIT.
            String status = data.getString("billstatus");
            //明细是否全部撤销
            boolean isAllDiscard=true;
            // Cleared by any entry that is neither paid successfully nor discarded.
            boolean isAllPaidOrDiscard = true;
            boolean hasSuccess = false;
            DynamicObjectCollection entries = data.getDynamicObjectCollection("entrys");
            for (DynamicObject entry : entries) {
                String payStatus = entry.getString("paystatus");
                Object state = entry.get("state");
                if("back".equals(state)){
                    status = BillStatusEnum.AUDIT.getValue();
                }
                if(!"discard".equals(state)){
                    isAllDiscard = false;
                }
                //明细未支付成功且明细状态不是撤销时，不置为已付款
                if (!"paysuccess".equals(payStatus) && !"discard".equals(state)) {
                    isAllPaidOrDiscard = false;
                }
                if("paysuccess".equals(payStatus)){
                    hasSuccess = true;
                }
            }
            // The later checks run after this one and override it: all-discarded gives DISCARD,
            // and paid-or-discarded with at least one success gives PAYED.
            if(BillStatusEnum.AUDIT.getValue().equals(status)){
                data.set("billstatus", BillStatusEnum.AUDIT.getValue());
            }
            // A bill with no entries keeps isAllDiscard true and is set to DISCARD.
            if(isAllDiscard){
                data.set("billstatus", BillStatusEnum.DISCARD.getValue());
            }
            //有支付成功的明细且满足上述条件时，单据置为已付款
            if(hasSuccess && isAllPaidOrDiscard){
                data.set("billstatus", BillStatusEnum.PAYED.getValue());
            }
        }
        OperateOption op = OperateOption.create();
        op.setVariableValue("discardFlag", "1");
        // The entity name is taken from dataEntities[0], so the batch must be non-empty and hold a
        // single entity type.
        TmcOperateServiceHelper.execOperate("save", dataEntities[0].getDataEntityType().getName(), dataEntities, op);
    }
}
