/*
 * Reloads the selected transfer bills and pushes each one separately through
 * TransBillPushHelper.pushCasBill, gathering per-bill failures into one error. The pay channel of
 * the first bill's first entry picks the path for the whole batch. For "bei" the bills are pushed
 * at once; otherwise each bill number is first locked under the pushCas key, and pushing starts
 * only if every lock is granted. Granted locks are released in finally, and any gathered message
 * is then thrown as a single KDBizException.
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

public class TransBillPushCasService extends AbstractTmcBizOppService {

    private static Log logger = LogFactory.getLog(TransBillPushCasService.class);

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
        StringJoiner errorMsg = new StringJoiner("\r\n");
        // Reloads the bills by id with the same object type, so the push reads the fields loaded
        // for that type rather than the objects handed in.
        DynamicObject[] transBills = BusinessDataServiceHelper.load(pkIds.toArray(), dataEntities[0].getDynamicObjectType());
        // Needs at least one bill with at least one entry; this one entry's channel decides for
        // every bill in the batch.
        String way = transBills[0].getDynamicObjectCollection("entrys").get(0).getString("paychanel");
        if ("bei".equals(way)) {
            dealPush(transBills, errorMsg);
        } else {
            List<String> requestIds = new ArrayList<>();
            List<String> requestFailIds = new ArrayList<>();
            try {
                List<String> billnos = Arrays.stream(transBills).map(bill -> bill.get("billno").toString()).collect(Collectors.toList());
                //①批量请求锁
                Map<String, Boolean> lockResultMap = MutexServiceHelper.batchRequest(billnos, "tmc-fca-business", "pushCas");
                Iterator<Map.Entry<String, Boolean>> iterator = lockResultMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Boolean> next = iterator.next();
                    String key = next.getKey();
                    // Granted bill numbers are kept so that finally releases only the locks this
                    // call holds.
                    if (next.getValue()) {
                        requestIds.add(key);
                    } else {
                        requestFailIds.add(key);
                    }
                }
                // One refused lock stops the whole batch before any push; the throw lands in the
                // catch below, which adds no second message because requestFailIds is not empty.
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
                MutexServiceHelper.batchRelease(requestIds, "tmc-fca-business", "pushCas");
            }
        }
        // Joined with CRLF, this carries lock refusals, unexpected errors and each failed bill as
        // billno:exception.
        if (errorMsg.length() > 0) {
            throw new KDBizException(errorMsg.toString());
        }
    }

    private void dealPush(DynamicObject[] dataEntities, StringJoiner errorMsg) {
        // Each bill is pushed in its own call and its exception is caught, so one failure does not
        // stop the rest.
        for (DynamicObject trans : dataEntities) {
            try {
                TransBillPushHelper.pushCasBill(new DynamicObject[]{trans});
            } catch (Exception e) {
                logger.error("-" + trans.getString("billno"));
                logger.error(e);
                errorMsg.add(String.format("%s:%s", trans.get("billno"), e));
            }
        }
    }

}
