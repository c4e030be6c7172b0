/*
 * Applies an audited payment-channel change bill to its source transfer bill. It reloads the first
 * change bill in the batch and loads the source bill named by sourcebillid and sourcebilltype. It
 * clears the source bill's ischangepaych flag, then copies the new channel onto each matched
 * source entry and sets that entry's state to NORMAL. Only the source bill is saved.
 */
package kd.tmc.fca.business.opservice.transbill;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;
import kd.tmc.fca.common.helper.TransBillPayStatusChangeHelper;

/**
 * @description 支付渠道变更单：单据审核
 */
public class TransBillChgpayAuditService extends AbstractTmcBizOppService {

    /**
     * Created with TransBillPayStatusChangeHelper's class, so these log lines appear under that
     * helper's logger name.
     */
    private static Log logger = LogFactory.getLog(TransBillPayStatusChangeHelper.class);

    @Override
    public List<String> getSelector() {
        return super.getSelector();
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // The start time serves as a tag that ties together all log lines of one run.
        Long currTime = new Date().getTime();
        logger.info("TransBillChgpayAuditService: "+currTime+"  start");
        //获取支付渠道变更单，以及其源单
        DynamicObject chgpayBill = dataEntities[0];
        // getSelector adds no fields, so the change bill is reloaded in full from fca_transchgbill
        // by primary key.
        chgpayBill = BusinessDataServiceHelper.loadSingle(chgpayBill.getPkValue(),"fca_transchgbill");

        DynamicObject sourceBill = BusinessDataServiceHelper.loadSingle(chgpayBill.getLong("sourcebillid"),chgpayBill.getString("sourcebilltype"));
        logger.info("TransBillChgpayAuditService: "+currTime+"  chgpayBill:"+chgpayBill.getPkValue()
        		+"  sourceBill:"+sourceBill.getPkValue());
        //清除源单-变更支付渠道标记
        sourceBill.set("ischangepaych", "0");

        //根据明细id进行分录映射，设置源单支付渠道、明细状态
        DynamicObjectCollection sourceEntrys = sourceBill.getDynamicObjectCollection("entrys");
        Map<String, DynamicObject> sourceEntryMap = new HashMap<>();
        for(DynamicObject entry:sourceEntrys){
            // Keys are the Long primary key turned into a string so they can match the string
            // sourceentryid; for example, primary key 123 becomes "123".
            sourceEntryMap.put(String.valueOf((Long)entry.getPkValue()),entry);
        }
        String newPaychanel = chgpayBill.getString("paychan");
        DynamicObjectCollection entrys = chgpayBill.getDynamicObjectCollection("entrys");
        for (DynamicObject entry : entrys) {
            String sourceentryid = entry.getString("sourceentryid");
            DynamicObject sourceEntry = sourceEntryMap.get(sourceentryid);
            // Change entries whose sourceentryid has no match in the source bill are skipped
            // without error.
            if(sourceEntry!=null){
                sourceEntry.set("paychanel",newPaychanel);
                //明细状态恢复为正常
                sourceEntry.set("state", FcaTransDetailStatusEnum.NORMAL.getValue());
                logger.info("TransBillChgpayAuditService: "+currTime+"  newPaychanel:"+newPaychanel
                		+"  sourceentryid:"+sourceentryid);
            }
        }

        // Only the source bill is saved here; the change bill is not.
        BusinessDataServiceHelper.save(sourceBill.getDataEntityType(), new DynamicObject[]{ sourceBill });
    }
}
