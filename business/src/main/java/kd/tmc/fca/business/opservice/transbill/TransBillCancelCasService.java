/*
 * Cancels the cash transactions generated for the selected transfer bills. It reloads the bills in
 * full and collects the ids of entries whose iscashbill is "0" and that are not paid. It then
 * locks every bill number under "cancelCas", and only if all locks are granted does it pass each
 * bill, with those ids, to TransBillPushHelper.cancelCasBill. Errors from every step go into one
 * message; granted locks are released in finally, and the combined message is thrown at the end.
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
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;
import kd.tmc.fca.common.helper.TransBillPushHelper;

/**
 * 取消生成现金交易
 */
public class TransBillCancelCasService extends AbstractTmcBizOppService {

    private static Log logger = LogFactory.getLog(TransBillCancelCasService.class);

    @Override
    public List<String> getSelector() {
        return TransBillPushHelper.buildSelectors();
    }

    @Override
    public void process(DynamicObject[] dataEntities) {
        List<Long> pkIds = new ArrayList<>(10);
        for(DynamicObject transBill : dataEntities){
            pkIds.add(transBill.getLong("id"));
        }
        //实际数据
        DynamicObject[] transBills = BusinessDataServiceHelper.load(pkIds.toArray(), dataEntities[0].getDynamicObjectType());

        // One list for all bills, passed unchanged with each bill to cancelCasBill.
        List<String> cancelIds = new ArrayList<>(8);    //未生成过现金流水的id
        // 单据
        for(DynamicObject bill : transBills){
            DynamicObjectCollection entries = bill.getDynamicObjectCollection("entrys");
            // 分录
            for (DynamicObject entry : entries) {
                String payStatus = entry.getString("paystatus");
                // Entries that are already paid are left out; e.g. an entry with iscashbill "0"
                // and PAYSUCCESS status is not cancelled.
                if ("0".equals(entry.getString("iscashbill")) && !FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(payStatus)) {
                    cancelIds.add(entry.getPkValue().toString());
                }
            }
        }

        List<String> requestIds = new ArrayList<>();
        List<String> requestFailIds = new ArrayList<>();
        //用于拼接错误信息
        StringJoiner errorMsg = new StringJoiner("\r\n");
        try {
            //加锁
            List <String> billnos = Arrays.stream(transBills).map(bill -> bill.get("billno").toString()).collect(Collectors.toList());
            // Locks are requested per bill number; only the granted ones go into requestIds, so
            // the release in finally frees only the locks this call holds.
            Map<String, Boolean> lockResultMap = MutexServiceHelper.batchRequest(billnos, "tmc-fca-business","cancelCas");
            for (Iterator<Map.Entry<String, Boolean>> iterator = lockResultMap.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry<String, Boolean> next = iterator.next();
                String key = next.getKey();
                if (next.getValue()) {
                    requestIds.add(key);
                } else {
                    requestFailIds.add(key);
                }
            }
            // If any bill is already locked, nothing is cancelled. The message is recorded before
            // the throw because the catch below only logs this exception; the recorded message is
            // rethrown after the locks are released.
            if (requestFailIds.size() > 0) {
                errorMsg.add(ResManager.loadKDString(String.format("单据 %s 已被锁定，请稍后再试", JSON.toJSONString(requestFailIds)), "RecBusinessAccountImpl_0", "fi-cas-formplugin"));
                throw new KDBizException(ResManager.loadKDString(String.format("单据 %s 已被锁定，请稍后再试", JSON.toJSONString(requestFailIds)), "RecBusinessAccountImpl_0", "fi-cas-formplugin"));
            }
            dealCancel(transBills,errorMsg, cancelIds);
        } catch (Exception e) {
            logger.error("e is:", e);
            // A locked bill already has its message; any other failure is reported as well.
            if (requestFailIds.isEmpty()) {
                errorMsg.add(String.valueOf(e));
            }
        } finally {
            MutexServiceHelper.batchRelease(requestIds, "tmc-fca-business","cancelCas");
        }
        // Throwing only after the locks are released means one failing bill neither stops the
        // others nor leaves its lock held.
        if (errorMsg.length() > 0) {
            throw new KDBizException(errorMsg.toString());
        }
    }

    /**
     * Each bill is cancelled in its own try, so a failure is recorded as "billno:exception" and
     * the loop goes on with the next bill.
     */
    private void dealCancel(DynamicObject[] dataEntities, StringJoiner errorMsg, List<String> cancelIds){
        for(DynamicObject trans : dataEntities){
            try{
                TransBillPushHelper.cancelCasBill(new DynamicObject[]{trans}, cancelIds);
            }catch(Exception e){
                logger.error("-" + trans.getString("billno"));
                logger.error(e);
                errorMsg.add(String.format("%s:%s", trans.get("billno"), e));
            }
        }
    }

}
