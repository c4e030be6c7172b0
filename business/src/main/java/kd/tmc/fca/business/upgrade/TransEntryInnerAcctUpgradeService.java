/*
 * Fills in the bank account of each entry's inner account on up-transfer and down-transfer
 * settlement bills whose entries have none yet. upgrade builds one filter, loads both bill types
 * with it and passes each array through setInnerAcct, which sets the field on the entries. It then
 * saves both results inside a new transaction. Any exception rolls that transaction back and is
 * returned as an error in the JSON result rather than thrown.
 */
package kd.tmc.fca.business.upgrade;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.tmc.fbp.common.constant.RpcResult;
import kd.tmc.fbp.common.constant.RpcResultStatusCode;
import kd.tmc.fbp.common.helper.TmcAccountHelper;
import kd.tmc.fca.common.helper.TransBillHelper;

/**
 * @description: 上划结算单、下拨结算单分录内部账户对应银行账户升级处理
 */
public class TransEntryInnerAcctUpgradeService {
    public String upgrade() {
        RpcResult rpcResult = new RpcResult();
        // requiresNew gives the loads and both saves their own transaction, so a failure while
        // saving down bills also undoes the saved up bills.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                // An id of 0 selects entries whose inneracctbank reference is empty; the status
                // list below further limits the load to bills in those five statuses.
                QFilter qFilter = new QFilter("entrys.inneracctbank.id", "=", 0);

                List<String> stat = new ArrayList<>(5);
                stat.add("A");
                stat.add("B");
                stat.add("C");
                stat.add("D");
                stat.add("P");
                qFilter.and("billstatus", "in", stat);

                // 上划结算单
                DynamicObject[] transUpBills = BusinessDataServiceHelper.load("fca_transupbill",
                        "currency, entrys.subacct,entrys.inneracctbank", qFilter.toArray());
                // Only currency and the two entry fields are loaded, which is all setInnerAcct
                // reads and writes; the same filter array is reused for down bills.
                List<DynamicObject> upgradeUpList = setInnerAcct(transUpBills);

                // 下拨结算单
                DynamicObject[] transDownBills = BusinessDataServiceHelper.load("fca_transdownbill",
                        "currency, entrys.subacct,entrys.inneracctbank", qFilter.toArray());
                List<DynamicObject> upgradeDownList = setInnerAcct(transDownBills);

                // Empty lists are skipped so save is not called with an empty array.
                if (upgradeUpList.size() > 0) {
                    SaveServiceHelper.save(upgradeUpList.toArray(new DynamicObject[upgradeUpList.size()]));
                }
                if (upgradeDownList.size() > 0) {
                    SaveServiceHelper.save(upgradeDownList.toArray(new DynamicObject[upgradeDownList.size()]));
                }
            } catch (Exception e) {
                // Marking rollback before the handle closes undoes any save already made, and the
                // stack trace becomes the result message so the caller can see the cause.
                txHandle.markRollback();
                String exception = ExceptionUtils.getExceptionStackTraceMessage(e);
                rpcResult.setStatusCode(RpcResultStatusCode.ERROR);
                rpcResult.setMessage(exception);
            }
        }
        // The error path is the only one that sets a status code; on success the result keeps the
        // status RpcResult starts with.
        return JSON.toJSONString(rpcResult);
    }

    /**
     * For each bill, finds the inner account of every entry's sub-account in the bill currency and
     * sets the entry's inneracctbank to that inner account's bank account. Entries with no
     * matching inner account keep their current value. Every bill is added to the list whether or
     * not an entry changed, so upgrade saves all loaded bills.
     */
    private List<DynamicObject> setInnerAcct(DynamicObject[] transBills) {
        List<DynamicObject> upgradeList = new ArrayList<>(transBills.length);
        if (transBills != null && transBills.length > 0) {
            for (DynamicObject bill : transBills) {
                DynamicObjectCollection entrys = bill.getDynamicObjectCollection("entrys");
                DynamicObject currency = bill.getDynamicObject("currency");
                for (DynamicObject entry : entrys) {
                    DynamicObject subAcct = entry.getDynamicObject("subacct");
                    DynamicObject innerAcct = TransBillHelper.getSubInnerAcct(subAcct, currency);
                    if (innerAcct != null) {
                        entry.set("inneracctbank", TmcAccountHelper.getBankAcctByInnerAcct(innerAcct));
                    }
                }
                upgradeList.add(bill);
            }
        }
        return upgradeList;
    }

}
