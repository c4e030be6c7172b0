/*
 * Reloads the selected transfer bills and sends each one separately through
 * TransBillPushHelper.pushIfmBill, collecting per-bill failures into one error. The first entry of
 * the first bill supplies the pay channel for the whole batch. With "bei" the bills are sent
 * directly; with any other channel every bill number must first win a lock under the pushIfmBill
 * key. Locks that were won are released in finally, and collected messages are thrown afterwards
 * as one KDBizException.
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
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.MutexServiceHelper;
import kd.tmc.fca.common.helper.TransBillPushHelper;

public class TransBillPushIfmService extends AbstractTmcBizOppService {
    private static Log logger = LogFactory.getLog(TransBillPushIfmService.class);

    @Override
    public List<String> getSelector() {
        return TransBillPushHelper.buildSelectors();
    }

    @Override
    public void process(DynamicObject[] dataEntities) {
        List<Long> pkIds = new ArrayList<>(10);
        for (DynamicObject transBill : dataEntities) {
            pkIds.add(transBill.getLong("id"));
        }
        // The bills are loaded again by id with the caller's object type, so the helper works on
        // freshly read data.
        DynamicObject[] transBills = BusinessDataServiceHelper.load(pkIds.toArray(), dataEntities[0].getDynamicObjectType());
        // Requires a first bill with at least one entry; its channel is applied to every bill
        // here.
        String way = transBills[0].getDynamicObjectCollection("entrys").get(0).getString("paychanel");
        StringJoiner errorMsg = new StringJoiner("\r\n");
        if ("bei".equals(way)) {
            dealPush(transBills, errorMsg);
        } else {
            List<String> requestIds = new ArrayList<>();
            List<String> requestFailIds = new ArrayList<>();
            try {
                List<String> billnos = Arrays.stream(transBills).map(bill -> bill.get("billno").toString()).collect(Collectors.toList());
                //①批量请求锁
                Map<String, Boolean> lockResultMap = MutexServiceHelper.batchRequest(billnos, "tmc-fca-business", "pushIfmBill");
                Iterator<Map.Entry<String, Boolean>> iterator = lockResultMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Boolean> next = iterator.next();
                    String key = next.getKey();
                    // Only locks actually won go into requestIds, the list that finally releases.
                    if (next.getValue()) {
                        requestIds.add(key);
                    } else {
                        requestFailIds.add(key);
                    }
                }
                // If any bill is already locked, nothing is sent; the exception is caught below,
                // where the non-empty requestFailIds keeps the message from being added twice.
                if (requestFailIds.size() > 0) {
                    errorMsg.add(ResManager.loadKDString(String.format("单据 %s 已被锁定，请稍后再试", JSON.toJSONString(requestFailIds)), "RecBusinessAccountImpl_0", "fi-cas-formplugin"));
                    throw new KDBizException(ResManager.loadKDString(String.format("单据 %s 已被锁定，请稍后再试", JSON.toJSONString(requestFailIds)), "RecBusinessAccountImpl_0", "fi-cas-formplugin"));
                }
                dealPush(transBills, errorMsg);
            } catch (Exception e) {
                logger.error("e is:", e);
                // A locked bill already has its message; any other failure is reported as well.
                if (requestFailIds.isEmpty()) {
                    errorMsg.add(String.valueOf(e));
                }
            } finally {
                //②批量释放锁
                MutexServiceHelper.batchRelease(requestIds, "tmc-fca-business", "pushIfmBill");
            }
        }
        // Holds CRLF-separated lock refusals, unexpected errors and billno:exception lines for
        // bills that failed.
        if (errorMsg.length() > 0) {
            throw new KDBizException(errorMsg.toString());
        }
    }

    private void dealPush(DynamicObject[] dataEntities, StringJoiner errorMsg) {
        // One call per bill with its own catch lets the remaining bills be sent after a failure.
        for (DynamicObject trans : dataEntities) {
            try {
                TransBillPushHelper.pushIfmBill(new DynamicObject[]{trans});
            } catch (Exception e) {
                logger.error("-" + trans.getString("billno"));
                logger.error(e);
                errorMsg.add(String.format("%s:%s", trans.get("billno"), e));
            }
        }
    }
}
