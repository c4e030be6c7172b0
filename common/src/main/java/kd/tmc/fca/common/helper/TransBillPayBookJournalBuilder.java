/*
 * Turns a transfer bill's successfully paid entries into cashier journal records, one JournalInfo
 * per entry whose paystatus is PAYSUCCESS, each with a single JournalEntryInfo cash-flow line.
 * Bill-level values such as company, account, currency, business date, source bill and current
 * user are copied onto every record. Counterparty details come from the entry's sub-account,
 * loaded from bd_accountbanks. The entity name decides the side: fca_transupbill entries become
 * debits with direction 1, and any other entity becomes credits with direction 0, each with its
 * own fund flow item.
 */
package kd.tmc.fca.common.helper;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;

/**
 * 为支付成功的上下拨分录生成登账信息
 *
 */
public class TransBillPayBookJournalBuilder {

    private static final Log logger = LogFactory.getLog(TransBillPayBookJournalBuilder.class);

    /**
     * @param bill 上下拨指令
     * @param dei  分录列表
     */
    public static List<JournalInfo> doJournalInfoList(DynamicObject bill, DetailEntryInfo dei) {
        // 生成登账信息
        List<JournalInfo> paySuccInfos = new ArrayList<>();
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entrys");
        // 业务日期默认取创建日期，有拨款日期时取拨款日期
        Date bizdate = filltranbillDate(bill.getDate("createtime"));
        // transbilldate, when present, replaces the creation time. Either way the time of day is
        // dropped, so an entry without a paydate gets a midnight date.
        if (null != bill.getDate("transbilldate")) {
            bizdate = filltranbillDate(bill.getDate("transbilldate"));
        }
        for (DynamicObject entry : entries) {
            // 非支付成功的分录不参与登账
            if (!FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(entry.getString("paystatus"))) {
                continue;
            }

            JournalInfo journal = new JournalInfo();
            // The record is added before it is filled; the list holds the reference, so the
            // setters below still reach the returned result.
            paySuccInfos.add(journal);

            journal.setSourceBillType(bill.getDataEntityType().getName());
            // company, accountbank and currency must all be set on the bill, since their primary
            // keys are read and cast to Long without a null check.
            journal.setOrgId((Long) bill.getDynamicObject("company").getPkValue());
            journal.setAccountBankId((Long) bill.getDynamicObject("accountbank").getPkValue());
            journal.setCurrencyId((Long) bill.getDynamicObject("currency").getPkValue());

            logger.info("paydate start that:");
            // 账务日期取业务日期，支付日期为空时同样取业务日期
            journal.setBizDate(bizdate);
            if (null != entry.getDate("paydate")) {
                logger.info("paydate:" + entry.getDate("paydate"));
                journal.setPd(entry.getDate("paydate"));
                journal.setPayDate(entry.getDate("paydate"));
            } else {
                logger.info("paydate is null");
                journal.setPd(journal.getBizDate());
                journal.setPayDate(journal.getBizDate());
            }
            // Only "online", in any letter case, is renamed to "onlinebank"; any other channel
            // value, null included, is copied unchanged.
            if ("online".equalsIgnoreCase(entry.getString("paychanel"))) {
                journal.setPaychannel("onlinebank");
            } else {
                journal.setPaychannel(entry.getString("paychanel"));
            }


            // 对方信息
            Long subAcctId = null;
            // subacct can hold a loaded object or a bare Long id; for any other value subAcctId
            // stays null before the load below.
            if (entry.get("subacct") instanceof DynamicObject) {//主动拨款 是动态对象模型
                subAcctId = entry.getDynamicObject("subacct").getLong("id");
            } else if (entry.get("subacct") instanceof Long) {
                subAcctId = entry.getLong("subacct");
            }
            // The loaded account and its company are read without a null check, so the sub-account
            // must exist and have a company.
            DynamicObject sonAcct = BusinessDataServiceHelper.loadSingle(subAcctId, "bd_accountbanks");
            // 对方组织取组织名称字段（支持多语言）
            journal.setOppUnit(sonAcct.getDynamicObject("company").getLocaleString("name").getLocaleValue());
            journal.setOppAcctNumber(sonAcct.getString("number"));
            DynamicObject bank = sonAcct.getDynamicObject("bank");
            // 记录对方银行
            journal.setOppBank(bank == null ? "" : bank.getString("name"));

            String billEntityName = bill.getDataEntityType().getName();
            DynamicObject fundflowitem = null;
            // Example: a fca_transupbill entry with transamt 500 gets debit 500, credit 0 and
            // direction 1; the same entry on any other entity gets credit 500, debit 0 and
            // direction 0.
            if (StringUtils.equals(billEntityName, "fca_transupbill")) {
                journal.setCreditAmount(BigDecimal.ZERO);
                journal.setDebitAmount(entry.getBigDecimal("transamt"));
                // 上划：方向为收款
                journal.setDirection(1);
                journal.setDescription(ResManager.loadKDString("资金上划", "TransBillPayBookJournalBuilder_0", "tmc-fca-common", new Object[0]));
                fundflowitem = TmcDataServiceHelper.loadSingle("cas_fundflowitem", "id",new QFilter[] { new QFilter("number", "=", "CF1.02.05.01") });
                journal.setBatchNo(entry.getString("bankcheckflag"));
            } else {
                journal.setCreditAmount(entry.getBigDecimal("transamt"));
                journal.setDebitAmount(BigDecimal.ZERO);
                // 下拨：方向为付款
                journal.setDirection(0);
                journal.setDescription(ResManager.loadKDString("资金下拨", "TransBillPayBookJournalBuilder_1", "tmc-fca-common", new Object[0]));
                fundflowitem = TmcDataServiceHelper.loadSingle("cas_fundflowitem", "id",new QFilter[] { new QFilter("number", "=", "CF1.02.05.02") });
                journal.setBatchNo(entry.getString("bankcheckflag"));
            }

            // Stays 0 when no fund flow item with the expected number is found, and that 0 is
            // written to the cash-flow line.
            Long fundflowitemId = 0l;
            if (fundflowitem != null) {
                fundflowitemId = (Long) fundflowitem.getPkValue();
            }

            // 来源单据
            journal.setSourceBillNumber(bill.getString("billno"));
            journal.setSourceBillId(bill.getLong("id"));
            // 操作人取当前用户
            Object userId = RequestContext.get().getUserId();
            // The current user id is wrapped in a bos_user object built in memory, not loaded,
            // only to read its primary key back as the cashier.
            DynamicObject user = new DynamicObject(MetadataServiceHelper.getDataEntityType("bos_user"), userId);
            journal.setCashierId((Long) user.getPkValue());

            // 现金流
            List<JournalEntryInfo> journalEntryInfos = new ArrayList<>();
            journal.setEntry(journalEntryInfos);

            journal.setSource(2);

            JournalEntryInfo journalEntry = new JournalEntryInfo();
            journalEntryInfos.add(journalEntry);

            journalEntry.setOppUnit(sonAcct.getDynamicObject("company").getLocaleString("name").getLocaleValue());


            // Amount and local amount are both the raw transfer amount; no currency conversion is
            // applied.
            journalEntry.setAmount(entry.getBigDecimal("transamt"));
            journalEntry.setLocalAmount(entry.getBigDecimal("transamt"));
            journalEntry.setFundFlowItemId(fundflowitemId);
        }

        return paySuccInfos;
    }


    /**
     * Truncates a date to the start of its day by formatting it as yyyy-MM-dd and parsing the text
     * back, both in the JVM default time zone, so 15:42 becomes 00:00 of the same day. On a
     * ParseException it logs the error and returns null.
     */
    public static Date filltranbillDate(Date dealDate) {
        Date date = null;
        // A new formatter is made per call because SimpleDateFormat is not thread-safe and this
        // static method may run concurrently.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            date = sdf.parse(sdf.format(dealDate));
        } catch (ParseException parseException) {
            logger.error("e:",parseException);
        }
        return date;
    }
}
