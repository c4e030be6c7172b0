/*
 * Cancels payment on transfer bills. Every entry's downstream-generation flags are reset to "0".
 * Entries that are not discarded, not on the BEI channel and in PAYSUCCESS status get a
 * DetailStatus that returns them to INIT with no submit time, pay date or payer. If any bill has
 * no such entry, the whole operation aborts before any status change is applied. Only after every
 * bill passes is each bill handed, with the shared map, to TransBillPayStatusChangeHelper with
 * AUDIT as the target bill status.
 */
package kd.tmc.fca.business.opservice.transbill;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;
import kd.tmc.fca.common.enums.FcaTransPayChanEnum;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;
import kd.tmc.fca.common.helper.TransBillPayStatusChangeHelper;
import kd.tmc.fca.common.property.DetailStatus;

/**
 * 上划下拨单取消付款：将已付款成功的明细付款状态重置为初始状态
 */
public class TransBillCancelPayService extends AbstractTmcBizOppService {

    /**
     * Extra field names supplied by the caller, appended in getSelector after the fixed header
     * fields.
     */
    private Set<String> selectorStr;

    public TransBillCancelPayService(Set<String> selectorStr){
        this.selectorStr=selectorStr;
    }
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("entrys");
        selector.add("state");
        selector.add("paystatus");
        selector.add("paychanel");
        selector.add("iscashbill");
        selector.add("currency");
        selector.add("accountbank");
        selector.add("paydate");
        selector.add("payuser");
        selector.add("subacct");
        selector.add("billstatus");
        selector.add("transsuccount");
        selector.add("transsucamt");
        selector.add("transamt");
        selector.add("submitpaytime");
        selector.add("payreturntime");
        selector.add("payreturninfo");
        selector.add("discard_reason");
        selector.add("discard_user");
        selector.add("discard_time");
        selector.add("discard_time_str");
        selector.add("company");
        selector.add("bizdate");
        selector.add("acctgrpid");
        selector.add("bankcheckflag");
        selector.add("isifmbill");
        selector.add("isinneracccashbill");
        selector.addAll(selectorStr);
        selector.add("entrys.isifmbill");
        selector.add("entrys.isinneracccashbill");
        selector.add("entrys.iscashbill");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // An empty batch returns at once, so neither the check nor the helper runs.
        if(dataEntities.length==0){
            return;
        }
        // Keyed by entry primary key as a string and shared by all bills, so each helper call
        // receives the entries of every bill.
        Map<String, DetailStatus> payDetailMap = new HashMap<String, DetailStatus>();

        for (DynamicObject data : dataEntities) {
            DynamicObjectCollection entries = data.getDynamicObjectCollection("entrys");
            boolean cancelFlag = false;
            for (DynamicObject entry : entries) {
                String state = entry.getString("state");
                String payStatus = entry.getString("paystatus");
                String paychanel = entry.getString("paychanel");
                //重置明细的下游单据生成标记
                entry.set("iscashbill", null);
                entry.set("iscashbill", "0");
                entry.set("isifmbill", null);
                entry.set("isifmbill", "0");
                entry.set("isinneracccashbill", null);
                entry.set("isinneracccashbill", "0");
                //明细作废不处理
                if (FcaTransDetailStatusEnum.DISCARD.getValue().equals(state) ||
                        //备案渠道不处理
                        FcaTransPayChanEnum.BEI.getValue().equals(paychanel) ||
                                //未支付成功 不处理
                            !FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(payStatus)){
                    // Skipped entries get no DetailStatus in the map.
                    continue;
                }

                DetailStatus ds = new DetailStatus();
                // The object is stored before its setters run, which works because the map holds
                // this same reference.
                payDetailMap.put(entry.getPkValue().toString(), ds);
                ds.setPayStatus(FcaTransPayStatusEnum.INIT.getValue());
                ds.setSubmitPayTime(null);
                ds.setPayDate(null);
                // The payer is cleared with 0L rather than null.
                ds.setPayUserId(0L);

                cancelFlag = true;
            }
            // For example, a bill whose only entries are one discarded and one still paying sets
            // no flag and throws. The helper loop is then never reached for any bill in the batch.
            if(!cancelFlag){
                throw new KDBizException(ResManager.loadKDString("没有符合条件的取消付款明细。", "TransBillCancelPayService_0", "tmc-fca-business", new Object[0]));
            }
        }
        for (DynamicObject dataEntity : dataEntities) {
            TransBillPayStatusChangeHelper.transBillChangeStatusProcess(dataEntity, dataEntity.getDataEntityType().getName(), payDetailMap, BillStatusEnum.AUDIT.getValue(),false,false);
        }
    }

}
