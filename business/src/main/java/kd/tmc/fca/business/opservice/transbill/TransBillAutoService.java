/*
 * Runs an automatic collect-up or allocate-down task once its operation has finished. It loads
 * every enabled account group with an entry pointing at the task, builds transfer bills from the
 * entries that pass the checks, and saves them. When the operation name marks submission, it also
 * commits them to the bank interface. A single execution log object is created per run and passed
 * through every method. Each examined entry adds a log line marked SUCCESS or FAIL. Accepted lines
 * are indexed by bill id so that save results can rewrite them, and the log is saved once at the
 * end with the counts.
 */
package kd.tmc.fca.business.opservice.transbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.BaseEnableEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcAccountHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.enums.ExecstatusEnum;
import kd.tmc.fca.common.enums.FcaOperNameEnum;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;
import kd.tmc.fca.common.enums.FcaTransPayChanEnum;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;
import kd.tmc.fca.common.enums.FcaTransSourceTypeEnum;
import kd.tmc.fca.common.enums.FcaTransTypeEnum;
import kd.tmc.fca.common.helper.AcctGroupRelInnerAcctHelper;
import kd.tmc.fca.common.helper.AmtCalcHelper;
import kd.tmc.fca.common.helper.AmtValidateHelper;
import kd.tmc.fca.common.resource.FcaBizResource;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @Descripation 自动生成上收/下拨
 */
public class TransBillAutoService extends AbstractTmcBizOppService {

	private static Log logger = LogFactory.getLog(TransBillAutoService.class);

	/**
	 * Adds the task fields read later to the columns loaded for the operation: opername, number,
	 * type, comment and executor.
	 */
	@Override
	public List<String> getSelector() {
		List<String> selector = super.getSelector();
		selector.add("opername");
		selector.add("number");
		selector.add("type");
		selector.add("name");
		selector.add("comment");
		selector.add("executor");
		return selector;
	}

	/**
	 * Intentionally empty; all the work runs in afterProcess.
	 */
	public void process(DynamicObject[] dataEntities) throws KDException {
	}
	
	@Override
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
	    // Only the first entity of the array is handled, so one run serves one task.
	    processOnAutoTrans(dataEntities[0]);
	}

	private void processOnAutoTrans(DynamicObject autoTrans) {
	    // isPay decides two things: whether new bills start audited instead of saved, and whether
	    // saved bills are then sent to the bank interface. isUpFlag chooses between collect-up
	    // bills and allocate-down bills.
	    boolean isPay = FcaOperNameEnum.DOSUBMITBEI.getValue().equals(autoTrans.getString("opername"));
	    boolean isUpFlag = FcaTransTypeEnum.TRANSUP.getValue().equals(autoTrans.getString("type"));
	    
	    // The string is also the name of the account group entry field that references the task,
	    // so it feeds both the query filter and the per-entry match in transfAcctGroups.
	    String type = isUpFlag ? "autotransup" : "autotransdown";
	    DynamicObject log = BusinessDataServiceHelper.newDynamicObject("fca_autotranslog");
	    log.set("autotrans", autoTrans.getString("number"));
	    
	    log.set("opername", autoTrans.getString("opername"));
	    log.set("excetime", new Date());
	    // The log starts as SUCCESS and detail empty; saveLog later downgrades it if any line
	    // failed.
	    log.set("execstatus", ExecstatusEnum.SUCCESS.getValue());
	    log.set("execdetl", "");
	    
	    log.set("type", autoTrans.getString("type"));
	    
        try {
            // Selects only enabled groups having at least one entry whose task field equals this
            // task's id, ordered by number.
            DynamicObject[] acctGroups = TmcDataServiceHelper.load("fca_acctgroup",
                    "id,number,company,accountbank,currency,bankacct,transtrategy,transtrategy.istransup,"
                            + "autotransup,autotransdown,inneracct",
                    new QFilter[]{new QFilter("entrys." + type, "=", autoTrans.getPkValue()), 
                            new QFilter("enable", "=", BaseEnableEnum.ENABLE.getValue())},
                    "number");
            // With no matching group, no bill is built and the log is saved straight away with
            // zero success and zero failure counts, keeping status SUCCESS.
            if (EmptyUtil.isEmpty(acctGroups)) {
                String typeName = isUpFlag ? FcaBizResource.getAutoUp() : FcaBizResource.getAutoDown();
                log.set("execdetl", new LocaleString(new FcaBizResource().getAutoLogMain(0, 0, typeName)));
                TmcOperateServiceHelper.execOperate("save", "fca_autotranslog", new DynamicObject[] { log }, OperateOption.create());
                return;
            }
            
            // Groups are keyed by primary key in a HashMap, so the processing order below does not
            // follow the number ordering of the query.
            Map<String, Pair<DynamicObject, List<DynamicObject>>> acctGroupMap = transfAcctGroups(acctGroups, isUpFlag, (Long) autoTrans.getPkValue());
            Iterator<Pair<DynamicObject, List<DynamicObject>>> it = acctGroupMap.values().iterator();
            
            while (it.hasNext()) {
                Pair<DynamicObject, List<DynamicObject>> pair = it.next();
                
                // Each group is built and saved independently; an exception in one group stops the
                // loop and the remaining groups are not processed.
                if (isUpFlag) {
                    genTransUpInfo(pair.getLeft(), pair.getRight(), isPay, log, autoTrans);
                } else {
                    genTransDownInfo(pair.getLeft(), pair.getRight(), isPay, log, autoTrans);
                }
            }
            
            // Counts the lines collected from all groups and saves the log once.
            saveLog(log, isUpFlag);
            
        } catch (Exception e) {
            logger.error("processOnAutoTrans exception: " + e);
            
            // After an exception, the entries collected so far are still counted and saved, and
            // the run is logged as failed.
            log.set("execstatus", ExecstatusEnum.FAIL.getValue());
            saveLog(log, isUpFlag);
        }
	}

	/**
	 * Counts log lines by status; any status other than SUCCESS counts as a failure. For example,
	 * 3 SUCCESS lines and 1 FAIL line give detail built from (3, 1, typeName) and execstatus FAIL.
	 * The status is only ever lowered here, never raised, so a FAIL set in the catch block is
	 * kept.
	 */
	private void saveLog(DynamicObject log, boolean isUpFlag) {
        int succCount = 0;
        int failCount = 0;
        
        DynamicObjectCollection logEntrys = log.getDynamicObjectCollection("entry");
        for (DynamicObject logEntry : logEntrys) {
            if (ExecstatusEnum.SUCCESS.getValue().equals(logEntry.getString("status"))) {
                succCount++;
            } else {
                failCount++;
            }
        }
        
        String typeName = isUpFlag ? FcaBizResource.getAutoUp() : FcaBizResource.getAutoDown();
        if (failCount > 0) {
            log.set("execstatus", ExecstatusEnum.FAIL.getValue());
        }
        log.set("execdetl", new LocaleString(new FcaBizResource().getAutoLogMain(succCount, failCount, typeName)));
        TmcOperateServiceHelper.execOperate("save", "fca_autotranslog", new DynamicObject[] { log }, OperateOption.create());
	}

	// 转换账户组的账户列表
    private Map<String, Pair<DynamicObject, List<DynamicObject>>> transfAcctGroups(DynamicObject[] acctGroups, boolean isUpFlag,
            Long autoTransId) {
        // 创建账户组对应表，因为一个自动任务可能包含相同的账户组数据
        Map<String, Pair<DynamicObject, List<DynamicObject>>> acctGroupEntryMap = new HashMap<String, Pair<DynamicObject, List<DynamicObject>>>();
        
        // A group appearing more than once reuses the existing pair, so its matching entries are
        // appended to one list and processed as one set of bills.
        for (DynamicObject acctGroup : acctGroups) {
            String key = acctGroup.getPkValue().toString();
            Pair<DynamicObject, List<DynamicObject>> pair = acctGroupEntryMap.get(key);
            
            List<DynamicObject> acctGroupEntry = null;
            if (pair == null) {
                acctGroupEntry = new ArrayList<DynamicObject>();
                acctGroupEntryMap.put(key, Pair.of(acctGroup, acctGroupEntry));
            } else {
                acctGroupEntry = pair.getRight();
            }

            // Inner accounts are filled on all entries before filtering, so the kept entries carry
            // the inneracct value read later by the bill builders and the log lines.
            DynamicObjectCollection entrys = acctGroup.getDynamicObjectCollection("entrys");
            //填充内部账户
            AcctGroupRelInnerAcctHelper.fillInnerAccounts(entrys);
            
            if (!EmptyUtil.isEmpty(entrys)) {
                for (DynamicObject entry : entrys) {
                    DynamicObject autotrans = isUpFlag ? entry.getDynamicObject("autotransup") : entry.getDynamicObject("autotransdown");
                    // A group can hold entries for other tasks; only entries whose up or down task
                    // reference equals this task's id are kept, and entries without one are
                    // skipped.
                    if (EmptyUtil.isEmpty(autotrans) || ((Long) autotrans.getPkValue()).compareTo(autoTransId) != 0) {
                        continue;
                    }

                    DynamicObject transtrategy = entry.getDynamicObject("transtrategy");
                    if (!EmptyUtil.isEmpty(transtrategy)) {
                        // Replaces the strategy reference with the fully loaded record, so the
                        // amount helpers receive the complete strategy data.
                        transtrategy = TmcDataServiceHelper.loadSingle(transtrategy.getPkValue(), "fca_transtrategy");
                        entry.set("transtrategy", transtrategy);
                    } 
                    
                    // Entries with no strategy are still kept; the bill builders log them as
                    // failures instead of dropping them silently.
                    acctGroupEntry.add(entry);
                }
            }
        }
        
        return acctGroupEntryMap;
    }
	
	/**
	 * Builds an unsaved bill header for one group. The id is generated up front from the entity's
	 * table alias because log lines are mapped to the bill by this id before the first save.
	 * Amount and count totals start at zero and are accumulated by the callers. Account bank and
	 * its bank must be set on the group.
	 */
	private DynamicObject genTransMain(DynamicObject acctGroup,
            String entityName, boolean isPay, DynamicObject autoTrans) {
	    DynamicObject form = BusinessDataServiceHelper.newDynamicObject(entityName);
	    Long pkId = DB.genLongId(EntityMetadataCache.getDataEntityType(entityName).getAlias());
	    form.set("id", pkId);
	    
	    if (isPay) {
	        form.set("billstatus", BillStatusEnum.AUDIT.getValue());
	    } else {
	        form.set("billstatus", BillStatusEnum.SAVE.getValue());
	    }
	    
	    form.set("company", acctGroup.getDynamicObject("company"));
	    form.set("accountbank", acctGroup.getDynamicObject("accountbank"));
	    form.set("bank", acctGroup.getDynamicObject("accountbank").getDynamicObject("bank").getPkValue());
	    form.set("currency", acctGroup.getDynamicObject("currency"));
	    form.set("amount", BigDecimal.ZERO);
	    form.set("transcount", 0);
	    form.set("transsucamt", BigDecimal.ZERO);
	    form.set("transsuccount", 0);
	    
	    form.set("sourcetype", FcaTransSourceTypeEnum.AUTOTRAN.getValue());
	    form.set("acctgrpid", acctGroup);
	    form.set("description", autoTrans.getString("comment"));
	    form.set("creator", autoTrans.getDynamicObject("executor"));
	    form.set("transbilldate", new Date());
	    return form;
	}
	
	/**
	 * Builds one allocate-down bill per group. The pay channel is taken from the master account's
	 * bank interface flag and applies to every line. Each entry either becomes a validated line
	 * with a SUCCESS log line, or only produces a FAIL log line.
	 */
	private void genTransDownInfo(DynamicObject acctGroup, List<DynamicObject> entrys, boolean isPay, DynamicObject log, DynamicObject autoTrans) {
	    String entityName = "fca_transdownbill";
	    DynamicObject currency = acctGroup.getDynamicObject("currency");
	    boolean masterIsOpenBei = acctGroup.getDynamicObject("accountbank").getBoolean("issetbankinterface");
	    String paychanel = masterIsOpenBei ? FcaTransPayChanEnum.BEI.getValue() : FcaTransPayChanEnum.ONLINE.getValue();
	    
	    DynamicObject down = genTransMain(acctGroup, entityName, isPay, autoTrans);
	    DynamicObjectCollection lineDown = down.getDynamicObjectCollection("entrys");
	    
	    //记录日志和单据的关系
	    Map<Long, List<DynamicObject>> logEntryMap = new HashMap<Long, List<DynamicObject>>();
	    
	    for (DynamicObject entry : entrys) {
	        //如果将要自动提交商行，则该母账户必须开通商业银行接口才生成下拨
	        if (isPay && !masterIsOpenBei) {
	            createLogEntry(log, acctGroup, entry, FcaBizResource.getAutoNoBeiDown());
	            continue;
	        }
	        
	        DynamicObject transtrategy = entry.getDynamicObject("transtrategy");
	        if (transtrategy == null) {
	            createLogEntry(log, acctGroup, entry, FcaBizResource.getAutoNoStrategy());
	            continue;
	        }
	        
	        DynamicObject subAcct = entry.getDynamicObject("bankacct");
	        // The reference amount comes from the sub-account, the group currency and the
	        // strategy; a null, zero or negative result produces a failure line and no bill line.
	        BigDecimal refAmt = AmtCalcHelper.getBillTransDownRefTransAmt(subAcct, currency.getPkValue(), entry.getDynamicObject("transtrategy"));
	        if (refAmt == null || refAmt.compareTo(BigDecimal.ZERO) <= 0) {
	            createLogEntry(log, acctGroup, entry, FcaBizResource.getAutoRefAmtZero(refAmt));
	            continue;
	        }
            
	        DynamicObject line = lineDown.addNew();
            line.set("paychanel", paychanel);
            line.set("state", FcaTransDetailStatusEnum.NORMAL.getValue());
            line.set("paystatus", FcaTransPayStatusEnum.INIT.getValue());
            
            line.set("subacct", subAcct);
            line.set("subacct_company", subAcct.getDynamicObject("company"));
            line.set("referamt", refAmt);
            line.set("transamt", refAmt);
            line.set("iscashbill", "0");
            line.set("isifmbill", "0");
            line.set("isinneracccashbill", "0");
            
            // Inner account is copied as is; the related bank account is only looked up and set
            // when an inner account exists.
            line.set("inneracct", entry.get("inneracct"));
            DynamicObject innerAcct = entry.getDynamicObject("inneracct");
            if (innerAcct != null) {
                DynamicObject bankAcctByInnerAcct = TmcAccountHelper.getBankAcctByInnerAcct(innerAcct);

                line.set("inneracctbank", bankAcctByInnerAcct);
            }
            
            // The amount is added before validation so the validators see the running total
            // including this line. For example, a total of 100 with refAmt 30 is validated as 130,
            // then restored to 100 on ERROR.
            down.set("amount", refAmt.add(down.getBigDecimal("amount")));
            //校验账户信息、内部账户，金额是否符合规则，并给于提示
            Pair<AmtValidateHelper.ValidStatus, String> acctValidResult = AmtValidateHelper.validTransDownAcctAmt(down, line, true);
            if (acctValidResult.getLeft() == AmtValidateHelper.ValidStatus.ERROR) {
                // The line was added before validation because the validators take both the bill
                // and the line. On ERROR it is removed again, and its amount taken back, so the
                // bill keeps only accepted lines.
                lineDown.remove(line);
                down.set("amount", down.getBigDecimal("amount").subtract(refAmt));
                createLogEntry(log, acctGroup, entry, acctValidResult.getRight());
                continue;
            }
            
            // Second check, on the sub inner account, with the same rollback when it returns
            // ERROR; non-ERROR statuses let the line pass.
            Pair<AmtValidateHelper.ValidStatus, String> innerAcctValidResult = AmtValidateHelper.validTransDownSubInnerAcctAmt(down, line, true);
            if (innerAcctValidResult.getLeft() == AmtValidateHelper.ValidStatus.ERROR) {
                lineDown.remove(line);
                down.set("amount", down.getBigDecimal("amount").subtract(refAmt));
                createLogEntry(log, acctGroup, entry, innerAcctValidResult.getRight());
                continue;
            }
            
	        // The SUCCESS line is written only after both validations pass; billno temporarily
	        // holds the bill id.
	        DynamicObject logEntry = createLogEntry(log, acctGroup, entry, FcaBizResource.getAutoSuccDown(), ExecstatusEnum.SUCCESS.getValue());
	        //第一次保存会自动设置单据编号到日志实体，所以这里把单据主键和每条日志对应关系先保存下来
	        logEntry.set("billno", down.getPkValue());
	        
            // All lines in this method share the single down bill id, so the map ends up with one
            // list.
            List<DynamicObject> logEntryList = logEntryMap.get((Long) down.getPkValue());
            if (EmptyUtil.isEmpty(logEntryList)) {
                logEntryList = new ArrayList<DynamicObject>();
                logEntryMap.put((Long) down.getPkValue(), logEntryList);
            }
            logEntryList.add(logEntry);
            
            // transcount grows only for accepted lines, so it always matches the number of lines
            // kept in the bill.
            down.set("transcount", down.getInt("transcount") + 1);
	    }
	    
	    // Passes only the down bill; the up arguments are null so those branches are skipped.
	    doSaveAndCommitBei(null, null, down, isPay, masterIsOpenBei, logEntryMap);
	}
	
	/**
	 * The base createLogEntry always sets FAIL, and this overload then replaces it with the given
	 * status.
	 */
	private DynamicObject createLogEntry(DynamicObject log, DynamicObject acctGroup, DynamicObject acctGroupEntry, String msg, String status) {
	    DynamicObject entry = createLogEntry(log, acctGroup, acctGroupEntry, msg);
        entry.set("status", status);
        return entry;
	}
	
	/**
	 * Adds a log line carrying the group, master account, sub-account, inner account and strategy
	 * of the entry, with status FAIL by default. The entry must have a bank account, because its
	 * id is read without a check.
	 */
	private DynamicObject createLogEntry(DynamicObject log, DynamicObject acctGroup, DynamicObject acctGroupEntry, String msg) {
	    DynamicObjectCollection entrys = log.getDynamicObjectCollection("entry");
        DynamicObject entry = entrys.addNew();
        entry.set("acctgroup", acctGroup.getPkValue());
        entry.set("pbankacct", acctGroup.getDynamicObject("accountbank").getPkValue());
        entry.set("sbankacct", acctGroupEntry.getDynamicObject("bankacct").getPkValue());
        
        entry.set("inneracct", acctGroupEntry.get("inneracct"));
        entry.set("transtrategy", acctGroupEntry.getDynamicObject("transtrategy"));
        entry.set("status", ExecstatusEnum.FAIL.getValue());
        
        if (!EmptyUtil.isEmpty(msg) && msg.length() > 400) { // 防止内容长度超过400的异常，截取
            msg = msg.substring(0, 400);
        }
        entry.set("detail", msg);
        return entry;
	}

    /**
     * Builds two collect-up bills per group: one for sub-accounts with the bank interface, paid
     * through it, and one for sub-accounts without it, paid online. Each entry goes to exactly one
     * of them or only gets a failure line. Both headers get their own pre-generated ids, so log
     * lines are grouped under two keys.
     */
    private void genTransUpInfo(DynamicObject acctGroup, List<DynamicObject> entrys, boolean isPay, DynamicObject log, DynamicObject autoTrans) {
        String entityName = "fca_transupbill";
        DynamicObject currency = acctGroup.getDynamicObject("currency");
        boolean masterIsOpenBei = acctGroup.getDynamicObject("accountbank").getBoolean("issetbankinterface");
        
        DynamicObject upBei = genTransMain(acctGroup, entityName, isPay, autoTrans);
        DynamicObject upNoBei = genTransMain(acctGroup, entityName, isPay, autoTrans);
        
        DynamicObjectCollection lineUpBei = upBei.getDynamicObjectCollection("entrys");
        DynamicObjectCollection lineUpNoBei = upNoBei.getDynamicObjectCollection("entrys");
        
        //记录日志和单据的关系
        Map<Long, List<DynamicObject>> logEntryMap = new HashMap<Long, List<DynamicObject>>();
        
        for (DynamicObject entry : entrys) {
            //判断该母账户是否正常
            if (!BankAcctStatusEnum.NORMAL.getValue().equals(acctGroup.getDynamicObject("accountbank").getString("acctstatus"))) {
                createLogEntry(log, acctGroup, entry, FcaBizResource.getAutoMasterAcctNormal());
                continue;
            }
            
            DynamicObject subAcct = entry.getDynamicObject("bankacct");
            if (!BankAcctStatusEnum.NORMAL.getValue().equals(subAcct.getString("acctstatus"))) {
                createLogEntry(log, acctGroup, entry, FcaBizResource.getAutoChildAcctNormal());
                continue;
            }
            
            DynamicObject transtrategy = entry.getDynamicObject("transtrategy");
            if (transtrategy == null) {
                createLogEntry(log, acctGroup, entry, FcaBizResource.getAutoNoStrategy());
                continue;
            }
            
            boolean subIsOpenBei = subAcct.getBoolean("issetbankinterface");
            // When paying, entries without the interface are rejected, so the non-interface bill
            // stays empty and is not saved.
            if (isPay && !subIsOpenBei) {
                //如果将要自动提交商行，则该子账户不开通商行接口的不会生成上收
                createLogEntry(log, acctGroup, entry, FcaBizResource.getAutoNoBeiUp());
                continue;
            }
            
            DynamicObjectCollection upLines;
            DynamicObject upBill;
            String paychanel;
            if (subIsOpenBei) {
                upLines = lineUpBei;
                upBill = upBei;
                paychanel = FcaTransPayChanEnum.BEI.getValue(); 
            } else {
                upLines = lineUpNoBei;
                upBill = upNoBei;
                paychanel = FcaTransPayChanEnum.ONLINE.getValue();
            }
            
            // Same rule as for allocation: a missing or non-positive reference amount yields only
            // a failure line.
            BigDecimal refAmt = AmtCalcHelper.getBillTransUpRefTransAmt(subAcct, currency.getPkValue(), entry.getDynamicObject("transtrategy"));
            if (refAmt == null || refAmt.compareTo(BigDecimal.ZERO) <= 0) { 
                //只记录金额大于0的从账户
                createLogEntry(log, acctGroup, entry, FcaBizResource.getAutoRefAmtZero(refAmt));
                continue;
            }
            
            DynamicObject line = upLines.addNew();
            line.set("paychanel", paychanel);
            line.set("state", FcaTransDetailStatusEnum.NORMAL.getValue());
            line.set("paystatus", FcaTransPayStatusEnum.INIT.getValue());

            line.set("subacct", subAcct);
            line.set("subacct_company", subAcct.getDynamicObject("company"));
            line.set("iscashbill", "0");
            line.set("isifmbill", "0");
            line.set("isinneracccashbill", "0");
            line.set("referamt", refAmt);
            line.set("transamt", refAmt);
            //赋值内部账户
            line.set("inneracct", entry.get("inneracct"));
            DynamicObject innerAcct = entry.getDynamicObject("inneracct");
            if (innerAcct != null) {
                DynamicObject bankAcctByInnerAcct = TmcAccountHelper.getBankAcctByInnerAcct(innerAcct);

                line.set("inneracctbank", bankAcctByInnerAcct);
            }
                
            //校验账户信息、内部账户，金额是否符合规则，并给于提示
            Pair<AmtValidateHelper.ValidStatus, String> validResult = AmtValidateHelper.validTransUpSubAcctAmt(upBill, line, true);
            if (validResult.getLeft() == AmtValidateHelper.ValidStatus.ERROR) {
                //不满足则移除
                upLines.remove(line);
                createLogEntry(log, acctGroup, entry, validResult.getRight());
                continue;
            }
                
            // Only here does an entry get SUCCESS; every other createLogEntry call leaves the
            // default FAIL.
            DynamicObject logEntry = createLogEntry(log, acctGroup, entry, FcaBizResource.getAutoSuccUp(), ExecstatusEnum.SUCCESS.getValue());
            //第一次保存会自动设置单据编号到日志实体，所以这里把单据主键和每条日志对应关系先保存下来
            logEntry.set("billno", upBill.getPkValue());
            
            List<DynamicObject> logEntryList = logEntryMap.get((Long) upBill.getPkValue());
            if (EmptyUtil.isEmpty(logEntryList)) {
                logEntryList = new ArrayList<DynamicObject>();
                logEntryMap.put((Long) upBill.getPkValue(), logEntryList);
            }
            logEntryList.add(logEntry);
            
            // Amount and count are updated together after acceptance; for example, accepted lines
            // of 50 and 20 give amount 70 and transcount 2 on that bill.
            upBill.set("amount", refAmt.add(upBill.getBigDecimal("amount")));
            upBill.set("transcount", upBill.getInt("transcount") + 1);
        }
        
        doSaveAndCommitBei(upBei, upNoBei, null, isPay, masterIsOpenBei, logEntryMap);
    }
    
    /**
     * Saves each non-empty bill, then, only when paying, commits to the bank interface. Only the
     * interface up bill and the down bill are committed, and each only after its own save
     * succeeded. The non-interface up bill is saved but never committed. The down commit also
     * requires the master account interface flag.
     */
    private void doSaveAndCommitBei(DynamicObject upBei, DynamicObject upNoBei, DynamicObject down, boolean isPay,
            boolean masterIsOpenBei, Map<Long, List<DynamicObject>> logEntryMap) {
        boolean upBeiResult = false;
        boolean downResult = false;
                        
        if (upBei != null) {
            if (!EmptyUtil.isEmpty(upBei.getDynamicObjectCollection("entrys"))) {
                upBeiResult = doOper("save", "fca_transupbill", upBei, logEntryMap);
            }
        }

        if (upNoBei != null) {
            if (!EmptyUtil.isEmpty(upNoBei.getDynamicObjectCollection("entrys"))) {
                doOper("save", "fca_transupbill", upNoBei, logEntryMap);
            }
        }

        if (down != null) {
            if (!EmptyUtil.isEmpty(down.getDynamicObjectCollection("entrys"))) {
                downResult = doOper("save", "fca_transdownbill", down, logEntryMap);
            }
        }
        
        // Without submission the bills stay as saved, and no commit is attempted.
        if (!isPay) {
            return;
        }

        if (upBei != null) {
            if (!EmptyUtil.isEmpty(upBei.getDynamicObjectCollection("entrys")) && upBeiResult) {
                doOper("autocommitbei", "fca_transupbill", upBei, logEntryMap);
            }
        }
        
        if (masterIsOpenBei && down != null) {
            if (!EmptyUtil.isEmpty(down.getDynamicObjectCollection("entrys")) && downResult) {
                doOper("autocommitbei", "fca_transdownbill", down, logEntryMap);
            }
        }
    }
    
    /**
     * Runs one operation on one bill and reports success. The option variables mark the call as
     * coming from the auto task. Only save results are written back into the log lines.
     */
    private boolean doOper(String opName, String entityName, DynamicObject entity, Map<Long, List<DynamicObject>> logEntryMap) {
        OperateOption option = OperateOption.create();
        option.setVariableValue("byAutoTrans", "true");
        option.setVariableValue("customsign", "fca_autotrans");
        
        Pair<Boolean, String> pair = null;
        
        int index = 1;
        // Before saving, line seq values are renumbered from 1 in collection order, which closes
        // the gaps left by lines removed during validation.
        if ("save".equals(opName)) {
            DynamicObjectCollection lines = entity.getDynamicObjectCollection("entrys");
            for (DynamicObject line : lines) {
                line.set("seq", index++);
            }
        }
        
        try {
            // A null result leaves the pair null, and the method then returns false.
            OperationResult result = TmcOperateServiceHelper.execOperate(opName, entityName, new DynamicObject[] { entity }, option);
            if (result != null) {
                pair = Pair.of(result.isSuccess(), result.getMessage());
            }
        } catch (Exception e) {
            logger.error("doOper opName: " + opName + " entityName:" + entityName + " entity:" + entity.getPkValue() + "error: " + e);
            pair = Pair.of(false, e.getMessage());
        }
        
        // Commit outcomes are not written to the log lines; they only see the save outcome.
        if ("save".equals(opName)) {
            doSaveAndCommitBeiLog(logEntryMap, pair, entity);
        }
        
        if (pair == null) {
            return false;
        } 
        
        return pair.getLeft();
    }

    /**
     * Rewrites the log lines that were mapped to one bill after its save. On success, each line's
     * billno (holding the bill id until now) is replaced with the bill number from the saved
     * object. On failure, each line becomes FAIL with the save message, and its billno is cleared,
     * so saveLog counts it as failed.
     */
    private void doSaveAndCommitBeiLog(Map<Long, List<DynamicObject>> logEntryMap,
            Pair<Boolean, String> result, DynamicObject transBill) {
        // Bills without accepted entries have no list and are left alone.
        List<DynamicObject> logEntryList = logEntryMap.get((Long) transBill.getPkValue());
        
        if (EmptyUtil.isEmpty(logEntryList)) {
            return;
        }
        
        if (result.getLeft()) {
            for (DynamicObject logEntry : logEntryList) {
                logEntry.set("billno", transBill.get("billno"));
            }
        } else {
            for (DynamicObject logEntry : logEntryList) {
                String msg = result.getRight();
                // 防止内容长度超过400的异常，截取
                if (!EmptyUtil.isEmpty(msg) && msg.length() > 400) {
                    msg = msg.substring(0, 400);
                }
                // The 400-character cut applies to the error text before it is placed into the
                // message template.
                logEntry.set("detail", String.format(FcaBizResource.getAutoNoGen(), msg));
                logEntry.set("status", ExecstatusEnum.FAIL.getValue());
                logEntry.set("billno", null);
            }
        }
    }
    
}
