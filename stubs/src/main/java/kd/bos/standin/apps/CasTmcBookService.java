// Stand-in for the cashier application (fi/cas tmcbookservice): books the journals of source bills as cas_bankjournal
// records (a source bill's new journals replace those booked for it before), cancels them, and refuses to cancel
// journals already checked against the bank statement (ischeck).
package kd.bos.standin.apps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class CasTmcBookService {

    public void book(String journalInfos) {
        List<DynamicObject> journals = new ArrayList<>();
        for (JSONObject info : JSON.parseArray(journalInfos, JSONObject.class)) {
            cancelBook(info.getString("sourceBillType"), Collections.singletonList(info.getLong("sourceBillId")));
            DynamicObject journal = BusinessDataServiceHelper.newDynamicObject("cas_bankjournal");
            journal.set("accountbank", info.getLong("accountBankId"));
            journal.set("currency", info.getLong("currencyId"));
            journal.set("debitamount", info.getBigDecimal("debitAmount"));
            journal.set("creditamount", info.getBigDecimal("creditAmount"));
            journal.set("bookdate", info.getDate(info.get("bookDate") != null ? "bookDate" : "bizDate"));
            journal.set("sourcebilltype", info.getString("sourceBillType"));
            journal.set("sourcebillid", info.getLong("sourceBillId"));
            journal.set("sourcebillnumber", info.getString("sourceBillNumber"));
            journal.set("description", info.getString("description"));
            journals.add(journal);
        }
        SaveServiceHelper.save(journals.toArray(new DynamicObject[0]));
    }

    public void cancelBook(String entityName, List<Long> billIds) {
        DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("cas_bankjournal"),
                journals(entityName, billIds).stream().map(j -> j.get("id")).toArray());
    }

    public List<Pair<Long, String>> validateBeforeCancel(Map<String, Collection<Long>> bills) {
        List<Pair<Long, String>> refused = new ArrayList<>();
        for (Map.Entry<String, Collection<Long>> e : bills.entrySet()) {
            for (DynamicObject j : journals(e.getKey(), e.getValue())) {
                if (j.getBoolean("ischeck")) {
                    refused.add(Pair.of(j.getLong("sourcebillid"), String.format(
                            "%s: its journal is checked against the bank statement; cancel the check first.", j.getString("sourcebillnumber"))));
                }
            }
        }
        return refused;
    }

    private static Collection<DynamicObject> journals(String entityName, Collection<Long> billIds) {
        return QueryServiceHelper.query("cas_bankjournal", "id,sourcebillid,sourcebillnumber,ischeck",
                new QFilter[]{new QFilter("sourcebilltype", "=", entityName), new QFilter("sourcebillid", "in", billIds)});
    }
}
