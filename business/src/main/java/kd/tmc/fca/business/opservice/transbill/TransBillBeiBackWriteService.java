/*
 * Applies a bank payment result, passed as JSON in the operation variable "result", to a transfer
 * bill. The result holds srcBillId and a payDetail map from entry id to that entry's payment
 * result, itself a JSON string. If any entry's bankPayState is OF, doFcaOnBankBillFail resets
 * qualifying entries to the initial pay status through the bill's sync operation. Otherwise every
 * entry's parsed result goes to TransBillPayStatusChangeHelper.transBillChangeStatusMap. Each log
 * line carries one timestamp, so the lines from a single call can be matched up.
 */
package kd.tmc.fca.business.opservice.transbill;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BeBillStatusEnum;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;
import kd.tmc.fca.common.enums.FcaTransPayChanEnum;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;
import kd.tmc.fca.common.helper.TransBillHelper;
import kd.tmc.fca.common.helper.TransBillPayStatusChangeHelper;
import kd.tmc.fca.common.property.DetailStatus;

/**
 * 银企接口-银行回写
 */
public class TransBillBeiBackWriteService extends AbstractTmcBizOppService {

    private final static Log logger = LogFactory.getLog(TransBillBeiBackWriteService.class);

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // Used only as a tag in the log lines below, to group the output of one call.
        Long currTime = new Date().getTime();
        logger.info("TransBillBeiBackWriteService--time: " + currTime + "  start");
        String resultStr = this.getOperationVariable().get("result");
        logger.info("TransBillBeiBackWriteService--time: " + currTime + "  resultStr");

        Map<String, Object> res = SerializationUtils.fromJsonString(resultStr, Map.class);
        Map<String, Object> entryRes = (Map<String,Object>) res.get("payDetail");

        //出现异常：异常状态都是OF
        boolean hasOfRecord = false;
        // Each value is parsed a second time, because it is a JSON string. One OF value is enough
        // to send the whole bill down the failure path: with three entries and one OF, no
        // per-entry status from the result is applied.
        if (!EmptyUtil.isEmpty(entryRes) && entryRes.size() > 0) {
            Iterator<Map.Entry<String, Object>> it = entryRes.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> mapEntry = it.next();
                logger.info("TransBillBeiBackWriteService--time: " + currTime + "  key:" + mapEntry.getKey()+ "  value:" + mapEntry.getValue());
            }
            // 异常都属于OF
            hasOfRecord = entryRes.values().stream()
                    .map(value -> SerializationUtils.fromJsonString(value.toString(), Map.class))
                    .anyMatch(payResult -> BeBillStatusEnum.OF.getValue().equals(payResult.get("bankPayState")));
        }

        logger.info("TransBillBeiBackWriteService--time: " + currTime + "  hasOfRecord:" + hasOfRecord);
        // The entity name of the first record is used both to load the bill and to run the sync
        // operation.
        String transBillEntity = dataEntities[0].getDataEntityType().getName();
        logger.info("TransBillBeiBackWriteService--time: " + currTime + "  transBillEntity:" + transBillEntity);

        // Only srcBillId drives the update; destBillId is just logged.
        Object srcBillId = res.get("srcBillId");
        Object destBillId = res.get("destBillId");
        logger.info("TransBillBeiBackWriteService--time: " + currTime + "  srcBillId:" + srcBillId + "  destBillId:" + destBillId);
        // 获取支付单据名称
        String bankTransBillName = TransBillHelper.getBankTransBillEntity(dataEntities[0]);
        logger.info("TransBillBeiBackWriteService--time: " + currTime + "  bankTransBillName:" + bankTransBillName);

        // The bill is reloaded by srcBillId, so its entrys carry state, paystatus and paychanel
        // for doFcaOnBankBillFail.
        DynamicObject transBill = BusinessDataServiceHelper.loadSingle(srcBillId, transBillEntity);

        // With any OF entry, the matching entries are reset through a sync operation. Otherwise
        // each entry's status is updated from its own payment result; a result without entries
        // changes nothing.
        if (hasOfRecord) {
            //整单付款状态异常
            doFcaOnBankBillFail(transBill, entryRes);
        } else if (!EmptyUtil.isEmpty(entryRes)) {
            //明细付款状态修改：entryRes--key:分录id  value:支付明细包对象
            Map<String, Map<String, String>> payDetail = new HashMap<>(entryRes.size());
            // Builds payDetail keyed by entry id, holding each entry's parsed result map.
            for (Map.Entry<String, Object> resEntry : entryRes.entrySet()) {
                String entryId = resEntry.getKey();
                Map<String, String> entryResMap = SerializationUtils.fromJsonString(resEntry.getValue().toString(), Map.class);
                payDetail.put(entryId, entryResMap);
                logger.info("TransBillBeiBackWriteService--time: " + currTime + "  entryId:" + entryId);
                if (entryResMap != null && entryResMap.size() > 0) {
                    Iterator<Map.Entry<String, String>> it = entryResMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, String> mapEntry = it.next();
                        logger.info("TransBillBeiBackWriteService--time: " + currTime + "  key:" + mapEntry.getKey()+ "  value:" + mapEntry.getValue());
                    }
                }
            }
            // srcBillId is converted through its string form, so it must be numeric; a non-numeric
            // value throws NumberFormatException.
            TransBillPayStatusChangeHelper.transBillChangeStatusMap(Long.valueOf(srcBillId.toString()), transBillEntity, payDetail, true);
        }
    }

    /**
     * An entry is reset only if it appears in the result, has normal state, BEIPROC pay status and
     * the BEI channel. It goes back to INIT pay status with its submit pay time cleared. Other
     * entries are left as they are.
     */
    private void doFcaOnBankBillFail(DynamicObject transBill, Map<String, Object> entryRes) {
        DynamicObjectCollection entries = transBill.getDynamicObjectCollection("entrys");
        Map<String, DetailStatus> payDetailMap = new HashMap<>();
        // 遍历分录
        for (DynamicObject entry : entries) {
            String state = (String)entry.get("state");
            String payStatus = (String)entry.get("paystatus");
            String paychanel = (String)entry.get("paychanel");
            // 明细：1、明细正常 2、付款状态时备付中 3、支付通道为备付金
            if (entryRes.containsKey(entry.getPkValue().toString()) && FcaTransDetailStatusEnum.NORMAL.getValue().equals(state)
                    && FcaTransPayStatusEnum.BEIPROC.getValue().equals(payStatus) && FcaTransPayChanEnum.BEI.getValue().equals(paychanel)) {
                DetailStatus ds = new DetailStatus(FcaTransPayStatusEnum.INIT.getValue(), null);
                ds.submitPayTime = null;
                // Keys are entry ids as strings, matching the keys in the payment result.
                payDetailMap.put(String.valueOf(entry.getPkValue()), ds);
            }
        }
        // 将付款状态置反
        OperateOption option = OperateOption.create();
        // The sync operation receives the reset map as JSON, the bill entity name and the source
        // marker "writeBack". If no entry qualifies, sync still runs with an empty map.
        option.setVariableValue("detailMap", JSON.toJSONString(payDetailMap));
        option.setVariableValue("dateType", transBill.getDataEntityType().getName());
        option.setVariableValue("source", "writeBack");
        TmcOperateServiceHelper.execOperate("sync", transBill.getDataEntityType().getName(), new DynamicObject[]{transBill}, option);
    }
}
