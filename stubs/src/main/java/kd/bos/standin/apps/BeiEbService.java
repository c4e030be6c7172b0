// Stand-in for the bank interface application (tmc/bei ebService), the bank being a plain device: generateTransBill
// saves one bank transfer bill per pay bill from the payments; pay sends bank bills to the bank, which pays an entry
// when the payer account's stored bank balance (bei_bankbalance) covers it ("TS": payer balance down, payee balance
// up) and refuses it otherwise ("TF").
package kd.bos.standin.apps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.service.ebservice.bean.GeneratePayBillResult;
import kd.tmc.fbp.service.ebservice.bean.SyncStatusDetail;
import kd.tmc.fbp.service.ebservice.bean.SyncStatusInfo;
import kd.tmc.fbp.service.ebservice.bean.TransInfo;
import kd.tmc.fbp.service.ebservice.data.EBResultStatusCode;

public class BeiEbService {

    public String generateTransBill(String bankEntityName, String transInfos) {
        Map<Long, DynamicObject> bankBills = new LinkedHashMap<>();
        for (TransInfo info : JSON.parseArray(transInfos, TransInfo.class)) {
            DynamicObject bill = bankBills.computeIfAbsent(info.getPayBillId(), id -> {
                DynamicObject b = BusinessDataServiceHelper.newDynamicObject(bankEntityName);
                b.set("sourcebillid", id);
                b.set("sourcebilltype", info.getEntityType());
                b.set("currency", info.getCurrencyId());
                b.set("amount", BigDecimal.ZERO);
                return b;
            });
            DynamicObject entry = bill.getDynamicObjectCollection("entrys").addNew();
            entry.set("sourceentryid", info.getPayBillEntryId());
            entry.set("payacct", info.getPayAcctId());
            entry.set("recacct", info.getRecAcctId());
            entry.set("amount", info.getAmount());
            bill.set("amount", bill.getBigDecimal("amount").add(info.getAmount()));
        }
        SaveServiceHelper.save(bankBills.values().toArray(new DynamicObject[0]));
        List<GeneratePayBillResult> results = new ArrayList<>();
        for (DynamicObject bill : bankBills.values()) {
            GeneratePayBillResult result = new GeneratePayBillResult();
            result.setPayBillId(bill.getLong("sourcebillid"));
            result.setBankBillId(bill.getLong("id"));
            result.setStatusCode(EBResultStatusCode.SUCCESS);
            results.add(result);
        }
        return JSON.toJSONString(results);
    }

    public String pay(String bankEntityName, String bankBillIds) {
        List<SyncStatusInfo> infos = new ArrayList<>();
        for (DynamicObject bill : BusinessDataServiceHelper.load(JSON.parseArray(bankBillIds).toArray(),
                EntityMetadataCache.getDataEntityType(bankEntityName))) {
            bill.set("issent", true);
            long currencyId = bill.getLong("currency.id");
            List<SyncStatusDetail> details = new ArrayList<>();
            for (DynamicObject entry : bill.getDynamicObjectCollection("entrys")) {
                BigDecimal amount = entry.getBigDecimal("amount");
                DynamicObject payer = balance(entry.getLong("payacct.id"), currencyId);
                SyncStatusDetail detail = new SyncStatusDetail();
                if (payer.getBigDecimal("amount").compareTo(amount) >= 0) {
                    DynamicObject payee = balance(entry.getLong("recacct.id"), currencyId);
                    payer.set("amount", payer.getBigDecimal("amount").subtract(amount));
                    payee.set("amount", payee.getBigDecimal("amount").add(amount));
                    SaveServiceHelper.save(new DynamicObject[]{payer, payee});
                    detail.setBankEntryPayStatus("TS");
                } else {
                    detail.setBankEntryPayStatus("TF");
                    detail.setBankMsg("The balance of the payer account does not cover the amount.");
                }
                detail.setPayBillEntryId(entry.getLong("sourceentryid"));
                detail.setBankDetailSeqId(String.valueOf(entry.getPkValue()));
                entry.set("bankstatus", detail.getBankEntryPayStatus());
                entry.set("bankmsg", detail.getBankMsg());
                details.add(detail);
            }
            SaveServiceHelper.save(new DynamicObject[]{bill});
            SyncStatusInfo info = new SyncStatusInfo();
            info.setPayBillId(bill.getLong("sourcebillid"));
            info.setEntityType(bill.getString("sourcebilltype"));
            info.setStatusCode(EBResultStatusCode.SUCCESS);
            info.setDetailList(details);
            infos.add(info);
        }
        return JSON.toJSONString(infos);
    }

    // the account's newest stored bank balance; a new zero balance when it has none
    private static DynamicObject balance(long acctId, long currencyId) {
        DynamicObject[] balances = BusinessDataServiceHelper.load("bei_bankbalance", "amount",
                new QFilter[]{new QFilter("accountbank", "=", acctId), new QFilter("currency", "=", currencyId)}, "bizdate desc", 1);
        if (balances.length > 0) {
            return balances[0];
        }
        DynamicObject balance = BusinessDataServiceHelper.newDynamicObject("bei_bankbalance");
        balance.set("accountbank", acctId);
        balance.set("currency", currencyId);
        balance.set("amount", BigDecimal.ZERO);
        balance.set("bizdate", new Date());
        return balance;
    }
}
