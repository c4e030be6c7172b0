/*
 * Turns transfer bills into bank transfer bills in three steps that must run in order.
 * createTransInfo picks the entries sent to the bank and records payer, payee and amount for each.
 * generateBankTransBill groups those records by source bill into new unsaved bank bills with
 * summed amounts. dealExPropValue then fills still-empty bank fields from the matching source bill
 * and entry. The steps are linked by the source bill id and entry pk carried in TransInfo and
 * written to sourcebillid and sourceentryid.
 */
package kd.tmc.fca.business.ebservice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.ebservice.bean.TransInfo;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;
import kd.tmc.fca.common.enums.FcaTransPayChanEnum;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;

/**
 * 转账单提交银企：每条提交银企的明细一条 TransInfo（上划：子账户付款给母账户，下拨：母账户付款给子账户），
 * 再按转账单生成未保存的银行转账单
 */
public class TransInfoFactory {

    /**
     * 取已置为银企处理中的银企渠道正常明细（调用前已设置状态）
     */
    public static List<TransInfo> createTransInfo(List<DynamicObject> transBills) {
        List<TransInfo> transInfos = new ArrayList<>();
        for (DynamicObject transBill : transBills) {
            String entityName = transBill.getDataEntityType().getName();
            // Only the up-transfer entity reverses direction; any other entity name, the down bill
            // included, is treated as parent paying sub account.
            boolean isUp = "fca_transupbill".equals(entityName);
            Long acctId = transBill.getLong("accountbank.id");
            for (DynamicObject entry : transBill.getDynamicObjectCollection("entrys")) {
                // An entry is skipped unless all three hold: normal state, bank-processing pay
                // status and bank channel; a null value in any of them also skips it.
                if (!FcaTransDetailStatusEnum.NORMAL.getValue().equals(entry.getString("state"))
                        || !FcaTransPayStatusEnum.BEIPROC.getValue().equals(entry.getString("paystatus"))
                        || !FcaTransPayChanEnum.BEI.getValue().equals(entry.getString("paychanel"))) {
                    continue;
                }
                Long subAcctId = entry.getLong("subacct.id");
                TransInfo transInfo = new TransInfo();
                transInfo.setPayBillId(transBill.getLong("id"));
                transInfo.setPayBillEntryId((Long) entry.getPkValue());
                transInfo.setEntityType(entityName);
                // For an up bill with parent P and sub account S, S pays and P receives; for other
                // bills the roles swap.
                transInfo.setPayAcctId(isUp ? subAcctId : acctId);
                transInfo.setRecAcctId(isUp ? acctId : subAcctId);
                transInfo.setCurrencyId(transBill.getLong("currency.id"));
                transInfo.setAmount(entry.getBigDecimal("transamt"));
                transInfos.add(transInfo);
            }
        }
        return transInfos;
    }

    /**
     * 每张转账单一张银行转账单，已带 id 与 sourcebillid，分录带 sourceentryid
     */
    public static List<DynamicObject> generateBankTransBill(String bankEntityName, List<TransInfo> transInfos) {
        // The alias is the table name used to generate ids, so each new bank bill has its id
        // before it is ever saved.
        String tableName = EntityMetadataCache.getDataEntityType(bankEntityName).getAlias();
        Map<Long, DynamicObject> bankBills = new LinkedHashMap<>();
        for (TransInfo transInfo : transInfos) {
            // Keyed by source bill id in insertion order; the first TransInfo of each source bill
            // fixes that bank bill's type and currency, and later ones only add entries.
            DynamicObject bankBill = bankBills.computeIfAbsent(transInfo.getPayBillId(), payBillId -> {
                DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(bankEntityName);
                bill.set("id", DB.genLongId(tableName));
                bill.set("sourcebillid", payBillId);
                bill.set("sourcebilltype", transInfo.getEntityType());
                bill.set("currency", TmcDataServiceHelper.loadSingleFromCache(transInfo.getCurrencyId(), "bd_currency"));
                bill.set("amount", BigDecimal.ZERO);
                return bill;
            });
            DynamicObject entry = bankBill.getDynamicObjectCollection("entrys").addNew();
            entry.set("sourceentryid", transInfo.getPayBillEntryId());
            entry.set("payacct", TmcDataServiceHelper.loadSingleFromCache(transInfo.getPayAcctId(), "bd_accountbanks"));
            entry.set("recacct", TmcDataServiceHelper.loadSingleFromCache(transInfo.getRecAcctId(), "bd_accountbanks"));
            entry.set("amount", transInfo.getAmount());
            // Header amount is the running sum of entry amounts starting from the zero set above:
            // entries of 100 and 250 give 350.
            bankBill.set("amount", bankBill.getBigDecimal("amount").add(transInfo.getAmount()));
        }
        return new ArrayList<>(bankBills.values());
    }

    /**
     * 转账单与银行转账单（表头、分录）同名且银行单据尚未赋值的字段，取转账单的值
     */
    public static void dealExPropValue(String entityName, List<DynamicObject> transBills, List<DynamicObject> bankBills) {
        // Field names come from the transfer bill entity and are used for both header and entries;
        // copyEmptyValue skips any name either side lacks.
        Set<String> fields = EntityMetadataCache.getDataEntityType(entityName).getAllFields().keySet();
        Map<Long, DynamicObject> transBillMap = new LinkedHashMap<>();
        transBills.forEach(v -> transBillMap.put(v.getLong("id"), v));
        for (DynamicObject bankBill : bankBills) {
            // Bank bills whose source id is not among the given transfer bills are left untouched.
            DynamicObject transBill = transBillMap.get(bankBill.getLong("sourcebillid"));
            if (transBill == null) {
                continue;
            }
            copyEmptyValue(transBill, bankBill, fields);
            Map<Object, DynamicObject> entryMap = new LinkedHashMap<>();
            transBill.getDynamicObjectCollection("entrys").forEach(v -> entryMap.put(v.getPkValue(), v));
            for (DynamicObject bankEntry : bankBill.getDynamicObjectCollection("entrys")) {
                // An entry whose sourceentryid matches no transfer entry gets a null source, and
                // copyEmptyValue returns without change.
                copyEmptyValue(entryMap.get(bankEntry.getLong("sourceentryid")), bankEntry, fields);
            }
        }
    }

    private static void copyEmptyValue(DynamicObject src, DynamicObject dest, Set<String> fields) {
        if (src == null) {
            return;
        }
        for (String field : fields) {
            if (src.getDataEntityType().getProperties().containsKey(field)
                    && dest.getDataEntityType().getProperties().containsKey(field) && EmptyUtil.isEmpty(dest.get(field))) {
                dest.set(field, src.get(field));
            }
        }
    }
}
