/*
 * Manually books journal entries for transfer bills. process locks the bills by bill number
 * through a mutex service and stops with an error when any lock is refused. Otherwise it calls
 * dealBeforeBook, which builds journal info for each bill and sends it to a remote booking
 * service. Per-bill messages are gathered in one joiner and raised together as a single business
 * exception, after the granted locks are released. getSelector adds bill fields to the inherited
 * field list.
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
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.MutexServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.helper.JournalInfo;
import kd.tmc.fca.common.helper.TransBillHelper;
import kd.tmc.fca.common.helper.TransBillPayBookJournalBuilder;

/**
 * @description 手工登账
 */

public class ManualBookBillService  extends AbstractTmcBizOppService {

    private static final Log logger = LogFactory.getLog(ManualBookBillService.class);

    @Override
    public List<String> getSelector() {
        // Appends to the parent's list rather than a new one, so the base fields stay selected.
        List<String> selector =  super.getSelector();
        selector.add("entrys");
        selector.add("state");
        selector.add("paystatus");
        selector.add("paychanel");
        selector.add("iscashbill");
        selector.add("currency");
        selector.add("accountbank");
        selector.add("subacct");
        selector.add("billno");
        selector.add("locamt");
        selector.add("billstatus");
        selector.add("payreturntime");
        selector.add("payreturninfo");
        selector.add("discard_reason");
        selector.add("discard_user");
        selector.add("discard_time");
        selector.add("discard_time_str");
        selector.add("paydate");
        selector.add("payuser");
        selector.add("transsuccount");
        selector.add("transsucamt");
        selector.add("transamt");
        selector.add("acctgrpid");
        //柜台校验结果
        selector.add("bankcheckflag");
        selector.add("isifmbill");
        selector.add("isinneracccashbill");
        selector.add("transbilldate");
        selector.add("createtime");

        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // Holds one message per line; any text left here at the end becomes one exception.
        StringJoiner errorMsg = new StringJoiner("\r\n");
        List<String> requestIds = new ArrayList<>();
        List<String> requestFailIds = new ArrayList<>();
        try{
            List<String> billnos = Arrays.stream(dataEntities).map(bill -> bill.get("billno").toString()).collect(Collectors.toList());
            // Maps each bill number to whether its lock was granted; only granted keys go into
            // requestIds, so finally releases just those.
            Map<String, Boolean> lockResultMap= MutexServiceHelper.batchRequest(billnos, "tmc-fca-business", "manualBook");
            Iterator<Map.Entry<String, Boolean>> iterator = lockResultMap.entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry<String, Boolean> next = iterator.next();
                String key = next.getKey();
                if(next.getValue()){
                    requestIds.add(key);
                }else{
                    requestFailIds.add(key);
                }
            }
            // If any lock is refused, no bill is booked: the message is added here, and the
            // exception thrown is caught below, logged, and not added a second time.
            if(requestFailIds.size() > 0){
                errorMsg.add(ResManager.loadKDString(String.format("单据 %s 已被锁定，请稍后再试", JSON.toJSONString(requestFailIds)), "RecBusinessAccountImpl_0", "fi-cas-formplugin"));
                throw new KDBizException(ResManager.loadKDString(String.format("单据 %s 已被锁定，请稍后再试", JSON.toJSONString(requestFailIds)), "RecBusinessAccountImpl_0", "fi-cas-formplugin"));
            }
            dealBeforeBook(dataEntities, errorMsg);
        }catch (Exception  e){
            logger.error("e is:", e);
            // A locked bill already has its message; any other failure is reported as well.
            if (requestFailIds.isEmpty()) {
                // Any other failure, such as a bill number that is null, is reported as the
                // exception's toString text.
                errorMsg.add(String.valueOf(e));
            }
        }finally {
            // Runs on every path, so locks already taken are released even when a lock was refused
            // or an error was thrown.
            MutexServiceHelper.batchRelease(requestIds, "tmc-fca-business", "manualBook");
        }

        // Thrown only after release, carrying every per-bill message; with no messages, process
        // returns normally.
        if(errorMsg.length() > 0){
            throw new KDBizException(errorMsg.toString());
        }
    }


	/**
	 * Handles each bill on its own: a failure adds a message and moves to the next bill, so some
	 * bills may be booked while others fail.
	 */
	private void dealBeforeBook(DynamicObject[] dataEntities, StringJoiner errorMsg) {
		for (DynamicObject tranBill : dataEntities) {
			if (TransBillHelper.isInnerAcctTrans(tranBill)) {// 内部账户交易单在内部金融登账
				errorMsg.add(String.format(ResManager.loadKDString("%s:内部账户不需要登账，在内部金融登账;",
						"ManualBookBillService_1", "tmc-fca-business"), tranBill.get("billno")));
			} else {
				// 生成日记账信息并登账
				List<JournalInfo> paySuccInfos = TransBillPayBookJournalBuilder.doJournalInfoList(tranBill, null);
				// An empty or missing journal list is reported as a bill that is a receipt or
				// whose transaction did not succeed.
				if(!EmptyUtil.isEmpty(paySuccInfos)){
					try {
						// The whole journal list is sent as one JSON string argument to the book
						// method of the cas booking service in the fi cloud.
						DispatchServiceHelper.invokeBizService("fi", "cas", "tmcbookservice", "book", new Object[] { SerializationUtils.toJsonString(paySuccInfos) });
						logger.info("book success !", tranBill.get("billno"));
					} catch (Exception e) {
						logger.error("book Exception is:", e);
						// A booking error is logged and turned into a per-bill message, so the
						// loop goes on with the remaining bills.
						errorMsg.add(String.format(ResManager.loadKDString("%s:手动登账失败;", "ManualBookBillService_4", "tmc-fca-business"), tranBill.get("billno")));
					}
				}else{
					errorMsg.add(String.format(ResManager.loadKDString("%s:单据为付款或者交易未成功，不能手动登账;", "ManualBookBillService_2", "tmc-fca-business"), tranBill.get("billno")));
				}
			}
		}
	}
}
