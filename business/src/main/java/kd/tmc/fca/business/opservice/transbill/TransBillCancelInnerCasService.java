/*
 * Cancels generated inner-account cash details for the selected transfer bills. It reloads the
 * bills by id and collects the ids of entries whose isinneracccashbill flag is "0". It then takes
 * a batch mutex on every bill number and calls dealCancel only if all locks were granted. Lock
 * failures, per-bill helper failures and other exceptions all go into one CRLF-joined message. The
 * locks that were granted are released in finally, and one KDBizException carrying the whole
 * message is thrown afterwards if any message was collected.
 */
package kd.tmc.fca.business.opservice.transbill;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.MutexServiceHelper;
import kd.tmc.fca.common.helper.TransBillPushHelper;

/**
 * @description 上划下拨单取消生成内部账户明细
 */
public class TransBillCancelInnerCasService extends AbstractTmcBizOppService {

    private static Log logger = LogFactory.getLog(TransBillCancelInnerCasService.class);

    @Override
    public List<String> getSelector() {
        // The fields loaded for this operation are whatever TransBillPushHelper.buildSelectors
        // returns.
        return TransBillPushHelper.buildSelectors();
    }

    public void process(DynamicObject[] dataEntities) {
        List<Long> pkIds = new ArrayList<>(10);
        for (DynamicObject transBill : dataEntities) {
            pkIds.add(transBill.getLong("id"));
        }
        // Requires at least one entity, because the entity type for the reload is read from
        // dataEntities[0].
        DynamicObject[] transBills = BusinessDataServiceHelper.load(pkIds.toArray(), dataEntities[0].getDynamicObjectType());
        // One id list is built across all bills and passed whole to every per-bill cancel call.
        List<String> cancelIds = new ArrayList<>(8);
        for (DynamicObject bill : transBills) {
            DynamicObjectCollection entries = bill.getDynamicObjectCollection("entrys");
            for (DynamicObject entry : entries) {
                if ("0".equals(entry.getString("isinneracccashbill"))) {
                    cancelIds.add(entry.getPkValue().toString());//取消生成内部账户明细的明细id
                }
            }
        }
        // Only ids in requestIds are released in finally, so a lock that was refused is never
        // released by this call.
        List<String> requestIds = new ArrayList<>();
        List<String> requestFailIds = new ArrayList<>();
        StringJoiner errorMsg = new StringJoiner("\r\n");
        try {
            // 开始加锁
            List<String> billnos = Arrays.stream(transBills).map(bill -> bill.get("billno").toString()).collect(Collectors.toList());
            // The result maps each bill number to whether its lock was granted. For example, bills
            // A and B with A already held elsewhere gives {A:false, B:true}, so B goes to
            // requestIds and A to requestFailIds. B is still released in finally.
            Map<String, Boolean> lockResultMap = MutexServiceHelper.batchRequest(billnos, "tmc-fca-business", "CancelCasInner");
            Iterator<Map.Entry<String, Boolean>> iterator = lockResultMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Boolean> next = iterator.next();
                String key = next.getKey();
                if (next.getValue()) {
                    requestIds.add(key);
                } else {
                    requestFailIds.add(key);
                }
            }
            // The message is added to errorMsg before throwing because the catch below only logs this throw.
            // The throw after finally is what reports it to the caller.
            if (requestFailIds.size() > 0) {
                errorMsg.add(ResManager.loadKDString(String.format("单据 %s 已被锁定，请稍后再试", JSON.toJSONString(requestFailIds)), "RecBusinessAccountImpl_0", "fi-cas-formplugin", new Object[0]));
                throw new KDBizException(ResManager.loadKDString(String.format("单据 %s 已被锁定，请稍后再试", JSON.toJSONString(requestFailIds)), "RecBusinessAccountImpl_0", "fi-cas-formplugin", new Object[0]));
            }
            // 加锁结束
            dealCancel(transBills, errorMsg, cancelIds);
        } catch (Exception e) {
            logger.error("e is:", e);
            // A locked bill already has its message; any other failure is reported as well.
            if (requestFailIds.isEmpty()) {
                errorMsg.add(String.valueOf(e));
            }
        } finally {
            // 释放锁
            MutexServiceHelper.batchRelease(requestIds, "tmc-fca-business", "CancelCasInner");
        }
        // A non-empty joiner means at least one lock, helper or other failure was recorded.
        if (errorMsg.length() > 0) {
            throw new KDBizException(errorMsg.toString());
        }
    }

    /**
     * Each bill is cancelled on its own, so a failure is recorded as "billno:exception" and the
     * remaining bills are still processed.
     */
    private void dealCancel(DynamicObject[] dataEntities, StringJoiner errorMsg, List<String> cancelIds) {
        for (DynamicObject trans : dataEntities) {
            try {
                TransBillPushHelper.cancelCasInnerAcctBill(new DynamicObject[]{trans}, cancelIds);
            } catch (Exception e) {
                logger.error("-" + trans.getString("billno"));
                logger.error(e);
                errorMsg.add(String.format("%s:%s", trans.get("billno"), e));
            }
        }
    }


}
