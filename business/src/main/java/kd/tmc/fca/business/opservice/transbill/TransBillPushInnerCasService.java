/*
 * Reloads the selected transfer bills and sends each one separately through
 * TransBillPushHelper.pushCasInnerAcctBill, collecting each bill's failure into one error. The pay
 * channel on the first entry of the first bill governs the whole batch. For "bei" the bills go out
 * without locking; otherwise every bill number must be locked under the pushCasInner key, and
 * sending begins only when all locks succeed. Acquired locks are released in finally, after which
 * any collected text is raised as a single KDBizException.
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

public class TransBillPushInnerCasService extends AbstractTmcBizOppService {
    private static Log logger = LogFactory.getLog(TransBillPushInnerCasService.class);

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
        // Fetches the bills again by id using the incoming object type, so sending uses data read
        // here rather than the passed objects.
        DynamicObject[] transBills = BusinessDataServiceHelper.load(pkIds.toArray(), dataEntities[0].getDynamicObjectType());
        // At least one bill with at least one entry is needed; this channel value is used for all
        // bills.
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
                Map<String, Boolean> lockResultMap = MutexServiceHelper.batchRequest(billnos, "tmc-fca-business", "pushCasInner");
                Iterator<Map.Entry<String, Boolean>> iterator = lockResultMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Boolean> next = iterator.next();
                    String key = next.getKey();
                    // Acquired bill numbers are tracked so that only these locks are released in
                    // finally.
                    if (next.getValue()) {
                        requestIds.add(key);
                    } else {
                        requestFailIds.add(key);
                    }
                }
                // A single locked bill blocks the whole batch before sending; the catch below sees
                // requestFailIds non-empty and does not repeat the message.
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
                MutexServiceHelper.batchRelease(requestIds, "tmc-fca-business", "pushCasInner");
            }
        }
        // Collects CRLF-separated lock refusals, other errors and a billno:exception line for each
        // bill that failed.
        if (errorMsg.length() > 0) {
            throw new KDBizException(errorMsg.toString());
        }
    }

    private void dealPush(DynamicObject[] dataEntities, StringJoiner errorMsg) {
        // Each bill is sent in its own call inside its own try, so an error on one leaves the
        // others to proceed.
        for (DynamicObject trans : dataEntities) {
            try {
                TransBillPushHelper.pushCasInnerAcctBill(new DynamicObject[]{trans});
            } catch (Exception e) {
                logger.error("-" + trans.getString("billno"));
                logger.error(e);
                errorMsg.add(String.format("%s:%s", trans.get("billno"), e));
            }
        }
    }
}
